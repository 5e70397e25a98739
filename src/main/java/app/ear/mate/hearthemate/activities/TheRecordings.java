/*
 * Lists the files in the recordings directory in sorted order and plays the one the user taps. The
 * files array is captured once in onCreate, so list positions and played files stay aligned. A
 * single MediaPlayer field is replaced on each tap and released when the activity is destroyed.
 */
package app.ear.mate.hearthemate.activities;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ear.mate.hearthemate.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TheRecordings extends AppCompatActivity {
	private static final String TAG = "TheRecordings";
	private MediaPlayer mediaPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_activ);

		final File[] files = RecordingActiv.recordingsDir(this).listFiles();
		// Files sort by path. Names built from "Recording_" plus a millisecond time therefore come
		// out oldest first, as long as the times have the same number of digits.
		Arrays.sort(files);
		List<String> names = new ArrayList<>();
		for (File file : files) {
			names.add(file.getName());
		}
		ListView list = (ListView) findViewById(R.id.list);
		list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				play(files[position]);
			}
		});
	}

	private void play(File file) {
		// Any clip still playing is stopped and freed before the next one starts, so at most one
		// player exists.
		releasePlayer();
		mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setDataSource(file.getPath());
			// prepare blocks until the file is ready, so start can follow at once. A file that
			// cannot be read is only logged.
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (IOException e) {
			Log.e(TAG, e.toString());
		}
	}

	private void releasePlayer() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		releasePlayer();
	}
}
