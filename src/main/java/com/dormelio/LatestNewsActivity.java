/*
 * Shows the newest entries from the web service in a list, asking for groups at AppLevel 2 and
 * news at AppLevel 3 with a count of 5. onCreate checks connectivity and, only when connected,
 * sets up the banner, creates hashList, starts BindListView and attaches the click handler. The
 * task fills hashList on a worker thread while a non-cancelable dialog is shown, then binds it to
 * the row layout. Tapping a row reads its hidden TextViews and opens the detail or video screen.
 */
package com.dormelio;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dormelio.helper.ExtendedSimpleAdapter;
import com.dormelio.helper.iCMSWebservice;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.HashMap;

import kkguides.Audacity.com.R;

public class LatestNewsActivity extends ListActivity {

	// Progress Dialog
	private ProgressDialog pDialog;	
	private boolean showAppIcon=false; 
	
	/**
	 * Filled by the worker thread and read by the adapter only after onPostExecute. It exists only
	 * on the connected path, the only path that starts the task.
	 */
	ArrayList<HashMap<String, String>> hashList;	
	
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
	     super.onCreate(savedInstanceState);
	     setContentView(R.layout.activity_news);
	     Toolbar toolbar = findViewById(R.id.toolbar);
	     toolbar.setTitle(getResources().getText(R.string.app_latestnews));
	     
