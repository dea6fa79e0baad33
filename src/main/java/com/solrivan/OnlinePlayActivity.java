/*
 * Plays media through a MediaPlayerManager that onCreate creates and starts and onDestroy
 * releases. One button toggles playback based on its own label, and the title button closes the
 * screen.
 */
package com.solrivan;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.solrivan.basic.BasicActivity;
import com.solrivan.utils.MediaPlayerManager;

public class OnlinePlayActivity extends BasicActivity implements
		View.OnClickListener {
	
	private MediaPlayerManager mediaPlayerManager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_onlineplay);
		initTitle();
		initView();
		this.mediaPlayerManager=new MediaPlayerManager();
		mediaPlayerManager.start();
	}

	@Override
	protected void onDestroy() {
		// Releases the player before super.onDestroy, so each instance frees the manager it
		// started.
		mediaPlayerManager.release();
		super.onDestroy();
	}

	private void initTitle() {
		Button btn_right = (Button) findViewById(R.id.btn_right);
		btn_right.setOnClickListener(this);
	}

	private void initView() {
		Button btn_play = (Button) findViewById(R.id.btn_play);
		btn_play.setOnClickListener(this);
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_play:
			if (v instanceof Button) {
				// The button label is the only playback state: when it reads the play string it
				// switches to stop and playPause is called, otherwise it switches back to play and
				// playStart is called.
				if (((Button)v).getText().toString().equals(getResources().getString(R.string.play))) {
					((Button) v).setText(R.string.stop);
					this.mediaPlayerManager.playPause();
				}else {
					((Button) v).setText(R.string.play);
					this.mediaPlayerManager.playStart();
				}
					
			}
			break;
		case R.id.btn_right:
			popActivity();
			break;
		default:
			break;
		}

	}

}
