/*
 * Handles taps on the light button by flipping the static MainActivity.flashOn flag and swapping
 * the button and background images to match. Turning on goes through turnOnFlash, and turning off
 * goes through turnOffFlash.
 */
package com.briveto.flashlight;

import android.util.Log;
import android.view.View;

class FlashToggleListener implements View.OnClickListener {
	final MainActivity activity;

	FlashToggleListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {

		if (MainActivity.flashOn == false) {
			try {
				activity.lightButton.setBackgroundResource(R.drawable.switch_on);
				activity.bgLayout.setBackgroundResource(R.drawable.shou_on);
				activity.turnOnFlash();// 打开手电筒
				// The flag is set only after turnOnFlash returns, so if it throws, flashOn stays
				// false and the next tap takes this branch again.
				MainActivity.flashOn = true;
				Log.d("MainActivity", "open");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			activity.lightButton.setBackgroundResource(R.drawable.switch_off);
			activity.bgLayout.setBackgroundResource(R.drawable.shou_off);

			activity.turnOffFlash();// 关闭手电筒
			MainActivity.flashOn = false;
			Log.d("MainActivity", "close");
		}
	}
}
