package com.evrano.tym;

import android.util.Log;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Makes a GET request and returns the response body, or null when the call fails.
 */
public class ServiceHandler {

	public String makeServiceCall(String url) {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {
			return EntityUtils.toString(httpClient.execute(new HttpGet(url)).getEntity());
		} catch (Exception e) {
			Log.e("ServiceHandler", "error " + e);
			return null;
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}
}
