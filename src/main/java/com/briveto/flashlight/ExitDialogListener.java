/*
 * Closes the activity when the dialog button it is attached to is pressed; the camera-busy dialog
 * uses it.
 */
package com.briveto.flashlight;

import android.content.DialogInterface;

class ExitDialogListener implements DialogInterface.OnClickListener {
	final MainActivity activity;

	ExitDialogListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
