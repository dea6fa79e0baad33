/*
 * Plays a queue of audio URLs one after another, on its own thread. run() starts a PrepareThread,
 * queues the built-in list, and then keeps turning queued URLs into MediaPlayers for that thread,
 * which calls the blocking prepare() on one player at a time. onPrepared adds ready players to a
 * queue and starts one if none is current. onCompletion releases the finished player and moves to
 * the next. The ready queue and the current player are guarded by this object's monitor, and
 * release() sets the volatile flag that ends both loops.
 */
package com.solrivan.utils;

import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class MediaPlayerManager extends Thread implements MediaPlayer.OnBufferingUpdateListener,MediaPlayer.OnCompletionListener,MediaPlayer.OnPreparedListener{
	/**
	 * Players that have finished preparing, in the order they finished preparing; guarded by this
	 * object's monitor.
	 */
	private Queue<MediaPlayer> mediaPlayerQueue = new LinkedList<MediaPlayer>();
	/**
	 * A concurrent queue, because run() polls it without taking the lock that addMusic uses.
	 */
	private Queue<String> urlQueue = new ConcurrentLinkedQueue<String>();
	private MediaPlayer currentMediaPlayer;
	/**
	 * Read without a lock by both worker loops. Once it is true, onPrepared discards any player
	 * that arrives late.
	 */
	private volatile boolean released = false;
	private PrepareThread prepareThread = new PrepareThread();
	public interface StateChangeListener
	{
		void start();
		void pause();
		void loadEnd();
	}
	
	private StateChangeListener stateChangeListener;

	public void setStateChangeListener(StateChangeListener stateChangeListener) {
		this.stateChangeListener = stateChangeListener;
	}
	
	private String[] musicList = {
			"http://a.93c.net/MP3%C1%E5%C9%F9/%CE%D2%C3%C7%B6%BC%D2%BB%D1%F9%20%D5%C5%BD%DC-2007%BF%EC%C0%D6%C4%D0%C9%F9.mp3",
			"http://fm481.img.xiaonei.com/tribe/20080508/05/53/A723425092039OXC.mp3",
			"http://m.1d5.net/mp3%C1%E5%C9%F9/%D0%C2%B3%A4%D5%F7%C2%B7%C9%CF%B5%C4%D2%A1%B9%F6.mp3",
			"http://stream.n159.com:99/1846/281204462837865.mp3",
			"http://m.1d5.net/MP3%C1%E5%C9%F9/%C1%F7%D7%AA.mp3"
	};

	@Override
	public void run() {
		prepareThread.start();
		for (int i = 0; i < musicList.length; i++) {
			addMusic(musicList[i]);
		}
		// A URL whose player cannot be created is dropped, and the loop moves on.
		while(!released)
		{
			if(!urlQueue.isEmpty())
			{
				String url = urlQueue.poll();
				MediaPlayer mediaPlayer = createMediaPlayer(url);
				if(mediaPlayer!=null)
				{
					prepareThread.addMedia(mediaPlayer);
				}
			}
		}
	}
	
	private class PrepareThread extends Thread
	{
		private Queue<MediaPlayer> prepareQueue = new LinkedList<MediaPlayer>();
		@Override
		public void run() {
			while(!released)
			{
				// prepare() blocks while this lock is held, so addMedia waits until the current
				// prepare returns.
				synchronized (this) {
					if(!prepareQueue.isEmpty())
					{
						MediaPlayer mediaPlayer = prepareQueue.poll();
						try {
							mediaPlayer.prepare();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
							mediaPlayer.release();
						}
					}
				}
			}
			// Players still waiting when release() stopped the loop are released here.
			synchronized (this) {
				while(!prepareQueue.isEmpty())
				{
					prepareQueue.poll().release();
				}
			}
		}
		
		public void addMedia(MediaPlayer mediaPlayer)
		{
			synchronized (this) {
				prepareQueue.offer(mediaPlayer);
			}
		}
		
	}
	
	/**
	 * Registers this object for the buffering, prepared and completion callbacks. If setDataSource
	 * fails, the new player is released and null is returned.
	 */
	private MediaPlayer createMediaPlayer(String url)
	{
		MediaPlayer mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnBufferingUpdateListener(this);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		try {
			mediaPlayer.setDataSource(url);
			return mediaPlayer;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		mediaPlayer.release();
		return null;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mediaPlayer, int bufferingProgress) {
	}



	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		mediaPlayer.release();
		synchronized(this)
		{
			currentMediaPlayer = null;
		}
		playNext();
	}
	
	public void addMusic(String url)
	{
		synchronized(this)
		{
			urlQueue.add(url);
		}
	}


	
	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		synchronized(this)
		{
			if(released)
			{
				mediaPlayer.release();
				return;
			}
			mediaPlayerQueue.offer(mediaPlayer);
			if(currentMediaPlayer==null)
			{
				playNext();
			}
			if((currentMediaPlayer==null || !currentMediaPlayer.isPlaying()) && stateChangeListener!=null)
			{
				stateChangeListener.loadEnd();
			}
		}
	}
	
	/**
	 * Does nothing when the ready queue is empty. Otherwise it takes the oldest ready player and
	 * starts it through playStart, which also notifies the listener.
	 */
	public void playNext()
	{
		synchronized (this) {
			if(!mediaPlayerQueue.isEmpty())
			{
				currentMediaPlayer = mediaPlayerQueue.poll();
				playStart();
			}
		}
	}
	
	/**
	 * The listener is notified outside the lock, even when there is no current player.
	 */
	public void playPause()
	{
		synchronized(this)
		{
			if(currentMediaPlayer!=null)
			{
				currentMediaPlayer.pause();
			}
		}
		if(stateChangeListener!=null)
		{
			stateChangeListener.pause();
		}
	}
	
	public void playStart()
	{
		synchronized(this)
		{
			if(currentMediaPlayer!=null)
			{
				currentMediaPlayer.start();
			}
		}
		if(stateChangeListener!=null)
		{
			stateChangeListener.start();
		}
	}

	/**
	 * The flag is set before taking the lock, so both loops stop even while this method waits for
	 * the monitor. Players still in the prepare queue are released by PrepareThread when its loop
	 * exits.
	 */
	public void release()
	{
		released = true;
		synchronized(this)
		{
			if(currentMediaPlayer!=null)
			{
				currentMediaPlayer.release();
				currentMediaPlayer = null;
			}
			while(!mediaPlayerQueue.isEmpty())
			{
				mediaPlayerQueue.poll().release();
			}
		}
	}

}
