package com.briveto.flashlight;

import static com.briveto.flashlight.MainActivityTest.drawable;
import static com.briveto.flashlight.MainActivityTest.flashMode;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

// Starts the app as Android would and prints what the torch shows: mvn -q test -Dtest=FlashlightRun
@RunWith(RobolectricTestRunner.class)
public class FlashlightRun {
	@Test
	public void run() throws Exception {
		// Sends the app's log lines to the console next to the printed state.
		ShadowLog.stream = System.out;
		MainActivity activity = MainActivityTest.launch();
		// the start-up tasks sleep 200 and 400 ms; the ad thread asks its server meanwhile
		Thread.sleep(1500);
		// Runs what the start-up tasks and the ad thread posted to the main looper during the
		// sleep.
		shadowOf(Looper.getMainLooper()).idle();

		LinearLayout ads = activity.findViewById(R.id.ads);
		System.out.println("flash mode: " + flashMode(activity));
		System.out.println("button: " + drawable(activity, activity.lightButton));
		System.out.println("background: " + drawable(activity, activity.bgLayout));
		// Prints "none" when no id was ever saved.
		System.out.println("stored ad id: " + activity.settings.loadAdId("none"));
		System.out.println("ads bar: " + (ads.getVisibility() == View.VISIBLE ? "visible" : "hidden")
				+ ", " + ads.getChildCount() + " ad(s)");
	}
}
