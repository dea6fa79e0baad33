/*
 * Form for answering one question: the question id comes from the parent activity's intent, and
 * AnswerTask posts the typed answer in the background and reports the result in a dialog. On
 * success the parent's questionAnswerListActivity is refreshed, and closing the dialog pops this
 * screen.
 */
package com.solrivan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solrivan.basic.BasicActivity;
import com.solrivan.client.AppClient;
import com.solrivan.utils.AppPost;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.httpclient.HttpException;

public class QuestionAnswerActivity extends BasicActivity implements View.OnClickListener{
	private EditText answer_content;
	/**
	 * A default only; initView overwrites it with the parent's extra, which is null if that extra
	 * is missing.
	 */
	private String question_id="1";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_questionanswer);
		initTitle();
		initView();
	}
	private void initTitle() {
		Button btn_left = (Button) findViewById(R.id.btn_left);
		TextView title=(TextView) findViewById(R.id.title);
		title.setText(R.string.question);
		Button btn_right = (Button) findViewById(R.id.btn_right);
		btn_right.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
				12, getResources().getDisplayMetrics()));
		btn_right.setText(R.string.answer);
		btn_left.setOnClickListener(this);
		btn_right.setOnClickListener(this);
	}
	
	private void initView(){
		answer_content=(EditText) findViewById(R.id.answer_content);
		Button btn_answer=(Button) findViewById(R.id.btn_answer);
		btn_answer.setOnClickListener(this);
		this.question_id=getParent().getIntent().getStringExtra("question_id");
		// Removing the extra after reading consumes it; a later read returns null unless the extra
		// is set again.
		getParent().getIntent().removeExtra("question_id");
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_right:
		// The title button and the in-form button both submit the answer.
		case R.id.btn_answer:
			// Blank input shows a notice on the parent instead of posting.
			if (answer_content.getText() != null
					&& answer_content.getText().length() != 0) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("_questionId", question_id);
				map.put("_answerContent", answer_content.getText().toString());
				// The map is handed to AppPost.saveAnswer, and the creator id is taken from
				// AppClient's current user.
				map.put("_createUserId",
						AppClient.getInstance().getUser().getId());
				AnswerTask answerTask = new AnswerTask();
				answerTask.execute(map);
			} else {
				AlertDialog alertDialog = new AlertDialog.Builder(getParent())
						.setTitle("提示").setMessage("输入内容为空")
						.setNegativeButton("确定", null).create();
				alertDialog.show();
			}
			break;
		case R.id.btn_left:
			popActivity();
			break;
		}
						
	}
	
	private class AnswerTask extends AsyncTask<Map<String, String>, Void, Integer>{

		@Override
		protected Integer doInBackground(Map<String, String>... params) {
			try {
				return AppPost.saveAnswer(params[0]);
			} catch (HttpException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// -1 marks a network error; any value other than 200 is reported as a failure.
			return -1;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			// Both outcomes share this OK handler; only a success closes the screen.
			AlertDialog alertDialog = new AlertDialog.Builder(getParent())
					.setTitle("提示").setMessage("成功回答问题")
					.setNegativeButton("确定", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (result == 200) {
								popActivity();
							}
						}
					}).create();
			// Only 200 counts as success, and only then is the parent's questionAnswerListActivity
			// refreshed; any other code, including -1, swaps in the failure message before the
			// dialog is shown.
			if (result == 200) {
				alertDialog.show();
				Activity activity = getParent();
				if (activity instanceof HomePageNavigationActivity) {
					((HomePageNavigationActivity) activity).questionAnswerListActivity.refresh();
				}
			} else {
				alertDialog.setMessage("提出问题失败，请检查网络连接");
				alertDialog.show();
			}
		}
		
		
	}

}
