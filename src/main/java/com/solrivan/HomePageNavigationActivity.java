/*
 * Tab container that opens HomePageActivity on creation; neither of its two public activity fields
 * is assigned within this class.
 */
package com.solrivan;

import android.os.Bundle;

import com.solrivan.basic.TabContentActivity;

public class HomePageNavigationActivity extends TabContentActivity {
		public QuestionActivity questionActivity;
		public QuestionAnswerListActivity questionAnswerListActivity;
		@Override
	    protected void onCreate(Bundle savedInstanceState){
	        super.onCreate(savedInstanceState);
	        addView(HomePageActivity.class);
	    }
}
