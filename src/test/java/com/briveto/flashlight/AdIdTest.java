/*
 * Robolectric tests of how the app fetches, stores and shows its ad id. Tests that need an answer
 * start a separate JVM running the CheckSdtServer source on a free port, and set the checksdt.host
 * system property to that port before launch. After each test, stopServer resets the property and
 * kills the process. Results are read back from the "setting" preferences file, the activity's
 * private adIdThread and the ads layout.
 */
package com.briveto.flashlight;

import static com.briveto.flashlight.MainActivityTest.idleUntil;
import static com.briveto.flashlight.MainActivityTest.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;

import com.baidu.mobads.AdView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AdIdTest {
	static final String ID = "ca-app-pub-1234567887654321&2015351";

	Process server;
	BufferedReader serverOut;

	// starts the stand-in ad-config server as the README does, and points the app at it
	void startServer(int port, String id) throws Exception {
		// Runs the current JDK's java launcher on the source file, whose relative path resolves
		// against the working directory; stderr is merged into stdout so serverOut sees
		// everything.
		server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"stubs/checksdt/CheckSdtServer.java", "" + port, id).redirectErrorStream(true).start();
		serverOut = new BufferedReader(new InputStreamReader(server.getInputStream()));
		// The banner is printed only after server.start(), so once this returns the port is bound.
		serverOut.readLine(); // its first line says it listens
	}

	static int freePort() throws Exception {
		// Port 0 lets the system pick a free port; the socket closes before returning so the child
		// process can bind it.
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	// launches the app and waits until the ad thread's first answer shows an ad
	static LinearLayout launchUntilAdShown() throws InterruptedException {
		LinearLayout ads = launch().findViewById(R.id.ads);
		// Gives up silently after about 5 s, leaving the assertions below to report a missing ad.
		idleUntil(() -> ads.getChildCount() > 0);
		return ads;
	}

	static Thread adIdThread(Object activity) {
		return ReflectionHelpers.getField(activity, "adIdThread");
	}

	static SettingsStore settings() {
		return new SettingsStore(RuntimeEnvironment.getApplication(), "setting");
	}

	@After
	public void stopServer() {
		// Resets the host so a later test doesn't query this test's port.
		System.setProperty("checksdt.host", "127.0.0.1");
		if (server != null) {
			server.destroy();
		}
	}

	@Test
	public void firstIdIsSavedAndShownAsAnAd() throws Exception {
		int port = freePort();
		startServer(port, ID);
		// Set before launch so the ad thread's first query reaches this server.
		System.setProperty("checksdt.host", "127.0.0.1:" + port);

		LinearLayout ads = launchUntilAdShown();

		// After the banner, the next output line is the first query the server logged.
		assertEquals("query: &pkn=com.briveto.flashlight&pknver=1.0&cn=briveto", serverOut.readLine());
		assertEquals(ID, settings().loadAdId(null));
		assertEquals(View.VISIBLE, ads.getVisibility());
		assertEquals(1, ads.getChildCount());
		assertTrue(ads.getChildAt(0) instanceof AdView);
	}

	@Test
	public void noAnswerShowsTheStoredId() throws Exception {
		settings().saveAdId("ca-app-pub-1111222233334444&stored_place");

		LinearLayout ads = launchUntilAdShown();

		assertEquals(View.VISIBLE, ads.getVisibility());
		assertEquals("44443333 stored_place", ShadowLog.getLogsForTag("adid").get(0).msg);
	}

	@Test
	public void laterIdIsSavedWithoutASecondAd() throws Exception {
		int port = freePort();
		// Nothing listens on this port yet, so the first query gets no answer, though an ad is
		// still shown.
		System.setProperty("checksdt.host", "127.0.0.1:" + port);
		LinearLayout ads = launchUntilAdShown();

		startServer(port, ID);
		// the ad thread asks again after its 20 s wait, and ends with the id
		adIdThread(ads.getContext()).join(25000);
		// The save can land on the main looper after the thread ends, so the looper is drained
		// until the id appears.
		idleUntil(() -> ID.equals(settings().loadAdId(null)));

		assertEquals(ID, settings().loadAdId(null));
		assertEquals(1, ads.getChildCount());
	}

	@Test
	public void adThreadEndsWithTheActivity() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		Thread thread = adIdThread(controller.get());
		// no answer: it waits 20 s before it asks again
		idleUntil(() -> thread.getState() == Thread.State.TIMED_WAITING);

		// Destroying the activity has to end the waiting thread within the 2 s join.
		controller.destroy();
		thread.join(2000);
		assertFalse(thread.isAlive());
	}
}
