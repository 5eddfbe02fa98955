package com.dormelio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.dormelio.helper.iCMSWebservice;

import kkguides.Audacity.com.R;

/**
 * Shows one news item: its name in the toolbar and its page, from the caller's "name" and
 * "newsourl" extras, with a button that plays its "videourl" when ShowVideo is set.
 */
public class DetailActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);

		Intent iparent=getIntent();
		final String videourl=iparent.getStringExtra("videourl");

		Toolbar toolbar = findViewById(R.id.toolbar);
		toolbar.setTitle(iparent.getStringExtra("name"));

		Button btnVideo=findViewById(R.id.btnVideo);
		if (iCMSWebservice.ShowVideo && videourl!=null && !videourl.isEmpty()) {
			btnVideo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(getApplicationContext(), ViewVideo.class);
					i.putExtra("Path", videourl);
					startActivity(i);
				}
			});
		} else
			btnVideo.setVisibility(View.GONE);

		WebView webView=findViewById(R.id.webView);
		webView.loadUrl(iparent.getStringExtra("newsourl"));
	}
}
