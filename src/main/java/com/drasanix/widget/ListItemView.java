/*
 * Layout that hands out its left and right child TextViews, looking each up by id on first request
 * and caching it; a null lookup is not cached, so it is retried on the next call.
 */
package com.drasanix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrivan.R;

public class ListItemView extends LinearLayout {
	private TextView leftTextView;
	private TextView rightTextView;
	
	public ListItemView(Context context) {
		super(context);
	}

	public ListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public TextView getLeftTextView() {
		if (leftTextView == null) {
			leftTextView = (TextView)findViewById(R.id.leftText);
		}
		return leftTextView;
	}
	
	public TextView getRightTextView() {
		if (rightTextView == null) {
			rightTextView = (TextView)findViewById(R.id.rightText);
		}
		return rightTextView;
	}

}
