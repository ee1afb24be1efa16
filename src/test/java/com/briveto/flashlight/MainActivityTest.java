/*
 * Robolectric tests of the torch: it comes on after launch, a tap toggles it and its images, a
 * busy camera brings up a dialog that closes the app, and two back presses release the camera and
 * exit. The static helpers here are shared with the other tests: launch gives a full start with
 * window focus, idleUntil polls the main looper, and camera, flashMode and drawable read the
 * activity's state. The torch comes on asynchronously, so the torch tests wait through
 * launchTorchOn.
 */
package com.briveto.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.hardware.Camera;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	// the camera is a device: this one is taken by another app
	@Implements(Camera.class)
	public static class BusyCamera extends ShadowCamera {
		@Implementation
		protected static Camera open() {
			throw new RuntimeException("Fail to connect to camera service");
		}
	}

	static MainActivity launch() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// setup() runs create, start and resume but not window focus, which a device gives the
		// window next.
		controller.windowFocusChanged(true);
		return controller.get();
	}

	static void idleUntil(BooleanSupplier done) throws InterruptedException {
		// The condition is checked before each sleep, so one already true returns at once; after
		// 100 rounds of 50 ms (about 5 s) it returns without failing. Sleeping lets background
		// threads post work that idle() then runs.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static Camera camera(MainActivity activity) {
		return ReflectionHelpers.getField(activity, "camera");
	}

	static String flashMode(MainActivity activity) {
		return camera(activity).getParameters().getFlashMode();
	}

	static String drawable(MainActivity activity, View view) {
		// Maps the background back to the resource it was loaded from; one created from the
		// resource named switch_on gives "switch_on".
		return activity.getResources().getResourceEntryName(shadowOf(view.getBackground()).getCreatedFromResId());
	}

	static MainActivity launchTorchOn() throws InterruptedException {
		MainActivity activity = launch();
		idleUntil(() -> Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode(activity)));
		return activity;
	}

	@Test
	public void torchIsOnAfterLaunch() throws Exception {
		MainActivity activity = launchTorchOn();

		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode(activity));
		assertTrue(shadowOf(camera(activity)).isPreviewing());
		// The preview must draw on the activity's own surface holder.
		assertEquals(activity.previewHolder, shadowOf(camera(activity)).getPreviewDisplay());
		assertEquals("switch_on", drawable(activity, activity.lightButton));
		assertEquals("shou_on", drawable(activity, activity.bgLayout));
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
	}

	@Test
	public void tapTurnsTheTorchOffThenOn() throws Exception {
		MainActivity activity = launchTorchOn();

		// The click handler runs synchronously, so the flash mode is checked without idling.
		activity.lightButton.performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode(activity));
		assertEquals("switch_off", drawable(activity, activity.lightButton));
		assertEquals("shou_off", drawable(activity, activity.bgLayout));

		activity.lightButton.performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode(activity));
		assertEquals("switch_on", drawable(activity, activity.lightButton));
		assertEquals("shou_on", drawable(activity, activity.bgLayout));
	}

	@Test
	@Config(shadows = BusyCamera.class)
	public void busyCameraDialogOkClosesTheApp() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertFalse(activity.isFinishing());

		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs any work the click posted before the finishing check.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	@Config(shadows = BusyCamera.class)
	public void busyCameraClosesTheAppOnWindowFocus() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// the dialog takes the focus and stays
		controller.windowFocusChanged(false);
		assertTrue(dialog.isShowing());
		assertFalse(controller.get().isFinishing());

		dialog.cancel();
		controller.windowFocusChanged(true);
		assertTrue(controller.get().isFinishing());
	}

	@Test
	public void backTwiceReleasesTheCameraAndExits() throws Exception {
		MainActivity activity = launchTorchOn();
		Camera camera = camera(activity);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

		// The first press only shows the again_exit toast and keeps the camera.
		activity.dispatchKeyEvent(back);
		assertEquals(activity.getString(R.string.again_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		assertFalse(shadowOf(camera).isReleased());

		activity.dispatchKeyEvent(back);
		assertTrue(shadowOf(camera).isReleased());
		assertTrue(activity.isFinishing());
	}
}
