/*
 * Shows one lecture's details and lets the user go back or move on to the listening screen.
 * initView reads the Lecture from the parent activity's intent, removes it there, fills the header
 * views and keeps it in a field. onClick later puts the Lecture back on that same parent intent
 * before pushing LectureListenActivity, which reads it from there. The checkbox switches the
 * description between a short and a long view.
 */
package com.solrivan;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrivan.basic.BasicActivity;
import com.solrivan.client.DataClient;
import com.solrivan.model.Lecture;

public class LectureDetailActivity extends BasicActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private Lecture lecture;
	private CheckBox lecture_content_more;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lecturedetail);
		initTitle();
		initView();
	}
	
	private void initTitle() {
		Button btn_left = (Button)findViewById(R.id.btn_left);
		btn_left.setOnClickListener(this);
		TextView title = (TextView)findViewById(R.id.title);
		title.setText(R.string.lecture_detail);
		Button btn_right = (Button)findViewById(R.id.btn_right);
		btn_right.setVisibility(View.INVISIBLE);
		
	}
	
	private void initView() {
		// The extra lives on the parent's intent, not this activity's own. It is removed right
		// after reading, so the next screen sees a lecture only when onClick puts it back.
		lecture = (Lecture) getParent().getIntent().getSerializableExtra("lecture");
		getParent().getIntent().removeExtra("lecture");
		
		ImageView head = (ImageView)findViewById(R.id.head);
		TextView lecture_title = (TextView)findViewById(R.id.lecture_title);
		TextView lecture_author = (TextView)findViewById(R.id.lecture_author);
		TextView lecture_time = (TextView)findViewById(R.id.lecture_time);
		TextView lecture_playtime = (TextView)findViewById(R.id.lecture_playtime);
		TextView lecture_content = (TextView)findViewById(R.id.lecture_content);
		// With no extra, the views keep their layout defaults and the listen button does nothing.
		if (lecture != null) {
			DataClient.displayImage(lecture.getPicture(), head);
			lecture_title.setText(lecture.getName());
			lecture_author.setText("专家："+lecture.getTeacher());
			lecture_time.setText(lecture.getDate());
			lecture_playtime.setText(lecture.getTime());
			lecture_content.setText(lecture.getInformation());
		}
		
		lecture_content_more = (CheckBox)findViewById(R.id.lecture_content_more);
		// The box is cleared before the listener is attached, so this reset triggers no
		// onCheckedChanged call.
		lecture_content_more.setChecked(false);
		lecture_content_more.setOnCheckedChangeListener(this);
		
		Button listen = (Button)findViewById(R.id.listen);
		listen.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			popActivity();
			break;
		case R.id.listen:
			if (lecture == null) {
				break;
			}
			// Status "2" blocks listening with a notice dialog built on the parent activity. Any
			// other status, including null, goes on to the listening screen.
			if("2".equals(lecture.getStatus())){
				AlertDialog alertDialog = new AlertDialog.Builder(getParent())
				.setTitle("提示")
				.setMessage("该讲座未开始")
				.setNegativeButton("确定", null).create();
				alertDialog.show();
			}else{
				getParent().getIntent().putExtra("lecture", lecture);
				pushActivity(LectureListenActivity.class);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		TextView lecture_content = (TextView)findViewById(R.id.lecture_content);
		// Checked expands the description to 30 lines and unchecked collapses it to 3. The field
		// is the only box wired to this listener.
		if(lecture_content_more.isChecked()){
			lecture_content.setMaxLines(30);
		}else{
			lecture_content.setMaxLines(3);
		}
	}
}
