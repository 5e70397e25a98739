// Stand-in for what a phone gives the app and Robolectric does not: the device's equalizer and
// visualizer (shadows named in robolectric.properties), a microphone that paces its reads like a
// real one, and the store app's billing service (StoreBillingService, in stubs/) bound for its intent.
package app.ear.mate.hearthemate.activities;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Visualizer;

import com.android.vending.billing.StoreBillingService;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Optional;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEqualizer;
import org.robolectric.shadows.ShadowVisualizer;

public class Device {
	/**
	 * Highest band level in millibels; the level range reported is -1500 to 1500.
	 */
	static final short LEVEL = 1500;
	static final String[] PRESETS = {"Normal", "Classical", "Rock"};
	/**
	 * Six edges give five bands, and band i spans edges i and i + 1. For example, band 0 is 30 to
	 * 120 Hz and band 4 is 7000 to 20000 Hz.
	 */
	static final int[] BAND_EDGES_HZ = {30, 120, 460, 1800, 7000, 20000};

	/** Binds the store's billing service (unpaid) and makes the microphone hear the given sample. */
	static void install(final byte sample) {
		// Uses the same action and package that IabHelper binds, so its bindService finds the
		// StoreBillingService registered here.
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", "InAppBillingService"), new StoreBillingService());
		StoreBillingService.setPaying(false);
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean isBlocking) {
				try {
					// The 20 ms sleep keeps reader loops from spinning flat out. An interrupt is
					// restored rather than lost.
					Thread.sleep(20);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				Arrays.fill(data, offset, offset + size, sample);
				// Always reports the full requested size, so every read fills its buffer
				// completely with the sample.
				return size;
			}
		});
	}

	@Implements(Equalizer.class)
	public static class DeviceEqualizer extends ShadowEqualizer {
		@Override
		protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
			// duplicate reads the key without moving the caller's buffer position. The first int
			// is the parameter id and, if present, the second is a band or preset index.
			ByteBuffer key = parameter.duplicate().order(ByteOrder.nativeOrder());
			int index = key.limit() > 4 ? key.getInt(4) : 0;
			switch (key.getInt(0)) {
				case 1: // level range, millibel
					return value(AudioEffect.concatArrays(AudioEffect.shortToByteArray((short) -LEVEL),
							AudioEffect.shortToByteArray(LEVEL)));
				case 2: // band level, millibel: flat
					return value(AudioEffect.shortToByteArray((short) 0));
				case 4: // band frequency range, milliHz
					// Example: band 4 returns 7,000,000 and 20,000,000 milliHz.
					return value(AudioEffect.concatArrays(AudioEffect.intToByteArray(BAND_EDGES_HZ[index] * 1000),
							AudioEffect.intToByteArray(BAND_EDGES_HZ[index + 1] * 1000)));
				case 7: // number of presets
					return value(AudioEffect.shortToByteArray((short) PRESETS.length));
				case 8: // preset name
					// A trailing NUL ends the name, as a C string would.
					return value((PRESETS[index] + "\0").getBytes());
				default:
					// Any other parameter gets Robolectric's default answer.
					return super.getDefaultParameter(parameter);
			}
		}

		private static Optional<ByteBuffer> value(byte[] bytes) {
			return Optional.of(ByteBuffer.wrap(bytes));
		}
	}

	@Implements(Visualizer.class)
	public static class DeviceVisualizer extends ShadowVisualizer {
		@Implementation
		protected static int[] getCaptureSizeRange() {
			return new int[] {128, 1024};
		}
	}
}
