package com.melnetia.yogatrainer2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

public class SplashTest extends SamplePackageTest {

	@Test
	public void laterStartBuildsDatabaseThenOpensCourses() throws Exception {
		splashScreen splash = Robolectric.buildActivity(splashScreen.class).setup().get();
		Intent next = awaitStarted(splash);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		assertEquals(Arrays.asList("Evening Rest", "Morning Flow  | Gentle start"), rows(main.getListView()));
	}
}
