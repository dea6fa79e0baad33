/*
 * Fills the three labels from AppClient's current user, which must be set before this screen
 * starts, and makes the title bar's right button the only way on.
 */
package com.solrivan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solrivan.client.AppClient;
import com.solrivan.model.User;
import com.umeng.analytics.MobclickAgent;

/**
 * Registration step 2/2: shows the new account; finishing opens the tabs.
 */
public class RegisterInfoActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register2);

		// With the left button hidden, the title bar offers no way back to step 1.
		findViewById(R.id.btn_left).setVisibility(View.INVISIBLE);
		TextView tv_title = (TextView) findViewById(R.id.title);
		tv_title.setText(getString(R.string.phoneregister) + "(2/2)");
		Button btn_right = (Button) findViewById(R.id.btn_right);
		btn_right.setText(R.string.finish);
		btn_right.setOnClickListener(this);

		User user = AppClient.getInstance().getUser();
		((TextView) findViewById(R.id.username)).setText(user.getUsername());
		((TextView) findViewById(R.id.tel)).setText(user.getTelephone());
		((TextView) findViewById(R.id.email)).setText(user.getEmail());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The analytics agent's onResume and onPause must stay paired with the activity's own
		// lifecycle calls.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		// Only the right button has this listener; finishing keeps Back from returning here, and
		// MainTabActivity checks the login again when it starts.
		startActivity(new Intent(this, MainTabActivity.class));
		finish();
	}
}
