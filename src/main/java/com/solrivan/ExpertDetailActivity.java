/*
 * Shows one expert's profile and offers a phone call to a service line. initView reads and removes
 * the "expert" extra that ExpertActivity put on the parent intent, and fills the image and
 * labelled text fields when it is present. A checkbox expands or collapses the introduction text,
 * and the sign-up button opens a confirmation dialog whose positive button starts a call intent to
 * serviceNumber.
 */
package com.solrivan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrivan.basic.BasicActivity;
import com.solrivan.client.DataClient;
import com.solrivan.model.Expert;

public class ExpertDetailActivity extends BasicActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	private TextView information;
	private CheckBox information_more;
	private Expert expert;
	/**
	 * Dialed through a tel: URI by the dialog's positive button and also shown in the dialog
	 * message.
	 */
	private String serviceNumber = "010-12345678";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_expert_detail);
		initTitle();
		initView();
	}

	private void initTitle() {
		Button btn_left = (Button) findViewById(R.id.btn_left);
		btn_left.setOnClickListener(this);
		TextView tv_title = (TextView) findViewById(R.id.title);
		tv_title.setText(R.string.expert_detail);
		Button btn_right = (Button) findViewById(R.id.btn_right);
		btn_right.setVisibility(View.INVISIBLE);
	}

	private void initView() {
		expert = (Expert) getParent().getIntent().getSerializableExtra("expert");
		// Removed right after reading so the next detail screen cannot show a stale expert.
		getParent().getIntent().removeExtra("expert");

		ImageView head = (ImageView) findViewById(R.id.head);
		TextView name = (TextView) findViewById(R.id.name);
		TextView position = (TextView) findViewById(R.id.position);
		TextView good_at = (TextView) findViewById(R.id.good_at);
		TextView good_position = (TextView) findViewById(R.id.good_position);
		information = (TextView) findViewById(R.id.information);
		// Without an expert, every field keeps its layout default and only the buttons work.
		if (expert != null) {
			DataClient.displayImage(expert.getImageUrl(), head);
			name.setText("专家：" + expert.getName());
			position.setText("职位：" + expert.getPosition());
			good_at.setText("擅长领域：" +expert.getGood());
			good_position.setText("擅长区域：" + expert.getGoodplace());
			information.setText("简介：" + expert.getInformation());
		}
		information_more = (CheckBox) findViewById(R.id.information_more);
		// Called before the listener is attached, so it never fires onCheckedChanged; the
		// introduction keeps its layout line limit until the user toggles.
		information_more.setChecked(false);
		information_more.setOnCheckedChangeListener(this);
		Button baoming = (Button) findViewById(R.id.baoming);
		baoming.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			popActivity();
			break;
		case R.id.baoming:
			new AlertDialog.Builder(getParent()).setTitle("提示")
					.setMessage("呼叫" + serviceNumber)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							// ACTION_CALL places the call directly instead of opening the dialer,
							// which requires the CALL_PHONE permission.
							Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
									+ serviceNumber));
							ExpertDetailActivity.this.startActivity(intent);
						}
					}).setNegativeButton("取消", null).show();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {
		// Checked lets the introduction grow to 30 lines; unchecked cuts it back to 3.
		if (isCheck)
			information.setMaxLines(30);
		else
			information.setMaxLines(3);
	}

}
