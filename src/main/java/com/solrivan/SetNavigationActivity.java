/*
 * Tab container whose root content is the settings screen, added through the inherited addView.
 */
package com.solrivan;

import android.os.Bundle;

import com.solrivan.basic.TabContentActivity;

public class SetNavigationActivity extends TabContentActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		addView(SetActivity.class);
	}
}
