/*
 * Tab container whose first screen, added through addView on creation, is ExpertActivity.
 */
package com.solrivan;

import android.os.Bundle;

import com.solrivan.basic.TabContentActivity;

public class ExpertNavigationActivity extends TabContentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addView(ExpertActivity.class);
	}
}
