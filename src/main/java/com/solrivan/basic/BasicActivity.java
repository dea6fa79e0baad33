/*
 * Gives embedded screens navigation and a progress dialog by forwarding to the parent activity,
 * which must be a TabContentActivity or pushActivity and popActivity throw ClassCastException.
 */
package com.solrivan.basic;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;

/**
 * A screen inside a tab: it lives in a TabContentActivity's stack, so pushing, popping, back and
 * dialogs all go through getParent().
 */
public class BasicActivity extends Activity {
	protected ProgressDialog progressDialog;

	public void pushActivity(Class<?> targetClazz) {
		((TabContentActivity) getParent()).addView(targetClazz);
	}

	public void popActivity() {
		((TabContentActivity) getParent()).pop();
	}

	public void showDialog(String message) {
		progressDialog = ProgressDialog.show(getParent(), "", message);
	}

	/**
	 * Closes the dialog stored by the last showDialog call, so showDialog must come first.
	 */
	public void dismissDialog() {
		progressDialog.dismiss();
	}

	/**
	 * Lets the parent hand results to this child, because onActivityResult itself is protected.
	 */
	public void onChildActivityResult(int requestCode, int resultCode, Intent data) {
		onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		getParent().onBackPressed();
	}
}
