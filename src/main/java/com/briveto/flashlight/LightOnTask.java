/*
 * Waits 200 ms off the UI thread, then shows the on images and marks flashOn true on the UI
 * thread. MainActivity starts it together with TorchStartTask, whose longer wait makes the images
 * change before the torch is switched on.
 */
package com.briveto.flashlight;

import android.os.AsyncTask;

class LightOnTask extends AsyncTask<Void, Void, Void> {
	final MainActivity activity;

	LightOnTask(MainActivity activity) {
		this.activity = activity;
	}

	protected Void doInBackground(Void... args) {
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return null;
	}

	protected void onPostExecute(Void result) {

		activity.lightButton.setBackgroundResource(R.drawable.switch_on);
		activity.bgLayout.setBackgroundResource(R.drawable.shou_on);
		MainActivity.flashOn=true;
	}
}
