/*
 * A plain mutable holder; both fields start null and are set separately.
 */
package com.solrivan.basic;

import android.view.View;

/**
 * One screen on an ActivityStack: its LocalActivityManager id and its window's view.
 */
public class StackElement {
	private String id;
	private View view;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}
}
