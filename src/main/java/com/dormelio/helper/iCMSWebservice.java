/*
 * Fetches lists of groups or news from a web service and returns each list as a table of strings.
 * The public Get methods only choose a method name and a query, and call does the rest: it builds
 * the URL from the static ServiceURL, checks the HTTP status, parses the JSON array of arrays and
 * closes the connection. ServiceURL and the static flags are settings shared by all instances.
 */
package com.dormelio.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * Client of the content web service. Each Get method is one GET of ServiceURL plus the method's
 * name, answered with a JSON array of rows of eight strings: id, name, des, nlike, nview, imgurl,
 * videourl, newsourl.
 */
public class iCMSWebservice {

	// 2: the lists hold groups, 3: they hold news.
	public static int AppLevel = 3;
	/**
	 * Both flags are false until set; DetailActivity offers its video button only when ShowVideo
	 * is true.
	 */
	public static boolean ShowAds;
	public static boolean ShowVideo;
	public static String ServiceURL = "http://localhost:8080/";

	/**
	 * Used only to reach the connectivity service.
	 */
	private final Context context;

	public iCMSWebservice(Context context) {
		this.context = context;
	}

	/**
	 * False when there is no active network at all, and also when one exists but is not connected.
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public String[][] GetHotGroups() throws IOException, JSONException {
		return call("GetHotGroups", "");
	}

	public String[][] GetHotNews() throws IOException, JSONException {
		return call("GetHotNews", "");
	}

	public String[][] GetLatestGroups(int count) throws IOException, JSONException {
		return call("GetLatestGroups", "count=" + count);
	}

	public String[][] GetLatestNews(int count) throws IOException, JSONException {
		return call("GetLatestNews", "count=" + count);
	}

	public String[][] GetRandomGroupsByProduct(int count) throws IOException, JSONException {
		return call("GetRandomGroupsByProduct", "count=" + count);
	}

	public String[][] GetRandomNewsByProduct(int count) throws IOException, JSONException {
		return call("GetRandomNewsByProduct", "count=" + count);
	}

	// The news of the group with this id.
	public String[][] GetNews(int id) throws IOException, JSONException {
		return call("GetNews", "id=" + id);
	}

	private String[][] call(String method, String query) throws IOException, JSONException {
		// GetLatestNews(5) requests ServiceURL + "GetLatestNews?count=5"; the methods without
		// arguments end the URL in a bare "?", and ServiceURL needs its trailing slash for the
		// method name to form its own path segment.
		HttpURLConnection conn = (HttpURLConnection) new URL(ServiceURL + method + "?" + query).openConnection();
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException(method + " answered " + conn.getResponseCode());
			InputStream in = conn.getInputStream();
			// The \A delimiter matches only at the start of input, so next() returns the whole
			// body as one token.
			JSONArray rows = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
			String[][] result = new String[rows.length()][];
			for (int i = 0; i < result.length; i++) {
				JSONArray row = rows.getJSONArray(i);
				result[i] = new String[row.length()];
				for (int j = 0; j < result[i].length; j++)
					result[i][j] = row.getString(j);
			}
			return result;
		} finally {
			// Runs on every exit, including a non-200 answer or a parse failure.
			conn.disconnect();
		}
	}
}
