/*
 * Runs the live audio paths with the Device mic. Each test starts playback by plugging in a
 * headset and tapping imgMic, then waits until that owner's own AudioTrack receives SAMPLE bytes.
 * The tests cover the mic toggle and headset unplug, waveform drawing, the equaliser bars and
 * preset picker, and the floating mic widget service. Private fields such as myThread, track,
 * mVisualizer and mEqualizer are read by reflection, so renaming them breaks these tests. Real
 * threads run, so waits use latches and joins with 10-second limits that fail instead of hanging.
 */
package app.ear.mate.hearthemate.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Visualizer;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import app.ear.mate.hearthemate.service.MicWidgetService;

import com.ear.mate.hearthemate.R;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

public class PlaybackTest extends AppTest {

	@Test
	public void micPlaysIntoHeadsetTogglesAndPausesWhenUnplugged() throws Exception {
		ActivityController<MainActiv> controller = launcher().setup();
		MainActiv main = controller.get();
		ImageView imgMic = (ImageView) main.findViewById(R.id.imgMic);
		// With no headset plugged in, the tap only shows a toast and the icon stays stop_mic.
		imgMic.performClick();
		assertEquals("Please plugin headset", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.stop_mic, shadowOf(imgMic.getDrawable()).getCreatedFromResId());

		startPlayback(main);
		assertEquals(R.drawable.start_mic, shadowOf(imgMic.getDrawable()).getCreatedFromResId());
		imgMic.performClick();
		assertEquals(R.drawable.stop_mic, shadowOf(imgMic.getDrawable()).getCreatedFromResId());
		// The second tap is expected to pause the track rather than release it, and the third to
		// set it playing again.
		assertEquals(AudioTrack.PLAYSTATE_PAUSED, track(main).getPlayState());
		imgMic.performClick();
		assertEquals(R.drawable.start_mic, shadowOf(imgMic.getDrawable()).getCreatedFromResId());
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, track(main).getPlayState());

		// A headset-plug broadcast with state 0 means unplugged, and idle delivers it on the main
		// looper.
		main.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
		idle();
		assertEquals(R.drawable.stop_mic, shadowOf(imgMic.getDrawable()).getCreatedFromResId());
		assertEquals(AudioTrack.PLAYSTATE_PAUSED, track(main).getPlayState());

