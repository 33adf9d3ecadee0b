/*
 * Tests the search box, search key and options menu found on each tab screen, and how search
 * matches. It also covers the Resources links, the Settings screen and what its preferences change
 * on the pose screen. TAB_SCREENS lists the screens that share the search bar and menu. The search
 * helper opens searchResults straight from a query extra and returns its rows.
 */
package com.melnetia.yogatrainer2;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

public class SearchSettingsTest extends SamplePackageTest {
	/**
	 * The order must match the faqs array in optionsMenuOpensSettingsAndTheFaq, which is read by
	 * the same index.
	 */
	static final Class<?>[] TAB_SCREENS = {MainActivity.class, Alternatives.class, Resources.class,
			searchResults.class, VideoGuide.class, VoiceGuide.class};

	@SuppressWarnings("unchecked")
	static Activity open(Class<?> screen) {
		// The cast only fits buildActivity's generic type; every entry is an Activity.
		return Robolectric.buildActivity((Class<Activity>) screen).setup().get();
	}

	static List<String> search(String query) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), searchResults.class).putExtra("searchQuery", query);
		return rows(Robolectric.buildActivity(searchResults.class, intent).setup().get().getListView());
	}

	@Test
	public void searchFromEachTabScreenFindsPosesAndOpensOne() {
		for (Class<?> screen : TAB_SCREENS) {
			Activity activity = open(screen);
			((EditText) activity.findViewById(R.id.searchbox)).setText("TrE");
			((Button) activity.findViewById(R.id.searchbutton)).performClick();
			Intent search = shadowOf(activity).getNextStartedActivity();
			// The query is passed on unchanged, mixed case included, yet it still finds Tree.
			assertEquals(screen.getName(), "TrE", search.getStringExtra("searchQuery"));
			searchResults results = Robolectric.buildActivity(searchResults.class, search).setup().get();
			assertEquals(asList("Tree"), rows(results.getListView()));
			results.getListView().performItemClick(null, 0, 0);
			assertEquals("Tree.pose.xml", shadowOf(results).getNextStartedActivity().getStringExtra("pose"));
			// The search key opens the search screen; on that screen it only focuses the box.
			if (screen == searchResults.class) continue;
			activity.onKeyDown(KeyEvent.KEYCODE_SEARCH, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH));
			assertEquals(searchResults.class.getName(), started(activity));
		}
		// An empty query matches every pose, in the package's order.
		assertEquals(asList("Cobra", "Child", "Mountain", "Tree"), search(""));
	}

	@Test
	public void searchMatchesHindiNamesAndTakesWildcardsLiterally() {
		// BALA finds Child through its Hindi name, with case ignored.
		assertEquals(asList("Child"), search("BALA"));
		assertEquals(asList("Tree"), search("tre"));
		// An underscore or a percent sign is matched as that character, not as a wildcard, so
		// nothing matches.
		assertEquals(Collections.emptyList(), search("t_e"));
		assertEquals(Collections.emptyList(), search("%"));
		// A quote in the query gives an empty result instead of an error.
		assertEquals(Collections.emptyList(), search("cat's"));
		assertEquals(Collections.emptyList(), search("headstand"));
	}

	@Test
	public void resourcesOpenTheirPages() {
		Resources resources = Robolectric.buildActivity(Resources.class).setup().get();
		assertEquals(asList("Yoga News", "Yoga eBooks"), rows(resources.getListView()));
		// Each row starts an ACTION_VIEW for its page; the second row opens a podcasts page.
		resources.rList.performItemClick(null, 0, 0);
		Intent news = shadowOf(resources).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, news.getAction());
		assertEquals("http://www.yogaapp.example/datacall/yogatrainer/news/", news.getDataString());
		resources.rList.performItemClick(null, 1, 1);
		assertEquals("http://www.yogaapp.example/datacall/yogatrainer/podcasts/", shadowOf(resources).getNextStartedActivity().getDataString());
		// The course and alternatives boxes switch to their tab screens.
		resources.cBox.performClick();
		assertEquals(MainActivity.class.getName(), started(resources));
		resources.aBox.performClick();
		assertEquals(Alternatives.class.getName(), started(resources));
	}

	@Test
	public void optionsMenuOpensSettingsAndTheFaq() {
		// One FAQ address for each entry of TAB_SCREENS, in the same order; not every screen uses
		// the same host.
		String[] faqs = {"http://www.studio.example/datacall/android/yogatrainer/faq/",
				"http://www.yogaapp.example/datacall/android/yogatrainer/faq/",
				"http://www.yogaapp.example/datacall/android/yogatrainer/faq/",
				"http://www.yogaapp.example/datacall/android/yogatrainer/faq/",
				"http://www.faq-host.example/datacall/android/yogatrainer/faq/",
				"http://www.yoga-app.example/datacall/android/yogatrainer/faq/"};
		for (int i = 0; i < TAB_SCREENS.length; i++) {
			Activity activity = open(TAB_SCREENS[i]);
			// Options item 1 opens Settings and item 2 the FAQ; clickMenuItem returns true only
			// when the screen handles the item.
			assertTrue(shadowOf(activity).clickMenuItem(1));
			assertEquals(Settings.class.getName(), started(activity));
			assertTrue(shadowOf(activity).clickMenuItem(2));
			assertEquals(faqs[i], shadowOf(activity).getNextStartedActivity().getDataString());
		}
	}

	@Test
	public void settingsAreKeptAndReadByThePoseScreen() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(main).clickMenuItem(1);
		Settings settings = Robolectric.buildActivity(Settings.class, shadowOf(main).getNextStartedActivity()).setup().get();
		((ListPreference) settings.findPreference("timeInBetween")).setValue("5000");
		((CheckBoxPreference) settings.findPreference("voiceAlert")).setChecked(false);

		poseView pose = PoseTest.open(PoseTest.fromCourseList(1, 1));
		// With voiceAlert off, no sound plays when the pose opens.
		assertFalse(pose.soundPlayer.isPlaying());
		idle(15000);
		long end = System.currentTimeMillis();
		assertNull(shadowOf(pose).getNextStartedActivity());
		assertNotNull(awaitStarted(pose));
		// With 5000 ms between poses, nothing starts right after the timer ends, and the next pose
		// comes only after at least 3 s of real time.
		assertTrue(System.currentTimeMillis() - end >= 3000);

		((CheckBoxPreference) settings.findPreference("poseTimer")).setChecked(false);
		poseView untimed = PoseTest.open(PoseTest.fromCourseList(1, 1));
		idle(20000);
		assertEquals(View.INVISIBLE, untimed.pause.getVisibility());
		assertEquals("", PoseTest.timer(untimed));
	}

	@Test
	public void shareMailsTheAppsTextAndTheTrialMayUpgrade() {
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		// A category itself never reports enabled: its preference follows it.
		assertFalse(settings.upgrade.getPreference(0).isEnabled());
		ListView list = settings.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// The share preference is found among the list's items by identity, and its row is
			// clicked.
			if (list.getAdapter().getItem(i) == settings.shareWithFriend) list.performItemClick(null, i, i);
		}
		Intent mail = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("Greetings from Yoga Trainer!", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// The mail's text is exactly the Settings screen's mail field.
		assertEquals(settings.mail, mail.getStringExtra(Intent.EXTRA_TEXT));

		splashScreen.isFullVersion = false;
		// In the trial, the first preference under upgrade is enabled.
		assertTrue(Robolectric.buildActivity(Settings.class).setup().get().upgrade.getPreference(0).isEnabled());
	}
}
