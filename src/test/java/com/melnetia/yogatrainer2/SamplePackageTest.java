/*
 * Base class for the Robolectric tests. Before each test it copies stubs/content under LOCATION
 * and adds done.txt to mark the download as complete. It then registers media info so the shadow
 * MediaPlayer can prepare every clip. After each test it sets the full-version flag back. Its
 * static helpers move the main looper, read the next started intent and render list rows for the
 * subclasses and for AppStart.
 */
package com.melnetia.yogatrainer2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

/** Runs each test on the sample package of stubs/, installed under /sdcard as a finished download leaves it. */
@RunWith(RobolectricTestRunner.class)
public abstract class SamplePackageTest {
	static final File CONTENT = new File("stubs/content");
	static final String LOCATION = "/sdcard/yogatrainer-test/";

	@Before
	public void installPackage() throws IOException {
		// Set before any activity is built, so every screen reads the package from LOCATION.
		splashScreen.sdcardLocationFull = LOCATION;
		// Files.copy without a replace option fails on an existing file, so leftovers from the
		// last test are removed first.
		delete(new File(LOCATION));
		Path target = new File(LOCATION).toPath();
		try (Stream<Path> walk = Files.walk(CONTENT.toPath())) {
			// Files.walk yields a directory before its contents, so each directory exists before
			// files are copied into it.
			for (Path p : (Iterable<Path>) walk::iterator) {
				Path to = target.resolve(CONTENT.toPath().relativize(p).toString());
				if (Files.isDirectory(p)) Files.createDirectories(to); else Files.copy(p, to);
			}
		}
		new File(LOCATION + "Package/done.txt").createNewFile();
		// The host's media: each clip of the package and the notification sound (the end chime),
		// with the ringer's volume up, and players that fail in a wrong state as a device's do.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
		addMediaInfo("content://settings/system/notification_sound");
		((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE))
				.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
		for (String folder : new String[] {"Sounds", "Voice"}) {
			// Registers each file in the package's Sounds and Voice folders; clips that are not
			// registered cannot be prepared.
			for (String clip : new File(LOCATION + "Package/" + folder).list()) {
				addMediaInfo(LOCATION + "Package/" + folder + "/" + clip);
			}
		}
	}

	static void addMediaInfo(String source) {
		// Gives each clip a duration of 1000 ms and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	@After
	public void fullVersion() {
		// isFullVersion is static, so a test that switches to the trial would otherwise leave the
		// later tests running as a trial.
		splashScreen.isFullVersion = true;
	}

	static void delete(File f) throws IOException {
		if (!f.exists()) return;
		try (Stream<Path> walk = Files.walk(f.toPath())) {
			// Reverse order deletes children before their directories, since a directory must be
			// empty to be deleted.
			walk.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
		}
	}

	static void idle(long millis) {
		// Moves the paused main looper's clock forward and runs every task that falls due in that
		// time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The class of the next activity that the given one starts. */
	static String started(Activity activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	/** The next activity that the given one starts, waiting for the app's own threads. */
	static Intent awaitStarted(Activity activity) throws InterruptedException {
		// Up to 200 rounds, each moving the looper 1 s and sleeping 50 ms of real time, before the
		// test fails.
		for (int i = 0; i < 200; i++) {
			idle(1000);
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null) return next;
			Thread.sleep(50);
		}
		throw new AssertionError("no activity started");
	}

	/** Each list row's texts (name, description), as the list's adapter shows them. */
	static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A fresh row is built for each position, with no recycled view, so each row shows
			// only its own data.
			View row = list.getAdapter().getView(i, null, list);
			CharSequence description = ((TextView) row.findViewById(R.id.description)).getText();
			rows.add(((TextView) row.findViewById(R.id.menuItem)).getText()
					+ (description.length() > 0 ? " | " + description : ""));
		}
		return rows;
	}
}
