/*
 * Drives the online play screen end to end and inspects the player by reflection on the manager's
 * currentMediaPlayer field, so it depends on that field name. The single test pauses and resumes,
 * lets a song run out so a new player takes over, idles until playback ends, queues a song whose
 * data source throws, and finally leaves the screen. Leaving must stop the manager's thread and
 * release the last player.
 */
package com.solrivan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import com.solrivan.basic.BasicActivity;
import com.solrivan.utils.MediaPlayerManager;

import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** J29 online play screen: its button pauses and starts MediaPlayerManager's player; a finished song gives way to the next. */
public class OnlinePlayTest extends AppTestCase {

	/**
	 * A missing player counts as not playing, because the manager holds no current player before
	 * the first song is set up or after its queue runs dry.
	 */
	private static boolean playing(MediaPlayerManager manager) {
		MediaPlayer player = ReflectionHelpers.getField(manager, "currentMediaPlayer");
		return player != null && player.isPlaying();
	}

	@Test
	public void thePlayButtonPausesAndStartsThePlayer() throws InterruptedException {
		// Every data source reports a duration of 600000 ms, which is ten minutes, so idling the
		// main looper for ten minutes below finishes exactly one song.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		saveLogin("1", "student");
		MainTabActivity tabs = launch();
		((BasicActivity) screen(tabs)).pushActivity(OnlinePlayActivity.class);
		OnlinePlayActivity play = (OnlinePlayActivity) screen(tabs);
		MediaPlayerManager manager = ReflectionHelpers.getField(play, "mediaPlayerManager");
		await(() -> playing(manager));

		click(play, R.id.btn_play);
		// After the first click the label switches to the stop string and playback pauses; the
		// second click restores the play string and resumes.
		assertEquals(play.getString(R.string.stop), text(play, R.id.btn_play));
		assertFalse(playing(manager));
		click(play, R.id.btn_play);
		assertEquals(play.getString(R.string.play), text(play, R.id.btn_play));
		assertTrue(playing(manager));

		MediaPlayer first = ReflectionHelpers.getField(manager, "currentMediaPlayer");
		// Ten minutes is one song at the duration given above, so completion fires and the manager
		// must have swapped in a different MediaPlayer instance.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
		assertNotSame(first, ReflectionHelpers.getField(manager, "currentMediaPlayer"));
		assertTrue(playing(manager));

		// Sixty more minutes drain whatever the queue still held, which leaves nothing playing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(60));
		assertFalse(playing(manager));
		// The first song is registered to throw IOException when it is set as a data source, so
		// playback can only resume if the manager skips it and moves on to the second song.
		ShadowMediaPlayer.addException(DataSource.toDataSource("http://127.0.0.1/missing.mp3"), new IOException("no such song"));
		manager.addMusic("http://127.0.0.1/missing.mp3");
		manager.addMusic("http://127.0.0.1/next.mp3");
		await(() -> playing(manager));

		MediaPlayer last = ReflectionHelpers.getField(manager, "currentMediaPlayer");
		// Leaving through the right button must end the manager's thread, with join waiting up to
		// a second, and the last player must reach END.
		click(play, R.id.btn_right);
		manager.join(1000);
		assertFalse(manager.isAlive());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(last).getState());
	}
}
