/*
 * Concrete stack host for a tab: it builds a full-size LinearLayout that serves both as content
 * view and as the container for child windows. Children are opened by class, and resume and pause
 * are reported to the MobclickAgent analytics. Back presses pop the child stack, and at the root a
 * dialog asks before finishing. Activity results received here are passed to the current child
 * when it is a BasicActivity.
 */
package com.solrivan.basic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.umeng.analytics.MobclickAgent;

public class TabContentActivity extends ActivityStack {

	private LinearLayout mainView;

    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Created after super.onCreate, so the stack exists before any child can be added.
        this.mainView = new LinearLayout(this);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        this.setContentView(this.mainView,layoutParams);
	}
    
    protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
    
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
    LinearLayout getMainView() {
		return this.mainView;
	}
    
    /**
     * 在当前标签页中以栈的方式打开目标activity
     * 
     * @param targetClazz
     * 要打开的activity类
     */
	protected void addView(Class<?> targetClazz) {
		Intent it = new Intent(this, targetClazz);
		addView(it);
	}
	
	 @Override
	public void onBackPressed() {
		// At the root, popping would leave nothing to show, so a dialog asks instead; only the
		// positive button finishes, and the negative button's null listener just dismisses it.
		if (size() == 1) {
			AlertDialog alert = new AlertDialog.Builder(this).setTitle("\u662f\u5426\u9000\u51fa\u7a0b\u5e8f\uff1f").setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(
						DialogInterface dialog, int which) {
					finish();
				}
			}).setNegativeButton("\u53d6\u6d88", null).create();
			alert.show();
		} else {
			pop();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The current child gets the result first through onChildActivityResult, then the group's
		// own handling runs.
		Activity activity = getLocalActivityManager().getCurrentActivity();
		if (activity instanceof BasicActivity) {
			BasicActivity baseActivity = (BasicActivity) activity;
			baseActivity.onChildActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
