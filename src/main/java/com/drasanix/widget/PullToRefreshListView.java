/*
 * Turns a downward drag that begins while row 0 is visible into four states, and setState shows
 * each one on the header through its tip text, its arrow or spinner, and its top padding. A
 * negative padding equal to the measured height hides the header, and the drag shrinks that
 * padding. Releasing in RELEASE_TO_REFRESH enters REFRESHING and calls the listener; the owner
 * must later call onRefreshComplete to stamp the time and hide the header again. clickRefresh
 * shows the refreshing header without calling the listener.
 */
package com.drasanix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solrivan.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A ListView whose pull_to_refresh_head header shows while the list is pulled down from its top;
 * released past the header's height it refreshes.
 */
public class PullToRefreshListView extends ListView {
	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;
	/**
	 * Drag distance is finger travel divided by this, so the header moves at half the finger's
	 * speed.
	 */
	private static final int RATIO = 2;

	private View headView;
	private View arrowImageView;
	private View progressBar;
	private TextView tipsTextView;
	private TextView lastUpdatedTextView;
	private int headHeight;
	private int state = DONE;
	private boolean recording;
	private int startY;
	private OnRefreshListener refreshListener;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headView = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_head, null);
		arrowImageView = headView.findViewById(R.id.head_arrowImageView);
		progressBar = headView.findViewById(R.id.head_progressBar);
		tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
		// A zero spec means unspecified, so this yields the header's natural height before any
		// layout, and hiding the header depends on that height.
		headView.measure(0, 0);
		headHeight = headView.getMeasuredHeight();
		addHeaderView(headView, null, false);
		setState(DONE);
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public void clickRefresh() {
		setState(REFRESHING);
	}

	public void onRefreshComplete() {
		lastUpdatedTextView.setText(getResources().getString(R.string.pull_to_refresh_update)
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		setState(DONE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int y = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// Recording starts on the first down or move seen with row 0 visible, so a drag that
			// scrolls the list back to the top is measured from that point.
			if (!recording && getFirstVisiblePosition() == 0) {
				recording = true;
				startY = y;
			}
			if (recording && state != REFRESHING) {
				// With headHeight 100, a 300-pixel drag gives 150, RELEASE_TO_REFRESH and padding
				// 50; a 120-pixel drag gives 60, PULL_TO_REFRESH and padding -40.
				int distance = (y - startY) / RATIO;
				if (distance > 0) {
					setState(distance >= headHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
					headView.setPadding(0, distance - headHeight, 0, 0);
				} else {
					setState(DONE);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			recording = false;
			// A release in PULL_TO_REFRESH hides the header; a release during REFRESHING leaves it
			// shown.
			if (state == RELEASE_TO_REFRESH) {
				setState(REFRESHING);
				refreshListener.onRefresh();
			} else if (state == PULL_TO_REFRESH) {
				setState(DONE);
			}
			break;
		}
		return super.onTouchEvent(event);
	}

	private void setState(int state) {
		this.state = state;
		arrowImageView.setVisibility(state == REFRESHING ? View.GONE : View.VISIBLE);
		progressBar.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		if (state == REFRESHING) {
			tipsTextView.setText(R.string.pull_to_refresh_refreshing_label);
			headView.setPadding(0, 0, 0, 0);
		} else if (state == RELEASE_TO_REFRESH) {
			tipsTextView.setText(R.string.pull_to_refresh_release_label);
		} else {
			tipsTextView.setText(R.string.pull_to_refresh_pull_label);
			if (state == DONE) {
				headView.setPadding(0, -headHeight, 0, 0);
			}
		}
	}
}
