/*
 * Floats a small overlay window with a mic toggle that sends microphone input straight to a
 * playback track, plus a button that opens MainActiv. The overlay is added in onCreate and removed
 * in onDestroy. The toggle starts a reader thread only when a wired or Bluetooth A2DP headset is
 * on. isRunning is the flag shared by that thread's loop and stopMic. Recorder, track and thread
 * are created together on start and released together on stop.
 */
package app.ear.mate.hearthemate.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import app.ear.mate.hearthemate.activities.MainActiv;

import com.ear.mate.hearthemate.R;

public class MicWidgetService extends Service {
	private static final int SAMPLERATE = 8000;

	private WindowManager mWindowManager;
	private View mWidgetView;
	private ImageView imgWidgetMic;
	private AudioManager audioManager;
	private AudioRecord recorder;
	private AudioTrack track;
	/**
	 * Volatile because the main thread clears it while the reader thread reads it.
	 */
	private volatile boolean isRunning = false;
	private Thread myThread;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		mWidgetView = LayoutInflater.from(this).inflate(R.layout.mic_widget, null);
		// The window type depends on API level: TYPE_APPLICATION_OVERLAY on Android O and later,
		// TYPE_PHONE before. FLAG_NOT_FOCUSABLE leaves key input with whatever is behind the
		// widget.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
						: WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.TOP | Gravity.LEFT;
		mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		mWindowManager.addView(mWidgetView, params);

		imgWidgetMic = (ImageView) mWidgetView.findViewById(R.id.imgWidgetMic);
		imgWidgetMic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				micLogic();
			}
		});
		mWidgetView.findViewById(R.id.btnOpen).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i = new Intent(MicWidgetService.this, MainActiv.class);
				// An activity started from a service context needs FLAG_ACTIVITY_NEW_TASK.
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
			}
		});
	}

	void micLogic() {
		if (isRunning) {
			stopMic();
		} else if (audioManager.isWiredHeadsetOn() || audioManager.isBluetoothA2dpOn()) {
			int minBufferSize = AudioRecord.getMinBufferSize(SAMPLERATE, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT);
			recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLERATE, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT, minBufferSize);
			// The track uses the recorder's rate, format and buffer size, so bytes read can be
			// written to it unchanged.
			track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLERATE, AudioFormat.CHANNEL_OUT_MONO,
					AudioFormat.ENCODING_PCM_16BIT, minBufferSize, AudioTrack.MODE_STREAM);
			recorder.startRecording();
			track.play();
			isRunning = true;
			imgWidgetMic.setImageResource(R.drawable.start_mic);
			final byte[] buffer = new byte[minBufferSize];
			myThread = new Thread(new Runnable() {
				@Override
				public void run() {
					// Pass microphone input straight through to the output track
					while (isRunning) {
						int read = recorder.read(buffer, 0, buffer.length);
						if (read > 0) {
							track.write(buffer, 0, read);
						}
					}
				}
			});
			myThread.start();
		} else {
			Toast.makeText(this, "Please plugin headset", Toast.LENGTH_SHORT).show();
		}
	}

	private void stopMic() {
		isRunning = false;
		try {
			// The join ensures the loop is no longer reading or writing when recorder and track
			// are stopped and released.
			myThread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		recorder.stop();
		recorder.release();
		track.stop();
		track.release();
		imgWidgetMic.setImageResource(R.drawable.stop_mic);
	}

	@Override
	public void onDestroy() {
		// Frees the mic and track first if they are running, then takes the overlay off the
		// screen.
		if (isRunning) {
			stopMic();
		}
		mWindowManager.removeView(mWidgetView);
		super.onDestroy();
	}
}
