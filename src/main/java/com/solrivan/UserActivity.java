/*
 * Fills the profile labels once in onCreate from AppClient's current user and starts the avatar
 * download, so later changes to the user show only when the screen is created again.
 */
package com.solrivan;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrivan.basic.BasicActivity;
import com.solrivan.client.AppClient;
import com.solrivan.client.DataClient;
import com.solrivan.model.User;

/**
 * The logged-in user's profile.
 */
public class UserActivity extends BasicActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user);
		findViewById(R.id.btn_left).setVisibility(View.INVISIBLE);
		((TextView) findViewById(R.id.title)).setText(R.string.user);
		findViewById(R.id.btn_right).setVisibility(View.INVISIBLE);

		User user = AppClient.getInstance().getUser();
		// Nothing is loaded for a null or empty URL, and the layout's own image stays.
		DataClient.displayImage(user.getHeadphotoUrl(), (ImageView) findViewById(R.id.image_head));
		((TextView) findViewById(R.id.username)).setText(user.getNickname() == null ? user.getUsername() : user.getNickname());
		((TextView) findViewById(R.id.email)).setText(user.getEmail());
		((TextView) findViewById(R.id.tel)).setText(user.getTelephone());
		((TextView) findViewById(R.id.address)).setText(user.getArea());
		((TextView) findViewById(R.id.type)).setText(user.getType());
	}
}
