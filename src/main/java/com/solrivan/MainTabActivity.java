/*
 * Acts as the launcher gate and the tab host: with a logged-in user it builds five tabs, each
 * running its own navigation activity, and records itself so other screens can switch tabs through
 * getInstance().setCurrentTab.
 */
package com.solrivan;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.solrivan.client.AppClient;
import com.solrivan.model.User;

/**
 * The launcher: without a saved login it opens LoginActivity instead of the five tabs.
 */
public class MainTabActivity extends TabActivity {
	/**
	 * Stays null until an onCreate with a logged-in user has run.
	 */
	private static MainTabActivity instance;

	public static MainTabActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		User user = AppClient.getInstance().getUser();
		// Returning before setContentView means no tabs are built for the instance being finished.
		if (user == null || user.getId() == null) {
			startActivity(new Intent(this, LoginActivity.class));
			finish();
			return;
		}
		instance = this;
		setContentView(R.layout.activity_maintab);
		addTab(R.string.homepage, HomePageNavigationActivity.class);
		addTab(R.string.expert, ExpertNavigationActivity.class);
		addTab(R.string.tool, ToolNavigationActivity.class);
		addTab(R.string.user, UserNavigationActivity.class);
		addTab(R.string.set, SetNavigationActivity.class);
	}

	private void addTab(int label, Class<?> clazz) {
		TabHost tabHost = getTabHost();
		String text = getString(label);
		tabHost.addTab(tabHost.newTabSpec(text).setIndicator(text).setContent(new Intent(this, clazz)));
	}

	/**
	 * Indexes follow the addTab order: 0 homepage, 1 expert, 2 tool, 3 user, 4 set.
	 */
	public void setCurrentTab(int index) {
		getTabHost().setCurrentTab(index);
	}
}
