/*
 * Shows the layout's fixed text under a titled bar; only the left button is wired, so any click
 * pops this screen off the tab's stack.
 */
package com.solrivan;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solrivan.basic.BasicActivity;

/**
 * The tools' explanation page; its text is the layout's.
 */
public class ToolExplainActivity extends BasicActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_toolexplain);
		findViewById(R.id.btn_left).setOnClickListener(this);
		((TextView) findViewById(R.id.title)).setText(R.string.tool_explain);
		findViewById(R.id.btn_right).setVisibility(View.INVISIBLE);
	}

	@Override
	public void onClick(View v) {
		popActivity();
	}
}
