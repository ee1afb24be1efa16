// A plain stand-in for the Baidu ad SDK's AdView, which no registry serves: an empty View that
// takes the members MainActivity.loadAd calls and shows no ad.
package com.baidu.mobads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
	public AdView(Context context, String adPlaceId) {
		super(context);
	}

	public static void setAppSid(Context context, String appSid) {
	}

	public static void setAppSec(Context context, String appSec) {
	}
}
