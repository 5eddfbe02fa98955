/*
 * Lists the news under one parent group, whose id and name arrive as Intent extras. onCreate
 * checks connectivity; only when connected does it show the banner, read the extras, set the
 * toolbar title, create hashList, start BindListView and attach the click handler. BindListView
 * turns the parent id into an int, fetches that group's rows off the UI thread and binds them
 * behind a non-cancelable dialog. Any row tap opens DetailActivity with the row's values.
 */
package com.dormelio;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ShareActionProvider;
import android.widget.TextView;
import android.widget.Toast;

import com.dormelio.helper.ExtendedSimpleAdapter;
import com.dormelio.helper.iCMSWebservice;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.HashMap;

import kkguides.Audacity.com.R;

public class NewsListActivity extends ListActivity {

	// Progress Dialog
	private ProgressDialog pDialog;	
		
	/**
	 * Created only in the connected branch of onCreate, which is the only place the task starts.
	 */
	ArrayList<HashMap<String, String>> hashList;
	
	/**
	 * parentID must hold a decimal integer string, since doInBackground parses it.
	 */
	String parentID, parentName, strSearch="";	
		
	private ShareActionProvider mShareActionProvider;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news);
		
		final iCMSWebservice wse=new iCMSWebservice(this);
		if(!wse.isNetworkAvailable()) // Return true if Internet connected
         Toast.makeText(getApplicationContext(),"No Network Available",Toast.LENGTH_LONG).show();
		else
		{
			ShowAdBanner();		
		
	        // parent group passed by the caller
	        Intent iparent=getIntent();
	        // If the caller gave no id, parentID is null and parseInt throws in the background,
	        // which ends in the connectivity toast with an empty list.
	        parentID = iparent.getStringExtra("id");
	        parentName = iparent.getStringExtra("name");
	        
	        Toolbar toolbar = findViewById(R.id.toolbar);
	        // The title is the parent's name, so it is set only when online.
	        toolbar.setTitle(parentName);
	         
	        hashList = new ArrayList<HashMap<String, String>>();
	        
	        
	        new BindListView().execute();
		            ListView lv = getListView();
			        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {				
			   			@Override
			   			public void onItemClick(AdapterView<?> arg0, View view,
			   					int arg2, long arg3) {				
			   				 // Unlike the other lists, every tap opens DetailActivity, whatever
			   				 // the app level.
			   				 Intent i = new Intent(getApplicationContext(), DetailActivity.class);
			   				// Values come from the row's hidden TextViews, filled by the adapter
			   				// from the same map keys.
			   				String id=((TextView) view.findViewById(R.id.item_id)).getText().toString();
			   				String name=((TextView) view.findViewById(R.id.item_name)).getText().toString();
			   				String newsurl=((TextView) view.findViewById(R.id.item_newsurl)).getText().toString();
			   				String videourl=((TextView) view.findViewById(R.id.item_videourl)).getText().toString();
			   				i.putExtra("id", id);
			   				i.putExtra("name", name);
			   				i.putExtra("newsourl", newsurl);
			   				i.putExtra("videourl", videourl);
			   				
			   				startActivity(i);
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
	 * Loads a banner when ShowAds is set; otherwise it hides and disables it so it takes no space.
	 */
	protected void ShowAdBanner() {
	    AdView adView= this.findViewById(R.id.adView);
	        if(iCMSWebservice.ShowAds)
	        {
	           AdRequest adRequest= new AdRequest.Builder().build();
	           adView.loadAd(adRequest);           
	        }
	        else
	        {
	           adView.setVisibility(View.GONE);
	           adView.setEnabled(false);
	        }
	  }
	
	class BindListView extends AsyncTask<String, String, String> {

        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Stored in the field so onDestroy can dismiss it; non-cancelable, so back does not
            // close it.
            pDialog = new ProgressDialog(NewsListActivity.this);
            pDialog.setMessage("Loading data ...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

    
        @Override
        protected String doInBackground(String... args) {
        	try 
        	{
        		final iCMSWebservice wse=new iCMSWebservice(NewsListActivity.this);
                // For example, an id extra of "42" requests GetNews(42); a non-numeric id throws
                // NumberFormatException into the catch.
                String result[][]=wse.GetNews(Integer.parseInt(parentID));

                // A null result returns early with no rows; onPostExecute still runs and binds an
                // empty list.
                if (result==null)
                	return "";
                
        		for(int i=0;i<result.length;i++)
        		{
        		
	        		HashMap<String, String> map = new HashMap<String, String>();
	
	        		// Columns 0 to 7 are read by position; a row with fewer than eight throws into
	        		// the catch, keeping earlier rows.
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
	                    Toast.makeText(NewsListActivity.this, "Please make sure that your device has network connectivity.", Toast.LENGTH_LONG).show();
	                }
	            });
	        }
        
		// The return value is ignored; onPostExecute always binds hashList.
		return null;
		
	}
        
        @Override
        protected void onPostExecute(String result) {             
           
            // Runs on the UI thread after every outcome, because doInBackground catches all
            // exceptions.
            pDialog.dismiss();
           
            // Already on the UI thread, so this block runs at once; the keys and ids pair by
            // index, e.g. "des" fills item_desc.
            runOnUiThread(new Runnable() {
                public void run() {
				/**
				 * Updating parsed data into ListView
				 * */
				ListAdapter adapter = new ExtendedSimpleAdapter(
						NewsListActivity.this, hashList,
						R.layout.listviewitem5, new String[] { "id","imgurl",
						"name", "des","nlike","nview","newsourl","videourl" }, new int[] { R.id.item_id,R.id.item_img,
						R.id.item_name, R.id.item_desc,R.id.item_nlike,R.id.item_nview,R.id.item_newsurl,R.id.item_videourl });
				// updating listview
				setListAdapter(adapter);
			}
		});

   }
}
}
