/*
 * Tests of the pose screen poseView, and of the course list in MainActivity that opens it, on the
 * sample package. fromCourseList takes the intent a course tap gives and points it at a chosen
 * pose of that course by cpose_id, so any pose can be opened. The countdown follows the main
 * looper's clock, which idle moves forward. The wait between poses runs on the app's own threads,
 * so those tests use awaitStarted and real sleeps.
 */
package com.melnetia.yogatrainer2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class PoseTest extends SamplePackageTest {

	/** The intent that the course list gives for a pose of a course: Morning Flow is row 1. */
	static Intent fromCourseList(int row, int poseIndex) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.getListView().performItemClick(null, row, row);
		Intent intent = shadowOf(main).getNextStartedActivity();
		// Assumes the list rows follow the order of getCourses.
		Course course = main.dataPackage.getCourses().get(row);
		// Sets cpose_id to the pose at poseIndex, replacing any cpose_id the tap gave.
		return intent.putExtra("cpose_id", course.getCPoses().get(poseIndex)._id);
	}

	static poseView open(Intent intent) {
		return Robolectric.buildActivity(poseView.class, intent).setup().get();
	}

	static String timer(poseView pose) {
		return pose.countdown.getText().toString();
	}

	@Test
	public void courseTapOpensItsFirstPose() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.getListView().performItemClick(null, 1, 1);
		poseView pose = open(shadowOf(main).getNextStartedActivity());
		assertEquals("Mountain", ((TextView) pose.findViewById(R.id.pose_name)).getText().toString());
		assertEquals("Tadasana", ((TextView) pose.findViewById(R.id.pose_name_hindi)).getText().toString());
		assertNotNull(((ImageView) pose.findViewById(R.id.pose_picture)).getDrawable());
		// 20 s in the course: the first tick comes after the first frame, and the display rounds down.
		assertEquals("00:19", timer(pose));
		// The pose sound starts as the screen opens.
		assertTrue(pose.soundPlayer.isPlaying());

		pose.close.performClick();
		// Close goes back to MainActivity and finishes the pose screen.
		assertEquals(MainActivity.class.getName(), started(pose));
		assertTrue(pose.isFinishing());
	}

	@Test
	public void boxesSwitchScreensAndTheTrialOffersTheUpgrade() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// In the full version the upgrade button is gone.
		assertEquals(View.GONE, main.findViewById(R.id.upgrade).getVisibility());
		main.aBox.performClick();
		assertEquals(Alternatives.class.getName(), started(main));
		main.rBox.performClick();
		assertEquals(Resources.class.getName(), started(main));

		// isFullVersion is static; SamplePackageTest's @After sets it back to true for later
		// tests.
		splashScreen.isFullVersion = false;
		MainActivity trial = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(View.VISIBLE, trial.upgrade.getVisibility());
		trial.upgrade.performClick();
		// Upgrade starts a store search for the app's package name.
		assertEquals("market://search?q=pname:com.melnetia.yogatrainer", shadowOf(trial).getNextStartedActivity().getDataString());
	}

	@Test
	public void timerCountsPausesAndAdvancesToTheNextPose() throws Exception {
		// The time in between is stored as a string of milliseconds, 1000 here.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("timeInBetween", "1000").commit();
		ActivityController<poseView> controller = Robolectric.buildActivity(poseView.class, fromCourseList(1, 0)).setup();
		poseView pose = controller.get();
		idle(5000);
		// 20 s pose: 00:19 shows after the first frame, and 5 s later 00:14.
		assertEquals("00:14", timer(pose));
		pose.pause.performClick();
		idle(5000);
		// While paused, 5 s of looper time leaves the countdown where it was.
		assertEquals("00:14", timer(pose));
		pose.pause.performClick();
		idle(1000);
		// After unpausing, one more second takes it from 00:14 to 00:13.
		assertEquals("00:13", timer(pose));

		// The rest of the pose's 20 s: the last tick shows under a second left.
		idle(14000);
		assertEquals("00:00", timer(pose));
		// At the end the end chime plays and the screen dims to a brightness of 0.15.
		assertTrue(pose.endChime.isPlaying());
		assertEquals(0.15f, pose.getWindow().getAttributes().screenBrightness, 0);
		// Left in the time in between: no pose opens over what the user went to, until they come back.
		controller.pause();
		// 1.5 s of real time is longer than the 1 s in between, so nothing may start while the
		// screen is paused.
		Thread.sleep(1500);
		assertNull(shadowOf(pose).getNextStartedActivity());
		controller.resume();
		Intent next = awaitStarted(pose);
		// The next pose is the course's second one, and "start" tells it to begin timing at once.
		assertEquals(pose.currentCourse.getCPoses().get(1)._id, next.getIntExtra("cpose_id", -1));
		assertTrue(next.getBooleanExtra("start", false));
		assertTrue(pose.isFinishing());
	}

	@Test
	public void infoShowsEachStep() {
		poseView pose = open(fromCourseList(1, 0));
		pose.info.performClick();
		InfoActivity info = Robolectric.buildActivity(InfoActivity.class, shadowOf(pose).getNextStartedActivity()).setup().get();
		// The info screen's content is a ScrollView holding a LinearLayout with the name, then
		// each step's heading, photo and text.
		ScrollView scroll = (ScrollView) ((android.view.ViewGroup) info.findViewById(android.R.id.content)).getChildAt(0);
		LinearLayout steps = (LinearLayout) scroll.getChildAt(0);
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < steps.getChildCount(); i++) {
			View v = steps.getChildAt(i);
			// Any child that is not a TextView is recorded as "[photo]". Step 1 has a photo and
			// step 2 has none.
			shown.add(v instanceof TextView ? ((TextView) v).getText().toString() : "[photo]");
		}
		assertEquals(java.util.Arrays.asList("Mountain", "Step 1", "[photo]",
				"Stand with your feet together and your arms by your sides.", "Step 2",
				"Breathe in and stretch up through the crown of your head."), shown);
	}

	@Test
	public void videoAndVoiceButtons() {
		poseView pose = open(fromCourseList(1, 0));
		pose.playVideo.performClick();
		VideoPlayer player = Robolectric.buildActivity(VideoPlayer.class, shadowOf(pose).getNextStartedActivity()).setup().get();
		ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.videoview));
		// Mountain's video is played from the package's Videos folder and is started at once.
		assertEquals(LOCATION + "Package/Videos/mountain.mp4", video.getVideoPath());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

		pose.playVoice.performClick();
		assertTrue(pose.voicePlayer.isPlaying());
		// The voice button's icon shows the state: voice_pause while the clip plays, voice while
		// it does not.
		assertEquals(R.drawable.voice_pause, shadowOf(pose.playVoice.getDrawable()).getCreatedFromResId());
		pose.playVoice.performClick();
		assertFalse(pose.voicePlayer.isPlaying());
		assertEquals(R.drawable.voice, shadowOf(pose.playVoice.getDrawable()).getCreatedFromResId());

		// A clip that can't be opened plays nothing, and the button says so.
		ShadowMediaPlayer.addException(DataSource.toDataSource(LOCATION + "Package/Voice/mountain.mp3"), new FileNotFoundException());
		pose.playVoice.performClick();
		assertFalse(pose.voicePlayer.isPlaying());
		assertEquals(R.drawable.voice, shadowOf(pose.playVoice.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void soundAndVoicePlayAgainAfterLeavingWhileTheyPlay() {
		ActivityController<poseView> controller = Robolectric.buildActivity(poseView.class, fromCourseList(1, 0)).setup();
		poseView pose = controller.get();
		pose.playVoice.performClick();
		// Leaving stops the voice clip and resets its icon, while the pose sound plays again on
		// return.
		controller.pause().stop().restart().resume();
		assertTrue(pose.soundPlayer.isPlaying());
		assertFalse(pose.voicePlayer.isPlaying());
		assertEquals(R.drawable.voice, shadowOf(pose.playVoice.getDrawable()).getCreatedFromResId());
		pose.playVoice.performClick();
		assertTrue(pose.voicePlayer.isPlaying());
	}

	@Test
	public void timerShowsMinutesAndSeconds() {
		poseView pose = open(fromCourseList(0, 1));
		// A 90 s pose shows minutes and seconds, zero-padded: 01:29 after the first tick.
		assertEquals("01:29", timer(pose));
		idle(1000);
		assertEquals("01:28", timer(pose));
	}

	@Test
	public void buttonsHiddenAtTheEndsAndForMissingMedia() {
		// Index 2 is Morning Flow's last pose: next is hidden, and this pose has no video.
		poseView last = open(fromCourseList(1, 2));
		assertEquals(View.VISIBLE, last.previous.getVisibility());
		assertEquals(View.INVISIBLE, last.next.getVisibility());
		assertEquals(View.INVISIBLE, last.playVideo.getVisibility());
		last.previous.performClick();
		// Previous opens the pose before it, index 1, by its cpose_id.
		assertEquals(last.currentCourse.getCPoses().get(1)._id, shadowOf(last).getNextStartedActivity().getIntExtra("cpose_id", -1));

		// A pose opened by file name alone belongs to no course, so both arrows hide. Tree has a
		// video but no voice clip.
		poseView single = open(new Intent(RuntimeEnvironment.getApplication(), poseView.class).putExtra("pose", "Tree.pose.xml"));
		assertEquals(View.INVISIBLE, single.previous.getVisibility());
		assertEquals(View.INVISIBLE, single.next.getVisibility());
		assertEquals(View.INVISIBLE, single.playVoice.getVisibility());
		assertEquals(View.VISIBLE, single.playVideo.getVisibility());
	}

	@Test
	public void timeLeftIsKeptAcrossLeavingTheScreen() {
		ActivityController<poseView> controller = Robolectric.buildActivity(poseView.class, fromCourseList(1, 0)).setup();
		idle(5000);
		assertEquals("00:14", timer(controller.get()));
		// recreate destroys the screen and builds it anew; the time left, 00:14, carries over.
		controller.recreate();
		assertEquals("00:14", timer(controller.get()));
	}

	@Test
	public void shakeOverTheThresholdOpensARandomPose() {
		// shakeRandom turns on the shake listener. The accelerometer is added before the screen
		// opens, so the screen can register for it.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("shakeRandom", true).commit();
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		poseView pose = open(fromCourseList(1, 0));

		// Readings are in m/s²: 13 is about 1.33 g, 9.81 is 1 g and 20 is about 2 g.
		float[][] readings = {{13f, 0, 0}, {0, 0, 9.81f}, {20f, 0, 0}};
		for (float[] reading : readings) {
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(reading).build());
		}
		// 1.33 g and back is no shake; 2 g is one, opening a pose once the force drops again.
		assertNull(shadowOf(pose).getNextStartedActivity());
		// Sending the 1 g reading again is the drop after the 2 g peak, and that starts a random
		// pose that the package knows, with "start" set.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(readings[1]).build());
		Intent random = shadowOf(pose).getNextStartedActivity();
		assertNotNull(pose.dataPackage.getPoseByFileName(random.getStringExtra("pose")));
		assertTrue(random.getBooleanExtra("start", false));
	}
}