	     final iCMSWebservice wse=new iCMSWebservice(this);
			// When offline, only this toast shows; the list, ad and click handler are never set
			// up.
			if(!wse.isNetworkAvailable()) // Return true if Internet connected
	         Toast.makeText(getApplicationContext(),"No Network Available",Toast.LENGTH_LONG).show();
			else
			{
				AdView adView= this.findViewById(R.id.adView);
		        // The banner is loaded only when the static ShowAds flag is set; otherwise it is
		        // hidden and takes no layout space.
		        if(iCMSWebservice.ShowAds)	        {
		           AdRequest adRequest= new AdRequest.Builder().build();
		           adView.loadAd(adRequest);	           	      	          
		        }
		        else
		        {
		           adView.setVisibility(View.GONE);
		           adView.setEnabled(false);
		        }
		        hashList = new ArrayList<>();
				
		            // A policy that permits everything is applied to the UI thread, so StrictMode
		            // reports nothing done there.
		            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		            StrictMode.setThreadPolicy(policy);
		            
		            // The task starts before the click handler is attached; taps can only reach
		            // rows once onPostExecute has bound them.
		            new BindListView().execute();
	            ListView lv = getListView();
	            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {				
	   			@Override
	   			public void onItemClick(AdapterView<?> arg0, View view,
	   					int arg2, long arg3) {				
	   				// Level 3 opens DetailActivity, level 2 opens ViewVideo only if ShowVideo is
	   				// set, and any other level ignores the tap.
	   				if (iCMSWebservice.AppLevel ==3) {
	   					 Intent i = new Intent(getApplicationContext(), DetailActivity.class);
	        				// Each value is read back from a row view the adapter filled, so the
	        				// ids here must match the adapter's to-array.
	        				String id=((TextView) view.findViewById(R.id.item_id)).getText().toString();
	        				String name=((TextView) view.findViewById(R.id.item_name)).getText().toString();
	        				String newsurl=((TextView) view.findViewById(R.id.item_newsurl)).getText().toString();
	        				String videourl=((TextView) view.findViewById(R.id.item_videourl)).getText().toString();
	        				i.putExtra("id", id);
	        				i.putExtra("name", name);
	        				// The extra key newsourl matches the map key, while the view id is
	        				// item_newsurl.
	        				i.putExtra("newsourl", newsurl);
	        				i.putExtra("videourl", videourl);
	        				
	        				startActivity(i);
					}else if (iCMSWebservice.AppLevel==2 && iCMSWebservice.ShowVideo)
					{
						String selected=((TextView)view.findViewById(R.id.item_videourl)).getText().toString();
						Intent i = new Intent(getApplicationContext(), ViewVideo.class);
						i.putExtra("Path", selected);
						startActivity(i);
					}
	   			}
	   			});	
			}
	 }

	@Override
	protected void onDestroy() {
		// The dialog's window goes with this activity, so a load that outlives it finds the
		// dialog already dismissed.
		if (pDialog != null)
			pDialog.dismiss();
		super.onDestroy();
	}
 
	 /**
	  * Loads rows off the UI thread. The dialog stays up until onPostExecute or onDestroy;
	  * onPostExecute always runs because doInBackground catches every exception.
	  */
	 class BindListView extends AsyncTask<String, String, String> {

	        
	        @Override
	        protected void onPreExecute() {
	            super.onPreExecute();
	            // The dialog goes into the activity field so onDestroy can dismiss it if the
	            // activity ends first.
	            pDialog = new ProgressDialog(LatestNewsActivity.this);
	            pDialog.setMessage("Loading data ...");
	            pDialog.setIndeterminate(false);
	            pDialog.setCancelable(false);
	            pDialog.show();
	        }

	    
	        @Override
	        protected String doInBackground(String... args) {
	        	try {
	        		// There is no connectivity check here; a failed request lands in the catch,
	        		// and the list binds with whatever was added.
	        		final iCMSWebservice wse=new iCMSWebservice(LatestNewsActivity.this);
	        	
	            	
	        				String result[][]=null;
	        				// For any level other than 2 or 3, result stays null and the list
	        				// binds empty.
	        				if(iCMSWebservice.AppLevel==2)
	        				{
	        					result=wse.GetLatestGroups(5); // Take five items
	        				}
	        				else if (iCMSWebservice.AppLevel==3)
	        				{
	        					result=wse.GetLatestNews(5); // Take five items
	        				}
	        		
	                		if(result!=null)
	                			for(int i=0;i<result.length;i++){

	                				HashMap<String, String> map = new HashMap<String, String>();

	                				// Columns are read by fixed position 0 to 7; a shorter row
	                				// throws into the catch, keeping earlier rows.
	                				map.put("id",result[i][0]);
	                				map.put("name",result[i][1]);
	                				map.put("des",result[i][2]);
	                				map.put("nlike",result[i][3]);
	                				map.put("nview",result[i][4]);
	                				map.put("imgurl",result[i][5]);
	                				map.put("videourl",result[i][6]);
	                				map.put("newsourl",result[i][7]);


	                				hashList.add(map);
	                			}	        	            
	        }
	        catch (Exception e) {
	            // Toasts must be shown on the UI thread
	            runOnUiThread(new Runnable() {
	                public void run() {
	                    Toast.makeText(LatestNewsActivity.this, "Please make sure that your device has network connectivity.", Toast.LENGTH_LONG).show();
	                }
	            });
	        }
	            // The returned value is ignored; onPostExecute builds the list from hashList.
	            return null;
	        }
	           
	    
	        @Override
	        protected void onPostExecute(String result) {             
	           
	            pDialog.dismiss();
	           
	            // Already on the UI thread here, so runOnUiThread runs the block immediately.
	            runOnUiThread(new Runnable() {
	                public void run() {
	                	/**
	            	     * Updating parsed data into ListView
	            	     * */
	            	    ListAdapter adapter =new ExtendedSimpleAdapter(
	            	    		LatestNewsActivity.this, hashList,
	            	            R.layout.listviewitem5, new String[] { "id","imgurl",
	            	            "name", "des","nlike","nview","newsourl","videourl" }, new int[] { R.id.item_id,R.id.item_img,
	            	            R.id.item_name, R.id.item_desc,R.id.item_nlike,R.id.item_nview,R.id.item_newsurl,R.id.item_videourl });
	            	    // Keys and ids pair by index, e.g. "nlike" goes to item_nlike; if hashList
	            	    // is empty, the list shows no rows.
	            	    setListAdapter(adapter);
	            	  
	                }
	       });
	        
	       }
	    }
}
