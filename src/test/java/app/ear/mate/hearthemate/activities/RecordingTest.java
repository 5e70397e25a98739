/*
 * Records a short clip in RecordingActiv, checks the saved WAV header and every payload byte, then
 * checks that TheRecordings lists the file first and that clicking that row starts a MediaPlayer
 * on the file. Every stage uses the name shown in tvFile, so the screens must agree on the
 * recordings folder under getFilesDir().
 */
package app.ear.mate.hearthemate.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.widget.ListView;
import android.widget.TextView;

import com.ear.mate.hearthemate.R;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class RecordingTest extends AppTest {

	@Test
	public void recordingWritesWavThatRecordingsListAndPlay() throws Exception {
		prefs(MainActiv.PREFERENCE_RECORD).edit().putString(MainActiv.RECORD_PRO_KEY, "true").commit();
		MainActiv main = launch();
		main.findViewById(R.id.imgRecord).performClick();
		assertTrue(main.isFinishing());
		RecordingActiv recording = open(main, RecordingActiv.class);
		recording.findViewById(R.id.btnRecord).performClick();
		// The pause lets audio bytes arrive between start and stop, and the check that the file is
		// longer than 44 bytes needs them.
		Thread.sleep(300);
		recording.findViewById(R.id.btnRecord).performClick();

		String name = ((TextView) recording.findViewById(R.id.tvFile)).getText().toString();
		File file = new File(new File(recording.getFilesDir(), "recordings"), name);
		ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN);
		assertEquals("RIFF", new String(wav.array(), 0, 4));
		// Offset 4 holds the RIFF size, which is the length minus the 8-byte tag and size field;
		// offset 40 holds the data size, which is the length minus the 44-byte header, so a
		// 1044-byte file gives 1036 and 1000.
		assertEquals(wav.limit() - 8, wav.getInt(4));
		assertEquals(8000, wav.getInt(24));
		assertEquals(wav.limit() - 44, wav.getInt(40));
		assertTrue(wav.limit() > 44);
		for (int i = 44; i < wav.limit(); i++) {
			assertEquals(SAMPLE, wav.get(i));
		}

		MainActiv back = launch();
		back.findViewById(R.id.imgMyRecordings).performClick();
		ListView list = (ListView) open(back, TheRecordings.class).findViewById(R.id.list);
		assertEquals(name, list.getItemAtPosition(0));
		// Without media info registered for this path, ShadowMediaPlayer rejects the data source;
		// this entry gives a 1000 ms duration and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
		// The one-slot array lets the anonymous listener hand back the player that the row click
		// creates.
		final MediaPlayer[] player = new MediaPlayer[1];
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			@Override
			public void onCreate(MediaPlayer mediaPlayer, ShadowMediaPlayer shadow) {
				player[0] = mediaPlayer;
			}
		});
		shadowOf(list).performItemClick(0);
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player[0]).getState());
		assertEquals(DataSource.toDataSource(file.getPath()), shadowOf(player[0]).getDataSource());
	}
}
