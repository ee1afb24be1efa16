/*
 * Receives the polling thread's results on the main thread. Codes 2 and 3 store the received id;
 * codes 0 and 2 read the stored id and, when it holds '&', split it and call loadAd. Code 1 and
 * any other code change nothing.
 */
package com.briveto.flashlight;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

class ResultHandler extends Handler {
	final MainActivity activity;

	ResultHandler(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {

		switch (msg.what) {
		case 2:
			activity.settings.saveAdId((String)msg.obj);
			break;
		case 3: {
			activity.settings.saveAdId((String)msg.obj);
			break;
		}
		default:
			break;
		}

		if (msg.what == 0||msg.what == 2) {
			String adid = activity.settings.loadAdId("ca-app-pub-YOUR_APP_SID&YOUR_AD_PLACE_ID");
			// The text after '&' becomes the ad unit id, and the text before it yields the app id.
			int p = adid.indexOf('&');
			if (p >= 0) {
				String adunid = adid.substring(adid.indexOf('&') + 1);
				adid = adid.substring(0, p);
				// Takes the last 8 characters before '&' and swaps their halves: "...abcdefgh"
				// gives "efghabcd". A part shorter than 8 characters throws here.
				String aid = adid.substring(adid.length() - 8);
				aid = aid.substring(4) + aid.substring(0, 4);
				Log.e("adid", aid + " " + adunid);
				activity.loadAd(aid, adunid);
			}
		}
		super.handleMessage(msg);
	}
}
