/*
 * Checks the listening screen. Robolectric's ShadowMediaPlayer plays only sources registered
 * first, so playable registers the lecture's address, or the downloaded file's path, as a 5000 ms
 * clip. The tests then wait for the progress bar's max to reach 5. They cover play, pause and
 * resume with their status text and button images, and volume set by the seek bar. They also check
 * that the background volThread ends when the screen is left, that a finished download plays from
 * its file, and how sharing varies by login type.
 */
package com.solrivan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import com.solrivan.client.AppClient;
import com.solrivan.client.DataClient;
import com.solrivan.model.User;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** J13 listening, J15 sharing. */
public class LectureListenTest extends AppTestCase {

	@Test
	public void theStreamPlaysPausesResumesAndTheBarSetsTheVolume() throws InterruptedException {
		saveLogin("1", "student");
		MainTabActivity tabs = launch();
		ListView list = lectures(tabs);
		// Lecture index 2 is the one shown at list position 3, after the header.
		playable(LectureTest.lecture(list, 2).getAddress());
		tap(list, 3);
		click(screen(tabs), R.id.listen);
		LectureListenActivity listen = (LectureListenActivity) screen(tabs);
		ProgressBar progress = (ProgressBar) listen.findViewById(R.id.listen_progress);
		await(() -> progress.getMax() == 5);
		await(() -> "播放中".equals(text(listen, R.id.status)));
		// stop_normal on the play button means it is playing; pressing the button shows
		// play_normal and pauses.
		assertEquals(R.drawable.stop_normal, image(listen));

		click(listen, R.id.btn_play);
		assertEquals(R.drawable.play_normal, image(listen));
		await(() -> "暂停 缓冲中".equals(text(listen, R.id.status)));
		click(listen, R.id.btn_play);
		await(() -> "播放中".equals(text(listen, R.id.status)));

		AudioManager audio = (AudioManager) listen.getSystemService(Context.AUDIO_SERVICE);
		SeekBar sound = (SeekBar) listen.findViewById(R.id.sound);
		int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		// One right-arrow step on the seek bar raises the music stream volume by one, and the bar
		// follows.
		sound.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(volume + 1, sound.getProgress());

		// Reads the private volThread so the test can check that leaving the screen ends it; join
		// waits up to one second.
		Thread ticks = ReflectionHelpers.getField(listen, "volThread");
		click(listen, R.id.btn_left);
		ticks.join(1000);
		assertFalse(ticks.isAlive());
	}

	@Test
	public void aCompletedDownloadPlaysFromTheFile() {
		saveLogin("1", "student");
		MainTabActivity tabs = launch();
		ListView list = lectures(tabs);
		list.setSelection(3);
		idle();
		row(list, 3).findViewById(R.id.btn_bottom1).performClick();
		// Once the row shows the downloaded icon, the file exists at drasanix/download/3.mp3, and
		// the screen plays that path instead of the stream.
		await(() -> LectureTest.resource(row(list, 3)) == R.drawable.laber_download);
		playable(new File(Environment.getExternalStorageDirectory(), "drasanix/download/3.mp3").getAbsolutePath());
		row(list, 3).findViewById(R.id.btn_top).performClick();
		idle();
		LectureListenActivity listen = (LectureListenActivity) screen(tabs);
		await(() -> ((ProgressBar) listen.findViewById(R.id.listen_progress)).getMax() == 5);
	}

	@Test
	public void shareGoesToWeiboOrQqAndALocalUserSharesNothing() {
		User weibo = saveLogin("3", "13800000003");
		weibo.setLogintype(AppClient.LOGIN_TYPE_WEIBO);
		weibo.setToken("weibo-token");
		weibo.setExpires_in("7776000");
		share(weibo);
		// A Weibo user gets one toast from sharing.
		assertEquals(1, ShadowToast.shownToastCount());

		User qq = saveLogin("2", "13800000002");
		qq.setLogintype(AppClient.LOGIN_TYPE_QQ);
		share(qq);
		assertEquals(2, ShadowToast.shownToastCount());
		// A QQ user gets a Tencent session built from the saved login.
		assertTrue(AppClient.getInstance().getTencent().isSessionValid());

		share(saveLogin("1", "student"));
		// A local user shares nothing: there is no new toast and no Tencent object.
		assertEquals(2, ShadowToast.shownToastCount());
		assertNull(AppClient.getInstance().getTencent());
	}

	/** Opens the app as this saved user and shares the first lecture from its listening screen. */
	private void share(User user) {
		DataClient.writeUser(RuntimeEnvironment.getApplication(), user);
		// Dropping the singleton makes the app read the user just written.
		ReflectionHelpers.setStaticField(AppClient.class, "instance", null);
		MainTabActivity tabs = launch();
		ListView list = lectures(tabs);
		playable(LectureTest.lecture(list, 0).getAddress());
		tap(list, 1);
		click(screen(tabs), R.id.listen);
		click(screen(tabs), R.id.btn_share);
	}

	private static ListView lectures(MainTabActivity tabs) {
		click(screen(tabs), R.id.btn_jiangzuo);
		ListView list = (ListView) screen(tabs).findViewById(R.id.listview_left);
		await(() -> items(list) == 10);
		return list;
	}

	private static void playable(String source) {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(5000, 0));
	}

	private static int image(LectureListenActivity listen) {
		return shadowOf(((ImageView) listen.findViewById(R.id.btn_play)).getDrawable()).getCreatedFromResId();
	}
}
