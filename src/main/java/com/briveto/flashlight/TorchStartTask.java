/*
 * Waits 400 ms in the background, then turns the torch on from the UI thread, after LightOnTask's
 * 200 ms update has already shown the on images.
 */
package com.briveto.flashlight;

import android.os.AsyncTask;

class TorchStartTask extends AsyncTask<Void, Void, Void> {
	final MainActivity activity;

	TorchStartTask(MainActivity activity) {
		this.activity = activity;
	}

	protected Void doInBackground(Void... args) {
		try {
			Thread.sleep(400);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		return null;
	}

	protected void onPostExecute(Void result) {

		activity.turnOnFlash();
	}
}
