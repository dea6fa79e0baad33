/*
 * Service introduction screen. The left button returns with popActivity, and the service button
 * asks for confirmation in a dialog built on the parent activity before it places a call.
 */
package com.solrivan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solrivan.basic.BasicActivity;

public class ToolServiceActiviy extends BasicActivity implements View.OnClickListener {

	/**
	 * The same field feeds both the dialog message and the tel: URI, so the number shown always
	 * matches the number dialled.
	 */
	private String			serviceNumber	= "010-00000000";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_toolservice);
		
		initTitle();
		loadView();
	}
	
	private void initTitle(){
		Button btn_left = (Button) findViewById(R.id.btn_left);
		btn_left.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.serviceintroduce);
		Button btn_right = (Button) findViewById(R.id.btn_right);
		btn_right.setVisibility(View.INVISIBLE);
	}
	
	private void loadView(){
		Button btn_service = (Button) findViewById(R.id.btn_service);
		
		btn_service.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			popActivity();
			break;
		case R.id.btn_service:
			new AlertDialog.Builder(this.getParent())
			.setTitle("提示")
			.setMessage("呼叫" + serviceNumber)
			.setPositiveButton("确定", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					// ACTION_CALL starts the call directly without the dialer, which needs the
					// CALL_PHONE permission.
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + serviceNumber));
					startActivity(intent);
				}
			}).setNegativeButton("取消", null).show();
			break;

		default:
			break;
		}
	}

}
