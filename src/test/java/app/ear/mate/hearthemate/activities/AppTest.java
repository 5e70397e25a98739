/*
 * Every test gets a fresh device setup before it runs, so each one starts with an unpaid store and
 * a mic that yields SAMPLE. launch builds MainActiv from a launcher intent and runs it through its
 * full setup. open follows the next activity an activity asked to start into a real instance. idle
 * runs the main looper's pending tasks, and prefs reads the test application's preference files.
 */
package app.ear.mate.hearthemate.activities;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** What the tests share: the device set up, the app launched as the launcher does, the main looper run. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * The Device mic fills every read with this byte, so tests can recognise mic data when it
	 * reaches a track.
	 */
	static final byte SAMPLE = 42;

	@Before
	public void device() {
		Device.install(SAMPLE);
	}

	static MainActiv launch() {
		return launcher().setup().get();
	}

	static ActivityController<MainActiv> launcher() {
		return Robolectric.buildActivity(MainActiv.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
	}

	/** Starts the activity that the given one asked for, with the intent it gave. */
	static <T extends AppCompatActivity> T open(AppCompatActivity from, Class<T> type) {
		// Takes and removes the most recent start request made by from. The result is null if from
		// started nothing.
		Intent intent = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Runs main-looper tasks that are already queued, such as posted callbacks and delivered
	 * broadcasts.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}
}
