package com.briveto.flashlight;

import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

// Starts the app as Android would and prints what the torch shows: mvn -q test -Dtest=FlashlightRun
@RunWith(RobolectricTestRunner.class)
public class FlashlightRun {
	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		controller.windowFocusChanged(true);
		// the start-up tasks sleep 200 and 400 ms; the ad thread asks its server meanwhile
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();

		Camera camera = ReflectionHelpers.getField(activity, "camera");
		LinearLayout ads = activity.findViewById(R.id.ads);
		System.out.println("flash mode: " + camera.getParameters().getFlashMode());
		System.out.println("button: " + drawable(activity, activity.lightButton));
		System.out.println("background: " + drawable(activity, activity.bgLayout));
		System.out.println("ads bar: " + (ads.getVisibility() == View.VISIBLE ? "visible" : "hidden")
				+ ", " + ads.getChildCount() + " ad(s)");
	}

	static String drawable(MainActivity activity, View view) {
		return activity.getResources().getResourceEntryName(shadowOf(view.getBackground()).getCreatedFromResId());
	}
}
