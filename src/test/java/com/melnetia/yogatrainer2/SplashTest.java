/*
 * Runs splashScreen under Robolectric against a local ContentServer that serves the sample package
 * over HTTP. Before each test the download folder is emptied and splashScreen's static fields are
 * pointed at that server, so every test starts with no package on disk. The first-run tests take
 * the download path: the splash starts MyService, and the test creates that service itself and
 * polls the NotificationManager shadow for its result. The other tests cover a later start, which
 * goes straight to MainActivity, the wifi-off prompt, and a package whose size doesn't match.
 */
package com.melnetia.yogatrainer2;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import contentserver.ContentServer;

import java.io.File;
import java.io.IOException;

public class SplashTest extends SamplePackageTest {
	/**
	 * The first-run tests point sdcardLocationFull here; firstRunFromServer empties it before
	 * every test.
	 */
	static final String DOWNLOAD = "/sdcard/yogatrainer-download/";
	ContentServer server;

	@Before
	public void firstRunFromServer() throws IOException {
		// Removes any Package folder or zip left by an earlier test, which would otherwise count
		// as an installed package.
		delete(new File(DOWNLOAD));
		server = new ContentServer(CONTENT);
		// These splashScreen fields are static, so they must be set before buildActivity and keep
		// their values into the next test unless reset.
		splashScreen.urlLocation = server.url();
		splashScreen.packageFileByteSizeFull = server.packageSize();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void laterStartBuildsDatabaseThenOpensCourses() throws Exception {
		splashScreen splash = Robolectric.buildActivity(splashScreen.class).setup().get();
		Intent next = awaitStarted(splash);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		assertEquals(asList("Evening Rest", "Morning Flow  | Gentle start"), rows(main.getListView()));
	}

	@Test
	public void firstRunDownloadsUnzipsAndNotifies() throws Exception {
		// Points at the folder emptied in firstRunFromServer, so no package is found and the
		// splash downloads one.
		splashScreen.sdcardLocationFull = DOWNLOAD;
		splashScreen splash = Robolectric.buildActivity(splashScreen.class).setup().get();
		TextView status = (TextView) splash.findViewById(R.id.status);
		assertEquals("Downloading...", status.getText().toString());
		// The bar's maximum is the expected byte count set in firstRunFromServer, here the served
		// zip's exact length.
		assertEquals(server.packageSize(), ((ProgressBar) splash.findViewById(R.id.progress_horizontal)).getMax());

		// The completion notification has id 1; the failure test waits for id 2.
		Notification completed = runStartedService(splash, 1);
		assertEquals("Yoga Package download completed", completed.tickerText);
		assertTrue(new File(DOWNLOAD + "Package/done.txt").exists());
		assertTrue(new File(DOWNLOAD + "Package/Photos/mountain.jpg").exists());
		// After a successful unzip the downloaded zip is gone, and only the extracted Package
		// folder remains.
		assertFalse(new File(DOWNLOAD + "Package_Full.zip").exists());
		awaitFinish(splash);
		assertEquals("Installing...", status.getText().toString());

		// The notification opens the app again, on the database that the service built.
		Intent again = shadowOf(completed.contentIntent).getSavedIntent();
		splashScreen second = Robolectric.buildActivity(splashScreen.class, again).setup().get();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, awaitStarted(second)).setup().get();
		assertEquals(asList("Evening Rest", "Morning Flow  | Gentle start"), rows(main.getListView()));
	}

	@Test
	public void wifiOffAsksFirstAndCancelCloses() {
		splashScreen.sdcardLocationFull = DOWNLOAD;
		WifiManager wifi = (WifiManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(android.content.Context.WIFI_SERVICE);
		wifi.setWifiEnabled(false);
		splashScreen splash = Robolectric.buildActivity(splashScreen.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Wireless Detection", shadowOf(dialog).getTitle().toString());
		assertEquals(splash.getString(R.string.turnon), shadowOf(dialog).getMessage().toString());
		// Cancel closes the splash without starting the download service, as the last assertion
		// checks.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(0);
		assertTrue(splash.isFinishing());
		assertNull(shadowOf(splash).getNextStartedService());
	}

	@Test
	public void packageOfWrongSizeIsNotUnzippedAndFails() throws Exception {
		splashScreen.sdcardLocationFull = DOWNLOAD;
		// The expected size is one more than the zip, so the size check fails: a 500-byte zip is
		// checked against 501.
		splashScreen.packageFileByteSizeFull = server.packageSize() + 1;
		splashScreen splash = Robolectric.buildActivity(splashScreen.class).setup().get();
		Notification failed = runStartedService(splash, 2);
		assertEquals("Yoga Package download failed", failed.tickerText);
		assertFalse(new File(DOWNLOAD + "Package").exists());

		// The splash waits until a package is in place; one that arrives lets it close.
		new File(DOWNLOAD + "Package_Full.zip").delete();
		new File(DOWNLOAD + "Package").mkdir();
		new File(DOWNLOAD + "Package/done.txt").createNewFile();
		awaitFinish(splash);
	}

	/** The host's part: creates the service that the splash started, then waits for its notification. */
	static Notification runStartedService(splashScreen splash, int id) throws InterruptedException {
		Intent started = shadowOf(splash).getNextStartedService();
		assertEquals(MyService.class.getName(), started.getComponent().getClassName());
		// Only create() is called; the work finishes later, so the loop below polls for the
		// notification.
		Robolectric.buildService(MyService.class, started).create();
		// Polls up to 600 times with a 50 ms sleep, roughly 30 seconds, before failing with the id
		// it waited for.
		for (int i = 0; i < 600; i++) {
			Notification notification = shadowOf(splash.getSystemService(android.app.NotificationManager.class)).getNotification(id);
			if (notification != null) return notification;
			Thread.sleep(50);
		}
		throw new AssertionError("no notification " + id);
	}

	static void awaitFinish(android.app.Activity activity) throws InterruptedException {
		// Each round runs idle(100) and then sleeps 50 ms, for at most 600 rounds; the final
		// assert fails if the activity never began finishing.
		for (int i = 0; i < 600 && !activity.isFinishing(); i++) {
			idle(100);
			Thread.sleep(50);
		}
		assertTrue(activity.isFinishing());
	}
}
