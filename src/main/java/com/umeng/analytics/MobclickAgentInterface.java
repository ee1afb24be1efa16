/*
 * Polls an HTTP endpoint from a background thread for an id string and reports it to a Handler as
 * Message codes. The request carries the package name, version name and channel metadata. The
 * first attempt always sends a message; later attempts send only a "ca-app-pub" id. The loop stops
 * once any non-empty id arrives, or when an interrupt hits its 20-second sleep.
 */
package com.umeng.analytics;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MobclickAgentInterface extends Thread {
	/**
	 * True only until the first attempt that ends with an empty id, which decides whether the code
	 * 0, 1 and 2 branch runs.
	 */
	private boolean first = true;

	private Handler mHandler;

	private Context context = null;

	public MobclickAgentInterface(Context context, Handler mHandler) {
		this.mHandler = mHandler;
		this.context = context;

	}


	/**
	 * Returns null when there is no metadata; with metadata but no UMENG_CHANNEL key, the
	 * concatenation yields the text "null".
	 */
	public String getAppMetaData() {
		String channel = null;
		try {
			PackageManager p = context.getPackageManager();
			if (p != null) {
				ApplicationInfo appInfo = p.getApplicationInfo(
						context.getPackageName(), PackageManager.GET_META_DATA);
				if (appInfo != null) {
					if (appInfo.metaData != null) {
						channel = "" + appInfo.metaData.getString("UMENG_CHANNEL");

					}
				}
			}
		} catch (PackageManager.NameNotFoundException e) {

			e.printStackTrace();
		}
		return channel;
	}

	/**
	 * Falls back to "0.0.0" when the package lookup fails.
	 */
	public String getAppVerName() {
		String n = "0.0.0";
		try {
			n = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {

			e.printStackTrace();
		}

		return n;
	}

	@Override
	public void run() {
		String id = "";

		// Built once before the loop, so every retry asks the same URL; the host comes from the
		// checksdt.host system property, with a fallback when it is unset.
		String url = "http://" + System.getProperty("checksdt.host", "203.0.113.10") + "/checksdt.php?&pkn="
				+ context.getPackageName() + "&pknver=" + getAppVerName()+ "&cn="
				+ getAppMetaData() ;
		while (true) {
			// a handled Message is recycled by the Looper, so each send needs its own
			Message m = new Message();
			HttpGet httpRequest = new HttpGet(url);

			// 取得HttpClient 对象
			HttpClient httpclient = new DefaultHttpClient();
			// 请求HttpClient，取得HttpResponse
			try {
				HttpResponse httpResponse = httpclient.execute(httpRequest);
				// 请求成功
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					String strResult = EntityUtils.toString(
							httpResponse.getEntity(), "UTF-8");
					// 取得返回的字符串
					if (strResult.length() > 0) {
						JSONObject j = new JSONObject(strResult);
						// Network, protocol and JSON failures are only printed and leave id empty,
						// which leads to a retry.
						id = j.getString("id");
					}
				}

			} catch (ClientProtocolException e) {

				e.printStackTrace();
			} catch (IOException e) {

				e.printStackTrace();
			} catch (JSONException e) {

				e.printStackTrace();
			}
			// On the first attempt a Message left at what 0 covers both an empty id and a
			// non-empty id matching neither pattern; in both cases the handler loads the stored
			// id.
			if (first) {
				if (id.length() == 0) {
					m.what = 0;
				} else if (id.contains("timeout")) {
					m.what = 1;
				} else if (id.contains("ca-app-pub")) {
					m.what = 2;
					m.obj = id;
				}
				mHandler.sendMessage(m);
			}
			else
			{
				if(id.length() > 0 && id.contains("ca-app-pub")) {
					m.obj = id;
					m.what = 3;
					mHandler.sendMessage(m);
				}
			}
			// Any non-empty id ends polling, even one that was not sent on a later attempt.
			if(id.length() > 0){
				break;
			} else {
				first = false;
				try {
					Thread.sleep(20000);
				} catch (InterruptedException e) {					
					e.printStackTrace();
					return; // the activity is gone
				}
			}
		}
	}
}
