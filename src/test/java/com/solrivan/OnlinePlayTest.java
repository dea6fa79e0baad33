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

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/** J29 online play screen: its button pauses and starts MediaPlayerManager's player; a finished song gives way to the next. */
public class OnlinePlayTest extends AppTestCase {

	private static boolean playing(MediaPlayerManager manager) {
		MediaPlayer player = ReflectionHelpers.getField(manager, "currentMediaPlayer");
		return player != null && player.isPlaying();
	}

	@Test
	public void thePlayButtonPausesAndStartsThePlayer() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		saveLogin("1", "student");
		MainTabActivity tabs = launch();
		((BasicActivity) screen(tabs)).pushActivity(OnlinePlayActivity.class);
		OnlinePlayActivity play = (OnlinePlayActivity) screen(tabs);
		MediaPlayerManager manager = ReflectionHelpers.getField(play, "mediaPlayerManager");
		await(() -> playing(manager));

		click(play, R.id.btn_play);
		assertEquals(play.getString(R.string.stop), text(play, R.id.btn_play));
		assertFalse(playing(manager));
		click(play, R.id.btn_play);
		assertEquals(play.getString(R.string.play), text(play, R.id.btn_play));
		assertTrue(playing(manager));

		MediaPlayer first = ReflectionHelpers.getField(manager, "currentMediaPlayer");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
		assertNotSame(first, ReflectionHelpers.getField(manager, "currentMediaPlayer"));
		assertTrue(playing(manager));
	}
}
