package com.dormelio.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * A SimpleAdapter that also shows pictures given by an http(s) URL: each is loaded off the UI
 * thread and set on its ImageView when it arrives. A picture that fails to load leaves the view as
 * it is.
 */
public class ExtendedSimpleAdapter extends SimpleAdapter {

	private final Handler uiHandler = new Handler(Looper.getMainLooper());

	public ExtendedSimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
			String[] from, int[] to) {
		super(context, data, resource, from, to);
	}

	@Override
	public void setViewImage(final ImageView v, final String value) {
		// A recycled row may be bound to another value before a picture arrives.
		v.setTag(value);
		if (!value.startsWith("http://") && !value.startsWith("https://")) {
			super.setViewImage(v, value);
			return;
		}
		AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			public void run() {
				try (InputStream in = new URL(value).openStream()) {
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					if (bitmap != null)
						uiHandler.post(new Runnable() {
							public void run() {
								if (value.equals(v.getTag()))
									v.setImageBitmap(bitmap);
							}
						});
				} catch (Exception e) {
					// The view keeps what it shows.
				}
			}
		});
	}
}
