/*
 * Hosts a stack of child activities inside one ActivityGroup and shows only the top child's window
 * in the layout that subclasses supply through getMainView. addView starts a child under a fresh
 * random id through the LocalActivityManager, slides the old top out and the new one in, and
 * pushes an id/view pair. pop and popToRoot destroy children by those ids and reattach the view
 * left on top. onCreate must run before any of these because it creates the stack, and key events
 * go to the current child whenever there is one.
 */
package com.solrivan.basic;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.solrivan.R;

import java.util.Stack;
import java.util.UUID;

public abstract class ActivityStack extends ActivityGroup{
	/**
	 * Each entry pairs a child's LocalActivityManager id with its decor view; the root child sits
	 * at the bottom.
	 */
	protected Stack<StackElement> stack; // activity栈保存已启动的Activity id

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.stack = new Stack<StackElement>();
	}

	public void addView(Intent intent) {
		// A random id makes every start a separate child in the local manager, so pushing the same
		// Intent twice gives two stack entries.
		String id = UUID.randomUUID().toString(); // activity id
		if (!this.stack.isEmpty()) {
			this.stack.peek().getView().clearFocus();
			// Begin the animation for the deactivation of the last view
			Animation deactivation = AnimationUtils.loadAnimation(this, R.anim.left_out);
			this.stack.peek().getView().startAnimation(deactivation);
		}
		// Only one window is attached at a time; the previous view stays referenced by its stack
		// entry so pop can attach it again.
		this.getMainView().removeAllViews();

		Window window = getLocalActivityManager().startActivity(id,
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			
		View windowView = window.getDecorView();
		// The first child pushed gets no slide-in animation, matching the absent slide-out above.
		if (!this.stack.isEmpty()) {
			// Begin the animation for the activation of the new view
			Animation activation = AnimationUtils.loadAnimation(this, R.anim.right_in);
			windowView.startAnimation(activation);
		}
		this.getMainView().addView(windowView,
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

		this.getMainView().requestFocus();

		StackElement se = new StackElement();
		se.setId(id);
		se.setView(windowView);

		this.stack.push(se);
	}

	/**
	 * 可视化activity出栈
	 */
	public void pop() {
		final int size = this.stack.size();
		StackElement se = null;

		// With more than one entry the top child is destroyed with finish set to true; with
		// exactly one, the root is kept and simply reattached.
		if (size > 1) {
			StackElement tmp = this.stack.pop();
			Animation deactivation = AnimationUtils.loadAnimation(this, R.anim.right_out);
			tmp.getView().startAnimation(deactivation);
			getLocalActivityManager().destroyActivity(tmp.getId(), true);

			se = this.stack.peek();
			Animation activation = AnimationUtils.loadAnimation(this, R.anim.left_in);
			se.getView().startAnimation(activation);
		} else if (size == 1) {
			se = this.stack.peek();
		}

		this.getMainView().removeAllViews();
		this.getMainView().addView(se.getView(),
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

		this.getMainView().requestFocus();
	}

	public void popToRoot() {
		// Stops at one entry so the root child survives; with four entries, three are popped and
		// destroyed from the top down.
		while (this.stack.size() > 1) {
			StackElement tmp = this.stack.pop();
			// 执行activity销毁并移除
			getLocalActivityManager().destroyActivity(tmp.getId(), true);
		}

		StackElement se = this.stack.peek();
		this.getMainView().removeAllViews();
		this.getMainView().addView(se.getView());
		this.getMainView().requestFocus();
	}

	/**
	 * Package-private hook: the container every child window is added to and removed from.
	 */
	abstract LinearLayout getMainView();

	public boolean dispatchKeyEvent(KeyEvent event) {
		// Forwards the key event to the current child so its own handlers run instead of the
		// group's.
		if (this.getCurrentActivity() != null) {
			return this.getCurrentActivity().dispatchKeyEvent(event);
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	public int size() {
		return this.stack.size();
	}

	/**
	 * pos counts from the bottom of the stack, so 0 is the root child and size() - 1 is the
	 * visible one.
	 */
	public Activity getActivity(int pos) {
		return this.getLocalActivityManager().getActivity(this.stack.get(pos).getId());
	}
	
	public Stack<StackElement> getStack(){
		return stack;
	}
}
