/*
 * Plays a lecture's audio with Vitamio's MediaPlayer and shows its details, progress and volume.
 * initView reads the Lecture from the parent activity's intent, chooses a fully downloaded local
 * file or the stream address as the source, and starts asynchronous preparation. onPrepared then
 * starts playback and sizes the progress bar in seconds. A background thread posts a tick every
 * 100 ms to mHandler, which on the UI thread keeps the volume bar, progress and play/pause display
 * in step with the player. The player is released on back and on destroy.
 */
package com.solrivan;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solrivan.basic.BasicActivity;
import com.solrivan.client.AppClient;
import com.solrivan.client.DataClient;
import com.solrivan.model.Lecture;
import com.solrivan.model.db.DataHelper;

import io.vov.utils.Log;
import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;

import java.io.File;
import java.io.IOException;

public class LectureListenActivity extends BasicActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,
			MediaPlayer.OnPreparedListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener {
	private Lecture lecture;
	private ProgressBar listen_progress;
	private CheckBox lecture_content_more;
	private ImageView btn_play;
	public AudioManager audioManager;
	private int maxVolume, currentVolume;
	private SeekBar sound;
	private MediaPlayer mediaPlayer;
	private TextView status;
	/**
	 * True when the lecture status is "0". In that case the progress bar is hidden and the status
	 * text is shown instead.
	 */
	private boolean online=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lecturelisten);
		initTitle();
		initView();
	}
	private void initTitle() {
		Button btn_left = (Button)findViewById(R.id.btn_left);
		btn_left.setOnClickListener(this);
		TextView title = (TextView)findViewById(R.id.title);
		title.setText(R.string.lecture_listen);
		Button btn_right = (Button)findViewById(R.id.btn_right);
		btn_right.setVisibility(View.INVISIBLE);
	}
	
	private void initView() {
		LibsChecker.checkVitamioLibs(this);
		lecture = (Lecture) getParent().getIntent().getSerializableExtra("lecture");
		// Unlike the detail screen, this code leaves the "lecture" extra on the parent intent.
		if("0".equals(lecture.getStatus())){
			online = true;
		}
		ImageView head = (ImageView)findViewById(R.id.head);
		TextView lecture_title = (TextView)findViewById(R.id.lecture_title);
		TextView lecture_author = (TextView)findViewById(R.id.lecture_author);
		TextView lecture_time = (TextView)findViewById(R.id.lecture_time);
		TextView lecture_playtime = (TextView)findViewById(R.id.lecture_playtime);
		TextView lecture_content = (TextView)findViewById(R.id.lecture_content);
		TextView lecture_state = (TextView)findViewById(R.id.lecture_state);
		listen_progress = (ProgressBar)findViewById(R.id.listen_progress);
		if (lecture != null) {
			DataClient.displayImage(lecture.getPicture(), head);
			lecture_title.setText(lecture.getName());
			lecture_author.setText("专家："+lecture.getTeacher());
			lecture_time.setText(lecture.getDate());
			lecture_playtime.setText(lecture.getTime());
			lecture_content.setText(lecture.getInformation());
		}
		// Looks up a stored download record by sid. Null means no record exists for this lecture.
		Lecture localLecture = DataHelper.getLecture(lecture.getSid());
		mediaPlayer = new MediaPlayer(this);
		Log.i("sdf",lecture.getAddress());
		if (lecture.getStatus() == "0"){
			lecture_state.setText("状态：离线播放");
		}else{
			lecture_state.setText("状态：现场直播");
			try {
				if(localLecture!=null){
					// prefer a fully downloaded local copy over the stream
					File sdDir = Environment.getExternalStorageDirectory();
					File file = new File(sdDir,
							"/drasanix/download/"+localLecture.getPath());
					// A missing file or a partial download (percent below 100) falls back to the
					// stream address. If that address is null, no data source is set at all.
					if(file.exists()&&localLecture.getPercent() == 100){
						mediaPlayer.setDataSource(file.getAbsolutePath());
					}else{
						if(lecture.getAddress()!=null){
							mediaPlayer.setDataSource(lecture.getAddress());
						}
					}
					// Preparation runs in the background and reports through onPrepared, so
					// nothing here waits for the source to load.
					mediaPlayer.prepareAsync();
					mediaPlayer.setOnPreparedListener(this);
				}else{
					if(lecture.getAddress()!=null){
						mediaPlayer.setDataSource(lecture.getAddress());
					}
					mediaPlayer.prepareAsync();
					mediaPlayer.setOnPreparedListener(this);
				}
				mediaPlayer.setOnCompletionListener(this);
				mediaPlayer.setOnBufferingUpdateListener(this);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} 
		}
		
		lecture_content_more = (CheckBox)findViewById(R.id.lecture_content_more);
		lecture_content_more.setChecked(false);
		lecture_content_more.setOnCheckedChangeListener(this);
		
		btn_play = (ImageView)findViewById(R.id.btn_play);
		sound = (SeekBar)findViewById(R.id.sound);
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// The bar runs from 0 to the stream's maximum, so each step of progress is one
		// STREAM_MUSIC volume step.
		sound.setMax(maxVolume);
		currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		sound.setProgress(currentVolume);
		
		sound.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Flag 0 changes the volume without showing the system volume UI. The bar is then
				// set to the level the stream actually took.
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
				currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				sound.setProgress(currentVolume);
			}
		});
		// The thread is started once here and interrupted in onDestroy. A Thread object can only
		// be started once.
		volThread.start();
		listen_progress.setProgress(0);
		btn_play.setOnClickListener(this);
		
		View btn_share = findViewById(R.id.btn_share);
		btn_share.setOnClickListener(this);
		status = (TextView)findViewById(R.id.status);
		if(online){
			listen_progress.setVisibility(View.GONE);
			status.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			popActivity();
			// The player is released right after popActivity so the audio stops when the screen is
			// left. Nulling the field makes later ticks, taps and onDestroy skip the player.
			if (mediaPlayer != null) {
				mediaPlayer.pause();
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
			}
			break;
		case R.id.btn_play:
			if(mediaPlayer != null){
				// The icon is stop_normal while playing and play_normal while paused. The 100 ms
				// ticks in mHandler set the same icons, so the display follows the player even
				// when it pauses on its own.
				if(mediaPlayer.isPlaying()){
					mediaPlayer.pause();
					btn_play.setImageResource(R.drawable.play_normal);
				}else{
					mediaPlayer.start();
					btn_play.setImageResource(R.drawable.stop_normal);
				}
			}
			break;
		case R.id.btn_share:
			// mHandler is also handed to the share call. handleMessage reacts only to what == 0.
			AppClient.getInstance().share(getParent(), mHandler, lecture);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Interrupting first stops the tick loop. Ticks already queued then find mediaPlayer null
		// and only refresh the volume bar.
		volThread.interrupt();
		if (mediaPlayer != null) {
			mediaPlayer.pause();
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		TextView lecture_content = (TextView)findViewById(R.id.lecture_content);
		if(lecture_content_more.isChecked()){
			lecture_content.setMaxLines(30);
		}else{
			lecture_content.setMaxLines(3);
		}
	}
	
	// refreshes volume bar and playback state on each tick from volThread
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// The handler is created with the activity on the main thread, so this runs on the UI
			// thread and may touch views. Only the volThread tick, what 0, is handled.
			if (msg.what == 0) {
				currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				sound.setProgress(currentVolume);
				if (mediaPlayer != null) {
					// The position is shown in whole seconds to match the max set in onPrepared;
					// for example, 83500 ms becomes 83.
					listen_progress.setProgress((int) (mediaPlayer
							.getCurrentPosition() / 1000));
					if (mediaPlayer.isPlaying()) {
						btn_play.setImageResource(R.drawable.stop_normal);
						status.setText("播放中");
					} else {
						btn_play.setImageResource(R.drawable.play_normal);
						status.setText("暂停 缓冲中");
					}
				}
			}

		}
	};
	
	private Thread volThread = new Thread(){
		@Override
		public void run() {
			// The flag is checked on each pass. An interrupt during sleep throws
			// InterruptedException, which clears the flag, so the catch returns to end the loop.
			while (!Thread.currentThread().isInterrupted()) {
				mHandler.sendEmptyMessage(0);
				try {
					sleep(100);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	};
	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
		btn_play.setClickable(true);
		btn_play.setImageResource(R.drawable.stop_normal);
		// The max is in whole seconds; for example, a 125000 ms lecture gives 125. The ticks set
		// progress on the same scale.
		listen_progress.setMax((int) (mp.getDuration() / 1000));
	}
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		// The buffered part is shown as seconds. For a 125000 ms lecture at 40 percent, 125*40/100
		// gives 50. Dividing by 1000 comes first, so a length under 1000 ms always gives 0.
		listen_progress.setSecondaryProgress((int)(mp.getDuration()/1000*percent/100));
		
	}
	@Override
	public void onCompletion(MediaPlayer mp) {
		// Only the icon is reset on completion; the player itself is left as it is.
		btn_play.setImageResource(R.drawable.play_normal);
		
	}
}
