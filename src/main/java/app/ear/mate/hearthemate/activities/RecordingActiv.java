/*
 * Records the microphone to a WAV file in the app's private "recordings" directory, started and
 * stopped by one button. startRecording reserves a blank 44-byte header. A background thread then
 * appends raw 16-bit mono PCM at 8000 Hz while isRecording is true. stopRecording clears the flag,
 * waits for that thread and releases the recorder. Only then does it write the real header, whose
 * sizes depend on how many bytes were appended. onDestroy finishes an open recording the same way.
 */
package app.ear.mate.hearthemate.activities;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ear.mate.hearthemate.R;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class RecordingActiv extends AppCompatActivity {
	private static final String TAG = "RecordingActiv";
	private static final int SAMPLERATE = 8000;
	private static final int WAV_HEADER_SIZE = 44;

	private AudioRecord recorder;
	private RandomAccessFile out;
	private File file;
	private Thread myThread;
	/**
	 * Volatile, so the writer thread sees the button thread's false and leaves its loop.
	 */
	private volatile boolean isRecording = false;

	Button btnRecord;
	TextView tvFile;

	/**
	 * TheRecordings calls this too, so both activities use the same directory. mkdirs simply
	 * returns false when the directory already exists.
	 */
	static File recordingsDir(Context context) {
		File dir = new File(context.getFilesDir(), "recordings");
		dir.mkdirs();
		return dir;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recording_activ);
		btnRecord = (Button) findViewById(R.id.btnRecord);
		tvFile = (TextView) findViewById(R.id.tvFile);
		btnRecord.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					if (isRecording) {
						stopRecording();
					} else {
						startRecording();
					}
				} catch (IOException e) {
					Log.e(TAG, e.toString());
				}
			}
		});
	}

	private void startRecording() throws IOException {
		int minBufferSize = AudioRecord.getMinBufferSize(SAMPLERATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		file = new File(recordingsDir(this), "Recording_" + System.currentTimeMillis() + ".wav");
		out = new RandomAccessFile(file, "rw");
		// Zero bytes hold the header's place and stopRecording overwrites them after seek(0).
		// Audio data therefore always starts at offset 44.
		out.write(new byte[WAV_HEADER_SIZE]);
		recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLERATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, minBufferSize);
		recorder.startRecording();
		isRecording = true;
		btnRecord.setText("Stop");
		// The buffer has the recorder's minimum size, so each read returns at most one buffer.
		// Only the bytes actually read are appended.
		final byte[] buffer = new byte[minBufferSize];
		myThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					while (isRecording) {
						int read = recorder.read(buffer, 0, buffer.length);
						if (read > 0) {
							out.write(buffer, 0, read);
						}
					}
				} catch (IOException e) {
					Log.e(TAG, e.toString());
				}
			}
		});
		myThread.start();
	}

	private void stopRecording() throws IOException {
		isRecording = false;
		try {
			// Joining before stopping and measuring the file ensures no sample is written after
			// dataSize is taken.
			myThread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		recorder.stop();
		recorder.release();

		// 16-bit mono PCM WAV header, little-endian
		int dataSize = (int) out.length() - WAV_HEADER_SIZE;
		// Example: one second of audio gives dataSize 16000, which is 8000 samples of 2 bytes. The
		// RIFF size is then 36 + 16000 = 16036, the byte rate is 8000 * 2 = 16000 and the block
		// align is 2.
		ByteBuffer header = ByteBuffer.allocate(WAV_HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN);
		header.put("RIFF".getBytes()).putInt(36 + dataSize).put("WAVEfmt ".getBytes()).putInt(16)
				.putShort((short) 1).putShort((short) 1).putInt(SAMPLERATE).putInt(SAMPLERATE * 2)
				.putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(dataSize);
		out.seek(0);
		out.write(header.array());
		out.close();
		btnRecord.setText("Record");
		tvFile.setText(file.getName());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only an unfinished recording is closed here, so the header is still written if the
		// activity goes away mid-recording.
		if (isRecording) {
			try {
				stopRecording();
			} catch (IOException e) {
				Log.e(TAG, e.toString());
			}
		}
	}
}
