/*
 * Tools tab screen with two list items that push an explanation screen and a service screen, plus
 * a countdown line to the next exam date, June 7. onResume recomputes the countdown, so it stays
 * current after the user returns or the day changes.
 */
package com.solrivan;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solrivan.basic.BasicActivity;
import com.drasanix.widget.ListItemView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ToolActivity extends BasicActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_tool);

		initTitle();
		initView();

	}

	@Override
	protected void onResume() {
		super.onResume();

		// This runs on every resume, not only in onCreate, so the day count stays up to date.
		setTime();
	}

	private void initTitle() {
		Button btn_left = (Button) findViewById(R.id.btn_left);
		btn_left.setVisibility(View.INVISIBLE);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.tool);
		Button btn_right = (Button) findViewById(R.id.btn_right);
		btn_right.setVisibility(View.INVISIBLE);
	}

	private void initView() {

		ListItemView listitem_explain = (ListItemView) findViewById(R.id.listitem_explain);
		listitem_explain.getLeftTextView().setText(R.string.tool_explain);
		
		ListItemView listitem_onebyone = (ListItemView) findViewById(R.id.listitem_onebyone);
		listitem_onebyone.getLeftTextView().setText(R.string.onebyone);

		listitem_explain.setOnClickListener(this);
		listitem_onebyone.setOnClickListener(this);
	}

	/**
	 * Picks this year's June 7 unless today is later, then next year's. For example, March 1 gives
	 * 98 days, June 7 itself gives 0, and June 8 moves to the next year.
	 */
	private void setTime() {

		Date date = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String timeStr = dateFormat.format(date);

		// The format fields are zero-padded, and Integer.valueOf reads "06" as 6.
		String[] times = timeStr.split("-");
		long days = 0;

		int year = Integer.valueOf(times[0]);
		int month = Integer.valueOf(times[1]);
		int day = Integer.valueOf(times[2]);

		if (month > 6) {
			year++;
		} else if (month == 6) {
			if (day > 7) {
				year++;
			}
		}
		try {
			Date beginDate = dateFormat.parse(timeStr);
			Date endDate = dateFormat.parse(year + "-06-07");
			// Both dates are parsed at local midnight, so the difference divided by 86,400,000 ms
			// per day, rounded over a daylight-saving change, gives whole days. If parsing fails,
			// days stays 0.
			days = Math.round((endDate.getTime() - beginDate.getTime()) / (24 * 60 * 60 * 1000.0));

		} catch (ParseException e) {

			e.printStackTrace();
		}

		SpannableString ss = new SpannableString("距离" + year + "年高考还有" + days + "天");
		// Colours only the day count red. The span starts where the prefix ends and ends after the
		// number.
		ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), ("距离" + year + "年高考还有").length(), ("距离" + year + "年高考还有" + days).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		TextView time = (TextView) findViewById(R.id.time);
		time.setText(ss);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.listitem_explain :
				pushActivity(ToolExplainActivity.class);
				break;
			case R.id.listitem_onebyone:
				pushActivity(ToolServiceActiviy.class);
				break;
			default :
				break;
		}
	}

}
