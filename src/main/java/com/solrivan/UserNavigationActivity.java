/*
 * Tab container whose root content is the user screen, added through the inherited addView.
 */
package com.solrivan;

import android.os.Bundle;

import com.solrivan.basic.TabContentActivity;

public class UserNavigationActivity extends TabContentActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		addView(UserActivity.class);
	}

}
