/*
 * Runs a one-screen flashlight. onCreate opens the camera, keeps a 1x1 transparent surface for its
 * preview, and starts a thread that polls a server and reports to ResultHandler, which may load an
 * ad into the ads layout. On first window focus, two delayed tasks show the on state and then
 * switch on torch mode. The static flashOn flag is shared with the toggle listener and those
 * tasks. Two Back presses release the camera and kill the process.
 */
package com.briveto.flashlight;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.mobads.AdView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.MobclickAgentInterface;

import java.io.IOException;

public class MainActivity extends Activity implements SurfaceHolder.Callback {
	SurfaceHolder previewHolder;
	RelativeLayout bgLayout;
	/**
	 * Static, so it outlives an activity instance within the process; onCreate resets it to false.
	 */
	public static boolean flashOn = true;
	static public int launched;
	SettingsStore settings;
	private final int idleMode = 0;
	private final int activeMode = 1;

	Button lightButton = null;

	private Camera camera = null;
	private Camera.Parameters cameraParams = null;
	/**
	 * Counts Back presses with no time window, so any two presses exit.
	 */
	private int exitPressCount = 0;

	/**
	 * Set once the preview runs, so later torch-on calls only change the flash mode.
	 */
	private boolean previewStarted = false;
	private boolean tasksStarted = false;
	private boolean cameraFailed = false;
	/**
	 * Set by exitApp before the camera is released, so that turnOnFlash and turnOffFlash stop
	 * touching it.
	 */
	private boolean exiting = false;

	/**
	 * Runs on the thread that creates the activity, so results from the polling thread reach the
	 * views there.
	 */
	Handler handler = new ResultHandler(this);
	private AdView adView;
	private LinearLayout adsLayout;
	private MobclickAgentInterface adIdThread;

	public void showBusyDialog() {
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setTitle("摄像头被其他应用占用，请先关闭照相机或者其他手电筒应用!");
		b.setPositiveButton("确定", new ExitDialogListener(this));
		b.create().show();
	}

	public void loadAd(String aid, String adid) {
		AdView.setAppSid(this, aid);
		AdView.setAppSec(this, aid);
		adView = new AdView(this, adid);
		adsLayout.addView(adView);
		adsLayout.setVisibility(View.VISIBLE);
	}

	public void turnOffFlash() {
		if (camera != null) {
			if (!exiting) {
				cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				camera.setParameters(cameraParams);
			}
		}
	}

	/**
	 * Sets torch mode first and then starts the preview on the 1x1 surface the first time.
	 * previewStarted is set after the try, so a failed setPreviewDisplay is not retried.
	 */
	public void turnOnFlash() {
		if (camera != null) {
			if (!exiting) {
				cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				camera.setParameters(cameraParams);
				if (!previewStarted) {
					try {
						camera.setPreviewDisplay(previewHolder);
						camera.startPreview();
					} catch (IOException e) {

						e.printStackTrace();
					}
					previewStarted = true;
				}
			}
		}
	}

	public void exitApp() {
		exiting = true;

		camera.stopPreview();
		camera.release();
		camera = null;
		finish();
		// Killing the process also ends the polling thread and clears the static fields.
		Process.killProcess(Process.myPid());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		launched = 1;
		Display display = getWindowManager().getDefaultDisplay();

		int screenW = display.getWidth();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		Log.e("grivaty"+dm.heightPixels/2+","+screenW, ""+Gravity.BOTTOM +","+Gravity.LEFT+","+Gravity.RIGHT +","+Gravity.TOP);

		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.main);
		settings = new SettingsStore(this, "setting");
		bgLayout = findViewById(R.id.bg);
		lightButton = findViewById(R.id.btn_light);
		lightButton.setOnClickListener(new FlashToggleListener(this));
		lightButton.setBackgroundResource(R.drawable.switch_off);
		bgLayout.setBackgroundResource(R.drawable.shou_off);

		// If the camera is held by another app, open or getParameters throws: the busy dialog is
		// shown and cameraFailed later makes onWindowFocusChanged finish instead of starting the
		// tasks.
		try {
			camera = Camera.open();
			cameraParams = camera.getParameters();
			camera.startPreview();
		} catch (Exception e) {
			showBusyDialog();
			cameraFailed = true;
		}
		SurfaceView preview = findViewById(R.id.sfPreview);
		ViewGroup.LayoutParams lp = preview.getLayoutParams();
		// The preview surface is shrunk to 1x1 and made transparent, so setPreviewDisplay has a
		// holder while nothing visible appears.
		lp.width = 1;
		lp.height = 1;
		preview.setLayoutParams(lp);

		preview.setZOrderOnTop(true); // 使SurfaceView放到最顶层
		preview.setBackgroundColor(-2);
		previewHolder = preview.getHolder();
		previewHolder.addCallback(this);
		previewHolder.setFormat(PixelFormat.TRANSPARENT); // 需要设置为透明
		// Clears any true value left by an earlier instance, so the first tap turns the light on.
		flashOn = false;
		Log.d("MainActivity", "open");

		adsLayout = findViewById(R.id.ads);

		// The polling thread posts its results to handler; onDestroy interrupts it so its 20 s
		// sleep ends the loop.
		adIdThread = new MobclickAgentInterface(this, handler);
		adIdThread.start();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		adIdThread.interrupt();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitPressCount++;
			// Press 1 shows a toast and press 2 resets the count and exits; returning true keeps
			// the default Back handling from closing the activity.
			switch (exitPressCount) {
			case 1:
				Toast.makeText(this, getString(R.string.again_exit),
						Toast.LENGTH_SHORT).show();
				break;
			case 2: {
				exitPressCount = 0;
				exitApp();
				break;
			}
			default:
				break;
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// With a failed camera, the activity finishes once its window has focus again. Otherwise
		// the two delayed tasks start on the first focus gain only.
		if (cameraFailed && hasFocus) {
			finish();
		} else if (!tasksStarted && !cameraFailed) {

			new LightOnTask(this).execute();

			new TorchStartTask(this).execute();

			tasksStarted = true;
		}
	}
}
