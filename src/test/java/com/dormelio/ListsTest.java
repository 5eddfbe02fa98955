/*
 * Runs each list screen against ICMSServer, started on a free local port with the data file these
 * tests expect, and checks rows, titles, clicks and error toasts. The screens load in the
 * background, so load and waitFor advance the main looper until a list adapter appears. The static
 * iCMSWebservice settings are reset before every test, because tests change them and those values
 * outlive each test.
 */
package com.dormelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dormelio.helper.iCMSWebservice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import kkguides.Audacity.com.R;

/** The four list screens against the content service stand-in (stubs/service/icms.tsv). */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

	/**
	 * Set once the server runs, so later tests reuse that server instead of starting another.
	 */
	private static String serviceURL;

	@Before
	public void startService() throws Exception {
		if (serviceURL == null) {
			int port;
			// Binding port 0 lets the system choose a free port; the socket is closed at once so
			// that the server can bind the same port.
			try (ServerSocket socket = new ServerSocket(0)) {
				port = socket.getLocalPort();
			}
			// The stand-in is in the default package, so it is reached by name.
			Class.forName("ICMSServer").getMethod("main", String[].class)
					.invoke(null, (Object) new String[] { String.valueOf(port), "stubs/service/icms.tsv" });
			serviceURL = "http://localhost:" + port + "/";
		}
		// Restores the values that single tests override: news level, no video, no ads.
		iCMSWebservice.ServiceURL = serviceURL;
		iCMSWebservice.AppLevel = 3;
		iCMSWebservice.ShowVideo = false;
		iCMSWebservice.ShowAds = false;
	}

	/** Runs the main looper while background work goes on, until done holds or the time is up. */
	private static void waitFor(BooleanSupplier done, int seconds) throws InterruptedException {
		// Each pass sleeps 25 ms, so seconds * 40 passes fill the given time: 10 seconds is 400
		// passes. Running out of time raises nothing here; callers assert afterwards.
		for (int i = 0; i < seconds * 40 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			// Idling runs whatever work background threads have posted to the main looper, such as
			// setting the adapter.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Starts the screen as Android does and waits until its load has set the list's adapter. */
	public static <T extends ListActivity> T load(Class<T> type, Intent intent, int seconds) throws InterruptedException {
		// setup() takes the activity through create, start, resume and visible before the wait
		// begins.
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		waitFor(() -> activity.getListAdapter() != null, seconds);
		return activity;
	}

	private static <T extends ListActivity> T load(Class<T> type, String... extras) throws InterruptedException {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
		// Extras come as name, value pairs, so the array needs an even length.
		for (int i = 0; i < extras.length; i += 2)
			intent.putExtra(extras[i], extras[i + 1]);
		return load(type, intent, 10);
	}

	private static List<Object> column(ListActivity activity, String key) {
		List<Object> values = new ArrayList<>();
		ListAdapter adapter = activity.getListAdapter();
		for (int i = 0; i < adapter.getCount(); i++)
			values.add(((Map<?, ?>) adapter.getItem(i)).get(key));
		return values;
	}

	private static Intent clickRow(ListActivity activity, int position) {
		ListView list = activity.getListView();
		// A null convertView makes the adapter inflate and bind a new row for the click.
		View row = activity.getListAdapter().getView(position, null, list);
		list.performItemClick(row, position, position);
		// Null when the click started no activity.
		return shadowOf(activity).getNextStartedActivity();
	}

	private static String title(ListActivity activity) {
		return ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString();
	}

	@Test
	public void hotNewsMostViewedFirstAndClickOpensDetail() throws Exception {
		HotNewsActivity activity = load(HotNewsActivity.class);
		assertEquals("Hot News", title(activity));
		// All seven news items, ordered by view count with the highest first, as the server sorts
		// them.
		assertEquals(Arrays.asList("Removing noise", "Cutting a clip", "Mixing tracks", "Fade in and out",
				"Using the equalizer", "Your first recording", "Saving a project"), column(activity, "name"));

		// Row 1 is "Cutting a clip", whose extras should reach DetailActivity unchanged.
		Intent detail = clickRow(activity, 1);
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("3", detail.getStringExtra("id"));
		assertEquals("Cutting a clip", detail.getStringExtra("name"));
		assertEquals("https://example.com/news/3.html", detail.getStringExtra("newsourl"));
		assertEquals("https://example.com/video/cutting.mp4", detail.getStringExtra("videourl"));
	}

	@Test
	public void hotGroupsClickPlaysVideoOnlyWithShowVideo() throws Exception {
		// Level 2 makes the same screen list groups instead of news.
		iCMSWebservice.AppLevel = 2;
		HotNewsActivity activity = load(HotNewsActivity.class);
		assertEquals(Arrays.asList("Editing", "Effects", "Getting started"), column(activity, "name"));

		// With ShowVideo false a group click starts nothing; the same row opens ViewVideo once the
		// flag is true.
		assertNull(clickRow(activity, 0));
		iCMSWebservice.ShowVideo = true;
		Intent video = clickRow(activity, 0);
		assertEquals(ViewVideo.class.getName(), video.getComponent().getClassName());
		assertEquals("https://example.com/video/editing.mp4", video.getStringExtra("Path"));
	}

	@Test
	public void latestNewsFiveNewest() throws Exception {
		LatestNewsActivity activity = load(LatestNewsActivity.class);
		assertEquals("Latest News", title(activity));
		// The server orders by id descending, so the five newest of seven are ids 7 down to 3.
		assertEquals(Arrays.asList("7", "6", "5", "4", "3"), column(activity, "id"));
	}

	@Test
	public void newsEventFiveDistinctNews() throws Exception {
		NewsEventActivity activity = load(NewsEventActivity.class);
		assertEquals("News & Events", title(activity));
		List<Object> ids = column(activity, "id");
		// The picks are random, so only their count, distinctness and range are checked.
		assertEquals(5, new HashSet<>(ids).size());
		assertTrue(Arrays.asList("1", "2", "3", "4", "5", "6", "7").containsAll(ids));
	}

	@Test
	public void newsListShowsTheGroupsNews() throws Exception {
		NewsListActivity activity = load(NewsListActivity.class, "id", "2", "name", "Editing");
		assertEquals("Editing", title(activity));
		// Only this group's news, highest id first.
		assertEquals(Arrays.asList("Mixing tracks", "Fade in and out", "Cutting a clip"), column(activity, "name"));
		assertEquals(DetailActivity.class.getName(), clickRow(activity, 0).getComponent().getClassName());
	}

	@Test
	public void newsListWithBadIdStaysEmptyWithToast() throws Exception {
		NewsListActivity activity = load(NewsListActivity.class, "id", "two", "name", "Editing");
		assertEquals(0, activity.getListAdapter().getCount());
		// A non-numeric id gives an empty list and the same connectivity toast as a failing
		// service.
		assertEquals("Please make sure that your device has network connectivity.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void serviceErrorLeavesListEmptyWithToast() throws Exception {
		// The extra path segment turns every request into an unknown method, so the server answers
		// 404 and call throws IOException.
		iCMSWebservice.ServiceURL = serviceURL + "missing/";
		LatestNewsActivity activity = load(LatestNewsActivity.class);
		assertEquals(0, activity.getListAdapter().getCount());
		assertEquals("Please make sure that your device has network connectivity.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void offlineShowsToastAndLoadsNothing() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// A null active network makes isNetworkAvailable return false.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		for (Class<? extends ListActivity> type : Arrays.asList(HotNewsActivity.class, LatestNewsActivity.class,
				NewsEventActivity.class, NewsListActivity.class)) {
			ListActivity activity = Robolectric.buildActivity(type).setup().get();
			// One idle runs any posted work; for each of the four screens the adapter must still
			// be unset and a "No Network Available" toast shown.
			shadowOf(Looper.getMainLooper()).idle();
			assertNull(activity.getListAdapter());
			assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No Network Available"));
		}
	}

	@Test
	public void rowShowsItsPicture() throws Exception {
		HotNewsActivity activity = load(HotNewsActivity.class);
		ImageView img = activity.getListAdapter().getView(0, null, activity.getListView()).findViewById(R.id.item_img);
		// The row's picture URL points at the server's img path; the bitmap is set through the
		// main looper, which waitFor idles until the drawable appears.
		waitFor(() -> img.getDrawable() != null, 10);
		assertNotNull(img.getDrawable());
		assertEquals(64, img.getDrawable().getIntrinsicWidth());
	}

	@Test
	public void bannerHiddenWithoutShowAds() throws Exception {
		HotNewsActivity activity = load(HotNewsActivity.class);
		// ShowAds is false here because startService resets it.
		assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
	}

	@Test
	public void screenGoneWhileLoadingDoesNotCrash() throws Exception {
		for (Class<? extends ListActivity> type : Arrays.asList(HotNewsActivity.class, LatestNewsActivity.class,
				NewsEventActivity.class, NewsListActivity.class)) {
			// Holds the load back until the screen is gone, as when it rotates during a slow load.
			CountDownLatch held = new CountDownLatch(1);
			// The serial executor runs one task at a time, so any load queued on it after this
			// task waits until countDown.
			AsyncTask.SERIAL_EXECUTOR.execute(() -> { try { held.await(); } catch (InterruptedException e) { } });
			ActivityController<? extends ListActivity> controller = Robolectric.buildActivity(type).setup();
			controller.pause().stop().destroy();
			// Android then closes the windows that the activity left open; Robolectric does not.
			WindowManagerGlobal.getInstance().closeAll(controller.get().getActivityToken(), null, "Activity");
			held.countDown();
			// After release the load finishes on a destroyed screen; the test passes if that sets
			// the adapter without throwing.
			waitFor(() -> controller.get().getListAdapter() != null, 10);
			assertNotNull(controller.get().getListAdapter());
		}
	}
}
