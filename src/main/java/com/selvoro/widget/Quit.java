package com.selvoro.widget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts the user's parameters to the quit ad server and opens the more-apps link it answers.
 * execute(url, postData). Finishes the activity afterwards when asked to.
 */
public class Quit extends AsyncTask<String, Void, String> {
	
	private Activity activity;
	private boolean finish;
	
	public Quit(Activity activity, boolean finish) {
		this.activity = activity;
		this.finish = finish;
	}
	
	@Override
	protected String doInBackground(String... params) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(params[0]).openConnection();
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			
			OutputStream out = connection.getOutputStream();
			out.write(params[1].getBytes("UTF-8"));
			out.close();
			
			BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			String link = in.readLine();
			in.close();
			
			return link;
		} catch(Exception e) {
			// No network or an error status: nothing to open
			return null;
		}
	}
	
	@Override
	protected void onPostExecute(String link) {
		if(link != null && link.length() > 0) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
		}
		
		if(finish) {
			activity.finish();
		}
	}
}
