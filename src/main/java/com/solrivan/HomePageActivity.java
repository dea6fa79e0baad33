/*
 * Home screen of a tab. It hides both title-bar buttons and shows the app name as the title. Its
 * three image buttons each push one screen: lectures, search or questions.
 */
package com.solrivan;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrivan.basic.BasicActivity;

public class HomePageActivity extends BasicActivity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		initTitle();
		initView();
	}

	private void initTitle() {
		Button btn_left = (Button) findViewById(R.id.btn_left);
		btn_left.setVisibility(View.INVISIBLE);
		TextView tv_title = (TextView) findViewById(R.id.title);
		tv_title.setText(R.string.app_name);
		Button btn_right = (Button) findViewById(R.id.btn_right);
		btn_right.setVisibility(View.INVISIBLE);
	}

	private void initView() {
		ImageView btn_jiangzuo = (ImageView) findViewById(R.id.btn_jiangzuo);
		ImageView btn_search = (ImageView) findViewById(R.id.btn_search);
		ImageView btn_question = (ImageView) findViewById(R.id.btn_question);
		btn_jiangzuo.setOnClickListener(this);
		btn_search.setOnClickListener(this);
		btn_question.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each click id maps to exactly one screen class handed to pushActivity; any other id is
		// ignored.
		switch (v.getId()) {
		case R.id.btn_jiangzuo:
			pushActivity(LectureActivity.class);
			break;
		case R.id.btn_search:
			pushActivity(SearchActivity.class);
			break;
		case R.id.btn_question:
			pushActivity(QuestionActivity.class);
			break;
		default:
			break;
		}
	}
}
