/*
 * Robolectric tests that drive the Alternatives tab and the screens it opens: Sequences,
 * SequenceEdit, PoseList, VideoGuide and VoiceGuide. The helpers at the top work a row's
 * long-press menu and the name dialog. They also follow Sequences as it finishes and starts itself
 * again after each change to its list. Tests read and change the database directly through a
 * Package over a DatabaseHelper, so poses can be put into a sequence without going through the
 * screens. Every test starts from the package that SamplePackageTest installs.
 */
package com.melnetia.yogatrainer2;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.VideoView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.FileNotFoundException;
import java.util.Collections;

public class AlternativesTest extends SamplePackageTest {

	/** A long press on a row, then the context menu's item with the given title. */
	static void contextMenu(ListView list, int row, String title) {
		// Lays out the list's child rows; without it getChildAt(row) has no view to long-press.
		shadowOf(list).populateItems();
		list.getChildAt(row).performLongClick();
		AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Menu items are matched by their toString text, so the title must equal the shown text
		// exactly.
		for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++) {
			if (menu.getListView().getAdapter().getItem(i).toString().equals(title)) {
				shadowOf(menu).clickOnItem(i);
				// Runs the work the click queued on the main looper, such as a toast or a restart,
				// before the caller checks for it.
				idle(0);
				return;
			}
		}
		// A title missing from the menu fails the test and names that title.
		throw new AssertionError("no " + title);
	}

	/** Types a name into the open name dialog and saves it. */
	static void enterName(String name) {
		// Takes the latest AlertDialog to be the name dialog, so the caller must have just opened
		// it, through Add New or Rename.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.sequence_edit)).setText(name);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
	}

	/** The screen that a screen restarts itself as. */
	static Sequences restarted(Sequences sequences) {
		// Only a screen that finishes itself counts as restarted. The caller must go on with the
		// returned instance, because the old one is closing.
		assertTrue(sequences.isFinishing());
		return Robolectric.buildActivity(Sequences.class, shadowOf(sequences).getNextStartedActivity()).setup().get();
	}

	/** Add New in the options menu, a name typed in and saved: the screen lists it anew. */
	static Sequences addSequence(Sequences sequences, String name) {
		// Options item 1 is Add New. The save that follows makes Sequences restart, so the new
		// list is read from the returned screen.
		shadowOf(sequences).clickMenuItem(1);
		enterName(name);
		return restarted(sequences);
	}

	@Test
	public void alternativesOpenARandomPoseAndEachScreen() {
		Alternatives alternatives = Robolectric.buildActivity(Alternatives.class).setup().get();
		// Positions 0 to 3 of aList are the random pose, Sequences, VideoGuide and VoiceGuide. The
		// view argument is null because only the position is used.
		alternatives.aList.performItemClick(null, 0, 0);
		Intent random = shadowOf(alternatives).getNextStartedActivity();
		poseView pose = Robolectric.buildActivity(poseView.class, random).setup().get();
		// The random choice reaches poseView only as the pose's file name in the "pose" extra, and
		// the screen loads that file.
		assertEquals(random.getStringExtra("pose"), pose.currentPose.filename);
		// Any of the package's four poses is allowed, since the choice is random.
		assertTrue(asList("Mountain", "Tree", "Cobra", "Child").contains(pose.currentPose.englishName));

		alternatives.aList.performItemClick(null, 1, 1);
		assertEquals(Sequences.class.getName(), started(alternatives));
		alternatives.aList.performItemClick(null, 2, 2);
		assertEquals(VideoGuide.class.getName(), started(alternatives));
		alternatives.aList.performItemClick(null, 3, 3);
		assertEquals(VoiceGuide.class.getName(), started(alternatives));
		alternatives.cBox.performClick();
		assertEquals(MainActivity.class.getName(), started(alternatives));
	}

	@Test
	public void sequenceIsMadeRenamedPlayedAndDeleted() {
		Sequences sequences = Robolectric.buildActivity(Sequences.class).setup().get();
		// A new database has no sequences, so the empty view shows.
		assertEquals(View.VISIBLE, sequences.noResults.getVisibility());
		idle(500);
		assertNotNull(shadowOf(sequences).getOptionsMenu());

		sequences = addSequence(sequences, "Morning");
		assertEquals(asList("Morning"), rows(sequences.getListView()));
		sequences.getListView().performItemClick(null, 0, 0);
		assertEquals(SequenceEdit.class.getName(), started(sequences));

		// Rename uses the same name dialog as Add New and also restarts the screen.
		contextMenu(sequences.getListView(), 0, "Rename");
		enterName("Evening");
		sequences = restarted(sequences);
		assertEquals(asList("Evening"), rows(sequences.getListView()));

		// A fresh Package on the same database sees the renamed sequence. Poses added here go
		// straight to the database, with no screen involved.
		Package data = new Package(new DatabaseHelper(sequences));
		Course sequence = data.getSequences().get(0);
		sequence.addCPoseToSequence(data.getPoseByFileName("Tree.pose.xml"));
		sequence.addCPoseToSequence(data.getPoseByFileName("Child.pose.xml"));
		// With two poses in it, the sequence offers Play Sequence, which opens the first pose
		// added, Tree.
		contextMenu(sequences.getListView(), 0, "Play Sequence");
		Intent play = shadowOf(sequences).getNextStartedActivity();
		assertEquals("Tree", Robolectric.buildActivity(poseView.class, play).setup().get().currentPose.englishName);

		sequences = Robolectric.buildActivity(Sequences.class).setup().get();
		contextMenu(sequences.getListView(), 0, "Delete");
		// Delete confirms with a toast, then restarts the screen, which then lists nothing.
		assertEquals("Item has been deleted.", ShadowToast.getTextOfLatestToast());
		assertEquals(Collections.emptyList(), rows(restarted(sequences).getListView()));
	}

	@Test
	public void posesAreAddedToASequenceAndRemoved() {
		// The sequence is made in the database, and its _id reaches SequenceEdit as the course_id
		// extra.
		Course mine = new Package(new DatabaseHelper(RuntimeEnvironment.getApplication())).addSequence("Mine");
		SequenceEdit edit = Robolectric.buildActivity(SequenceEdit.class,
				new Intent(RuntimeEnvironment.getApplication(), SequenceEdit.class).putExtra("course_id", mine._id)).setup().get();
		assertEquals(View.VISIBLE, edit.noResults.getVisibility());
		// Options item 1 starts PoseList for a result.
		shadowOf(edit).clickMenuItem(1);
		ShadowActivity.IntentForResult poseList = shadowOf(edit).getNextStartedActivityForResult();
		PoseList poses = Robolectric.buildActivity(PoseList.class, poseList.intent).setup().get();
		// PoseList shows all four poses, in the package's order rather than alphabetically.
		assertEquals(asList("Cobra", "Child", "Mountain", "Tree"), rows(poses.getListView()));
		// Row 2 is Mountain; choosing it finishes PoseList.
		poses.getListView().performItemClick(null, 2, 2);
		assertTrue(poses.isFinishing());
		// The result comes back cancelled with no data, yet the test expects SequenceEdit to list
		// the pose chosen in PoseList.
		shadowOf(edit).receiveResult(poseList.intent, Activity.RESULT_CANCELED, null);
		// A row shows the pose's English name, with its Hindi name as the description.
		assertEquals(asList("Mountain | Tadasana"), rows(edit.getListView()));
		assertEquals(View.GONE, edit.noResults.getVisibility());

		contextMenu(edit.getListView(), 0, "REMOVE");
		// Removing the only pose names it in a toast and brings the empty view back.
		assertEquals("Mountain removed.", ShadowToast.getTextOfLatestToast());
		assertEquals(Collections.emptyList(), rows(edit.getListView()));
		assertEquals(View.VISIBLE, edit.noResults.getVisibility());
	}

	@Test
	public void videoGuideListsThePosesWithAVideoAndPlaysOne() {
		VideoGuide guide = Robolectric.buildActivity(VideoGuide.class).setup().get();
		// Only poses with a video are listed; Cobra has none.
		assertEquals(asList("Child", "Mountain", "Tree"), rows(guide.getListView()));
		guide.getListView().performItemClick(null, 2, 2);
		VideoPlayer player = Robolectric.buildActivity(VideoPlayer.class, shadowOf(guide).getNextStartedActivity()).setup().get();
		ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.videoview));
		// Row 2 is Tree. Its video is played from the installed package's Videos folder.
		assertEquals(LOCATION + "Package/Videos/tree.mp4", video.getVideoPath());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
	}

	@Test
	public void voiceGuideListsThePosesWithAClipAndTogglesIt() {
		ActivityController<VoiceGuide> controller = Robolectric.buildActivity(VoiceGuide.class).setup();
		VoiceGuide guide = controller.get();
		// Only poses with a voice clip are listed; Tree has none.
		assertEquals(asList("Cobra", "Child", "Mountain"), rows(guide.getListView()));
		guide.getListView().performItemClick(null, 0, 0);
		assertTrue(guide.mp.isPlaying());
		assertEquals(DataSource.toDataSource(LOCATION + "Package/Voice/cobra.mp3"), shadowOf(guide.mp).getDataSource());
		assertEquals("Now playing...", ShadowToast.getTextOfLatestToast());
		// A tap on another row while a clip plays stops playback instead of switching clips.
		guide.getListView().performItemClick(null, 1, 1);
		assertFalse(guide.mp.isPlaying());
		assertEquals("Stopping...", ShadowToast.getTextOfLatestToast());

		// Left while a clip plays, and opened again: a tap plays.
		guide.getListView().performItemClick(null, 0, 0);
		// Pauses, stops, restarts and resumes the screen, as leaving it and coming back does.
		controller.pause().stop().restart().resume();
		guide.getListView().performItemClick(null, 2, 2);
		assertTrue(guide.mp.isPlaying());
		// The second tap on the same row stops Mountain, so the next part begins with nothing
		// playing.
		guide.getListView().performItemClick(null, 2, 2);

		// A clip that can't be opened plays nothing and says nothing.
		ShadowMediaPlayer.addException(DataSource.toDataSource(LOCATION + "Package/Voice/child.mp3"), new FileNotFoundException());
		int toasts = ShadowToast.shownToastCount();
		guide.getListView().performItemClick(null, 1, 1);
		assertFalse(guide.mp.isPlaying());
		assertEquals(toasts, ShadowToast.shownToastCount());
	}

	@Test
	public void anEmptyNameIsKeptAndPlayNeedsTwoPoses() {
		// An empty name is typed and saved like any other name.
		Sequences sequences = addSequence(Robolectric.buildActivity(Sequences.class).setup().get(), "");
		assertEquals(asList(""), rows(sequences.getListView()));

		Package data = new Package(new DatabaseHelper(sequences));
		Course sequence = data.getSequences().get(0);
		// A new sequence holds no poses. Adding one through the Package raises the count to 1.
		assertEquals(0, sequence.getCposesSizeFast());
		sequence.addCPoseToSequence(data.getPoseByFileName("Tree.pose.xml"));
		assertEquals(1, sequence.getCposesSizeFast());
		// With one pose the long-press menu offers no Play.
		shadowOf(sequences.getListView()).populateItems();
		sequences.getListView().getChildAt(0).performLongClick();
		// The first menu item is Edit, which the test takes to mean Play is not offered.
		assertEquals("Edit", ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView().getAdapter().getItem(0).toString());
	}

	@Test
	public void coursesAreNeverRenamedOrDeleted() {
		Package data = new Package(new DatabaseHelper(RuntimeEnvironment.getApplication()));
		Course course = data.getCourseByFileName("Morning.course.xml");
		// Both calls are aimed at a course read from a file; the test expects neither to change
		// it.
		data.editSequence(course._id, "Renamed");
		data.deleteSequence(course._id);
		// The name is kept exactly as the course file gives it, trailing space included.
		assertEquals("Morning Flow ", data.getCourseByID(course._id).name);
		// A sequence is found by its id once the courses are loaded, too.
		Course mine = data.addSequence("Mine");
		// Loading the courses must not hide sequences from a lookup by id.
		data.getCourses();
		assertEquals("Mine", data.getCourseByID(mine._id).name);
	}
}
