/*
 * Runs the app from its launcher activity on a first run and prints what each screen shows. A
 * local ContentServer serves the sample content, and the splash screen downloads it into a fresh
 * folder under /sdcard. After the download, the notification's saved intent opens the splash
 * screen again, and the screen it then starts, MainActivity, is printed last.
 */
package com.melnetia.yogatrainer2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import contentserver.ContentServer;

import java.io.File;

/**
 * The start (not a test): runs the app as a user does, from its launcher activity, on a first run
 * against the content server's stand-in, and prints what each screen shows.
 * mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		ContentServer server = new ContentServer(SamplePackageTest.CONTENT);
		splashScreen.urlLocation = server.url();
		// The splash screen is told the package's full size, as reported by the server.
		splashScreen.packageFileByteSizeFull = server.packageSize();
		splashScreen.sdcardLocationFull = "/sdcard/yogatrainer-start/";
		// Removing the folder leaves no package installed, so the splash screen must download it.
		SamplePackageTest.delete(new File(splashScreen.sdcardLocationFull));

		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		String launcherActivity = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(launcher, 0).get(0).activityInfo.name;
		launcher.setClassName(RuntimeEnvironment.getApplication(), launcherActivity);
		splashScreen splash = Robolectric.buildActivity(splashScreen.class, launcher).setup().get();
		show(splash);
		Notification notification = SplashTest.runStartedService(splash, 1);
		System.out.println("Notification: " + notification.tickerText);
		// Waits until the splash screen finishes, then prints it again with its last state.
		SplashTest.awaitFinish(splash);
		show(splash);

		// The user opens the app again from the notification.
		splashScreen again = Robolectric.buildActivity(splashScreen.class,
				shadowOf(notification.contentIntent).getSavedIntent()).setup().get();
		// The splash screen goes on by itself on the app's threads, so the started intent is
		// polled for.
		Intent next = SamplePackageTest.awaitStarted(again);
		show(Robolectric.buildActivity(MainActivity.class, next).setup().get());
		server.stop();
	}

	static void show(Activity activity) {
		// Prints a header naming the screen, marked when it is finishing.
		System.out.println("== " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (closing)" : ""));
		show(activity.getWindow().getDecorView());
	}

	/**
	 * Walks the view tree and prints only what is visible. Invisible or gone views are skipped
	 * together with their children.
	 */
	static void show(View view) {
		if (view.getVisibility() != View.VISIBLE) return;
		// ListView is checked before ViewGroup, because it is one; its rows are printed through
		// its adapter rather than by walking its children.
		if (view instanceof ListView) {
			for (String row : SamplePackageTest.rows((ListView) view)) System.out.println("  row: " + row);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) show(((ViewGroup) view).getChildAt(i));
		} else if (view instanceof ProgressBar) {
			System.out.println("  progress: " + ((ProgressBar) view).getProgress() + " of " + ((ProgressBar) view).getMax());
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
	}
}
