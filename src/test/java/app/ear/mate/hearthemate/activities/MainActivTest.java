/*
 * Checks MainActiv's launch-time behavior and its simple buttons. The rate-dialog tests count
 * launches through launch() and record when the dialog appears. They also check how its checkbox
 * and buttons change the counters in "MyPrefs", and whether the store page opens. The other tests
 * move the volume bar, follow the rate and share intents, and read the premium options list.
 */
package app.ear.mate.hearthemate.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;

import app.ear.mate.hearthemate.service.MicWidgetService;

import com.ear.mate.hearthemate.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class MainActivTest extends AppTest {
	private static final String STORE_PAGE = "market://details?id=com.ear.mate.hearthemate";

	@Test
	public void rateDialogOnThirdLaunchAndTickedNoThanksKeepsItAway() {
		MainActiv first = launch();
		// The first launch is expected to stop MicWidgetService.
		assertEquals(MicWidgetService.class.getName(),
				shadowOf(first).getNextStoppedService().getComponent().getClassName());
		launch();
		// Two launches in, still no dialog has been shown.
		assertEquals(0, ShadowDialog.getShownDialogs().size());
		MainActiv main = launch();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		((CheckBox) dialog.findViewById(R.id.cb)).setChecked(true);
		// A ticked checkbox plus the negative button closes the dialog without starting any
		// activity.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(null, shadowOf(main).getNextStartedActivity());
		// Launches 4 to 16 bring the count to 16, which must match CounterNewPref, and the
		// shown-dialog count stays at one.
		for (int i = 4; i <= 16; i++) {
			launch();
		}
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		assertEquals(16, prefs("MyPrefs").getInt("CounterNewPref", 0));
	}

	@Test
	public void rateDialogAgainOnFifteenthLaunchAndOkOpensStore() {
		for (int i = 1; i <= 3; i++) {
			launch();
		}
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// The dialog was dismissed unticked, so launches 4 to 14 add none and launch 15 brings the
		// second. At that point CounterPref reads 0.
		for (int i = 4; i <= 14; i++) {
			launch();
		}
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		MainActiv main = launch();
		assertEquals(2, ShadowDialog.getShownDialogs().size());
		assertEquals(0, prefs("MyPrefs").getInt("CounterPref", -1));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((CheckBox) dialog.findViewById(R.id.cb)).setChecked(true);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(STORE_PAGE, shadowOf(main).getNextStartedActivity().getDataString());
		// Ticking and pressing OK stores 1 in CounterCBPref and opens the store page.
		assertEquals(1, prefs("MyPrefs").getInt("CounterCBPref", 0));
	}

	@Test
	public void volumeBarSetsMusicVolume() {
		MainActiv main = launch();
		((SeekBar) main.findViewById(R.id.seekbarVolume)).setProgress(3);
		AudioManager audioManager = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
		// Progress 3 on the bar is expected to map straight to music stream volume 3.
		assertEquals(3, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void rateOpensStoreOrWebPage() {
		MainActiv main = launch();
		main.findViewById(R.id.imgRate).performClick();
		assertEquals(STORE_PAGE, shadowOf(main).getNextStartedActivity().getDataString());
		// no store app: only a browser takes the page
		String webPage = "http://play.google.com/store/apps/details?id=com.ear.mate.hearthemate";
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		shadowOf(main.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_VIEW, Uri.parse(webPage)), browser);
		// With activity checks on, a start that no activity resolves fails. The store intent then
		// fails, and the web page, resolved to the fake browser, is started instead.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		main.findViewById(R.id.imgRate).performClick();
		assertEquals(webPage, shadowOf(main).getNextStartedActivity().getDataString());
	}

	@Test
	public void shareOpensChooser() {
		MainActiv main = launch();
		main.findViewById(R.id.imgShare).performClick();
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the actual share intent under EXTRA_INTENT.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Download Ear Deep ", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void premiumOptionsTellBoughtFromNotBought() {
		prefs(MainActiv.PREFERENCE_AD).edit().putString(MainActiv.AD_KEY, "true").commit();
		MainActiv main = launch();
		main.findViewById(R.id.imgPrem).performClick();
		ListView list = (ListView) open(main, Option.class).findViewById(R.id.list);
		assertEquals("No ads: bought", list.getItemAtPosition(0));
		assertEquals("Recording: not bought", list.getItemAtPosition(1));
	}
}
