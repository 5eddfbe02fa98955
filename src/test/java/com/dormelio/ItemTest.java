/*
 * Robolectric tests for opening an item: DetailActivity's title, page and video button, and
 * ViewVideo's playback. Each DetailActivity test sets the static ShowVideo flag itself, because
 * that flag keeps its value between tests.
 */
package com.dormelio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.VideoView;

import com.dormelio.helper.iCMSWebservice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import kkguides.Audacity.com.R;

/** Opening an item: DetailActivity and ViewVideo. */
@RunWith(RobolectricTestRunner.class)
public class ItemTest {

	/**
	 * Builds and fully starts a DetailActivity from an intent carrying the extras that a list row
	 * click passes; only videourl varies between tests.
	 */
	private static DetailActivity detail(String videourl) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
				.putExtra("id", "3").putExtra("name", "Cutting a clip")
				.putExtra("newsourl", "https://example.com/news/3.html").putExtra("videourl", videourl);
		return Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
	}

	@Test
	public void detailShowsNameAndPageAndPlaysVideo() {
		iCMSWebservice.ShowVideo = true;
		DetailActivity activity = detail("https://example.com/video/cutting.mp4");
		assertEquals("Cutting a clip", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
		assertEquals("https://example.com/news/3.html", shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());

		// The click starts something only because ShowVideo is true and the URL is non-empty; the
		// shadow then records the intent instead of launching it.
		activity.findViewById(R.id.btnVideo).performClick();
		Intent video = shadowOf(activity).getNextStartedActivity();
		assertEquals(ViewVideo.class.getName(), video.getComponent().getClassName());
		assertEquals("https://example.com/video/cutting.mp4", video.getStringExtra("Path"));
	}

	@Test
	public void detailWithoutVideoHidesButton() {
		iCMSWebservice.ShowVideo = true;
		// An empty videourl fails the isEmpty check, so the button is hidden even with ShowVideo
		// set.
		assertEquals(View.GONE, detail("").findViewById(R.id.btnVideo).getVisibility());
	}

	@Test
	public void viewVideoPlaysPath() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewVideo.class)
				.putExtra("Path", "https://example.com/video/cutting.mp4");
		VideoView videoView = Robolectric.buildActivity(ViewVideo.class, intent).setup().get().findViewById(R.id.videoView);
		ShadowVideoView shadow = shadowOf(videoView);
		assertEquals(Uri.parse("https://example.com/video/cutting.mp4").toString(), shadow.getVideoURIString());
		// START is expected because onCreate calls start() right after setting the URI.
		assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
	}
}
