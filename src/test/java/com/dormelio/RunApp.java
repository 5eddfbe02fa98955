package com.dormelio;

import android.app.ListActivity;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import kkguides.Audacity.com.R;

/**
 * Starts one list screen in Robolectric against the content service at iCMSWebservice.ServiceURL
 * and prints what it shows. Not part of `mvn test`; run it as
 * mvn -q test -Dtest=RunApp [-Dactivity=NewsListActivity -Did=2 -Dname=Editing]
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

	@Test
	public void run() throws Exception {
		Class<? extends ListActivity> type = Class.forName("com.dormelio." + System.getProperty("activity", "HotNewsActivity"))
				.asSubclass(ListActivity.class);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type)
				.putExtra("id", System.getProperty("id")).putExtra("name", System.getProperty("name"));
		ListActivity activity = ListsTest.load(type, intent, 30);

		System.out.println("== " + ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
		ListAdapter adapter = activity.getListAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			Map<?, ?> row = (Map<?, ?>) adapter.getItem(i);
			System.out.println(row.get("name") + " - " + row.get("des"));
		}
		if (ShadowToast.getTextOfLatestToast() != null)
			System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
	}
}