		// The thread is taken before destroy so the test can check afterwards that it ended.
		Thread thread = ReflectionHelpers.getField(main, "myThread");
		controller.destroy();
		thread.join(10000);
		assertFalse(thread.isAlive());
	}

	/**
	 * Native graphics mode makes drawing produce real pixels, so the bitmap can be probed.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void waveformOfPlayingTrackIsDrawn() throws Exception {
		MainActiv main = launch();
		startPlayback(main);
		Visualizer visualizer = ReflectionHelpers.getField(main, "mVisualizer");
		ShadowVisualizer shadow = shadowOf(visualizer);
		shadow.setSource(new ShadowVisualizer.VisualizerSource() {
			@Override
			public int getWaveForm(byte[] waveform) {
				Arrays.fill(waveform, (byte) 64); // a quarter of the way up from the bottom
				return Visualizer.SUCCESS;
			}
		});
		// Pushes the filled waveform through the visualizer's capture callback.
		shadow.triggerDataCapture();
		View view = main.findViewById(R.id.visulizer);
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// Under VisualizerViewMic's mapping, a flat 64 draws at height * (255 - 64) / 255 = height
		// * 191 / 255. That pixel is painted, while the one at a quarter height stays transparent.
		assertNotEquals(0, Color.alpha(bitmap.getPixel(view.getWidth() / 2, view.getHeight() * 191 / 255)));
		assertEquals(0, Color.alpha(bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 4)));
	}

	@Test
	public void equalizerBarsSetBandsAndPresetPickIsApplied() throws Exception {
		MainActiv main = launch();
		startPlayback(main);
		main.findViewById(R.id.imgEqualizer).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.rlEqualiser).getVisibility());
		// Labels come from Device's band edges: 30 and 120 Hz for the first band, and 7000 and
		// 20000 Hz, shown in kHz, for the fifth.
		assertEquals("30Hz-120Hz", ((TextView) main.findViewById(R.id.tv1)).getText().toString());
		assertEquals("7kHz-20kHz", ((TextView) main.findViewById(R.id.tv5)).getText().toString());

		((SeekBar) main.findViewById(R.id.sb60)).setProgress(100);
		((SeekBar) main.findViewById(R.id.sb14000)).setProgress(0);
		// Progress 100 is expected to set band 0 to the top of the level range (+1500), and
		// progress 0 to set band 4 to the bottom (-1500).
		Equalizer equalizer = ReflectionHelpers.getField(main, "mEqualizer");
		assertEquals(Device.LEVEL, equalizer.getBandLevel((short) 0));
		assertEquals(-Device.LEVEL, equalizer.getBandLevel((short) 4));

		main.findViewById(R.id.tvPresets).performClick();
		EqualiserPresets presets = open(main, EqualiserPresets.class);
		// Item 2 is "Rock". EqualiserPresets puts the name and index in its result and finishes.
		shadowOf((ListView) presets.findViewById(R.id.list)).performItemClick(2);
		assertTrue(presets.isFinishing());
		// The two activities were built separately, so the test hands the presets result to main
		// by hand.
		shadowOf(main).receiveResult(new Intent(main, EqualiserPresets.class), shadowOf(presets).getResultCode(),
				shadowOf(presets).getResultIntent());
		assertEquals(Device.PRESETS[2], ((TextView) main.findViewById(R.id.tvPresets)).getText().toString());
		assertEquals(2, equalizer.getCurrentPreset());

		main.findViewById(R.id.imgHide).performClick();
		assertEquals(View.GONE, main.findViewById(R.id.rlEqualiser).getVisibility());
	}

	@Test
	public void micWidgetAsksOverlayPermissionThenFloatsAndPlays() throws Exception {
		// The mic widget is marked as bought so the tap goes on to the overlay-permission request.
		prefs(MainActiv.PREFERENCE_MIC).edit().putString(MainActiv.MIC_PRO_KEY, "true").commit();
		MainActiv main = launch();
		startPlayback(main);
		Thread thread = ReflectionHelpers.getField(main, "myThread");
		// Besides asking for the permission, the tap is expected to end the playback thread, which
		// the join below checks.
		main.findViewById(R.id.flMicPro).performClick();
		Intent ask = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.getAction());
		thread.join(10000);
		assertFalse(thread.isAlive());
		// the widget let go of the mic: the toggle turns it off, then on again
		main.findViewById(R.id.imgMic).performClick();
		startPlayback(main);

		// Once overlay permission is granted, the result is expected to start MicWidgetService and
		// finish MainActiv.
		ShadowSettings.setCanDrawOverlays(true);
		shadowOf(main).receiveResult(ask, Activity.RESULT_OK, null);
		assertEquals(MicWidgetService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
		assertTrue(main.isFinishing());

		// The started service is only recorded, so the test creates one itself to drive its
		// overlay.
		ServiceController<MicWidgetService> controller = Robolectric.buildService(MicWidgetService.class).create();
		MicWidgetService service = controller.get();
		ShadowWindowManagerImpl windowManager = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
		// The widget is the last view added to the window manager.
		View widget = windowManager.getViews().get(windowManager.getViews().size() - 1);
		ImageView mic = (ImageView) widget.findViewById(R.id.imgWidgetMic);
		// The listener is registered before the tap so the first buffer written cannot be missed.
		CountDownLatch played = heard(service);
		headset(service);
		mic.performClick();
		assertTrue(played.await(10, TimeUnit.SECONDS));
		assertEquals(R.drawable.start_mic, shadowOf(mic.getDrawable()).getCreatedFromResId());
		mic.performClick();
		assertEquals(R.drawable.stop_mic, shadowOf(mic.getDrawable()).getCreatedFromResId());

		widget.findViewById(R.id.btnOpen).performClick();
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MainActiv.class.getName(), open.getComponent().getClassName());
		assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		// Destroying runs onDestroy, which must remove the overlay view.
		controller.destroy();
		assertFalse(windowManager.getViews().contains(widget));
	}

	/** Plugs a headset in and taps imgMic; returns once the mic's samples reach the headset. */
	private static void startPlayback(MainActiv main) throws InterruptedException {
		// The latch exists before the click, so data written right after playback starts is
		// counted.
		CountDownLatch played = heard(main);
		headset(main);
		main.findViewById(R.id.imgMic).performClick();
		assertTrue(played.await(10, TimeUnit.SECONDS));
	}

	/** Counts down once the owner's own track plays the mic's samples (earlier tests' threads play on). */
	private static CountDownLatch heard(final Object owner) {
		final CountDownLatch played = new CountDownLatch(1);
		ShadowAudioTrack.addAudioDataListener(new ShadowAudioTrack.OnAudioDataWrittenListener() {
			@Override
			public void onAudioDataWritten(AudioTrack track, byte[] data, android.media.AudioFormat format) {
				// The owner's track field is read at each write, so a track created after
				// registration still matches. A first byte equal to SAMPLE shows the data came
				// from the Device mic.
				if (track == ReflectionHelpers.getField(owner, "track") && data.length > 0 && data[0] == SAMPLE) {
					played.countDown();
				}
			}
		});
		return played;
	}

	/**
	 * Turns the wired-headset flag on for that context's AudioManager; MicWidgetService.micLogic
	 * checks this flag before it starts.
	 */
	private static void headset(Context context) {
		((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(true);
	}

	/**
	 * Reads MainActiv's private track field by reflection, to check its play state.
	 */
	private static AudioTrack track(MainActiv main) {
		return ReflectionHelpers.getField(main, "track");
	}
}
