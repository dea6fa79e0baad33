/*
 * Binds a list of Answer objects to list rows, one row per answer, filling the top-left, top-right
 * and center text of the question list item layout with the answer's creator id, creation date and
 * content. Row views are recycled: a holder of looked-up children is built once per inflated view
 * and kept in its tag, so later binds skip the lookups.
 */
package com.drasanix.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solrivan.R;
import com.solrivan.model.Answer;

import java.util.List;

public class AnswerAdapter extends BaseAdapter {
	private Context mContext;
	private List<Answer> mList;

	public AnswerAdapter(Context mContext, List<Answer> mList) {
		this.mContext = mContext;
		// The list is kept by reference, so the row count follows later changes made to the same
		// list object.
		this.mList = mList;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever items are inserted or removed.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.widget_question_listitem, null);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.top_left = (TextView) convertView.findViewById(R.id.top_left);
			viewHolder.top_right = (TextView) convertView.findViewById(R.id.top_right);
			viewHolder.center = (TextView) convertView.findViewById(R.id.center);
			viewHolder.bottom_left = (TextView) convertView.findViewById(R.id.bottom_left);
			viewHolder.bottom_right = convertView.findViewById(R.id.bottom_right);
			// Both bottom views are hidden only when a row is inflated; nothing here shows them
			// again, so recycled rows keep them hidden.
			viewHolder.bottom_left.setVisibility(View.INVISIBLE);  
			viewHolder.bottom_right.setVisibility(View.INVISIBLE);
			convertView.setTag(viewHolder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();

		Answer answer = mList.get(position);
		holder.top_left.setText(answer.getCreateUserId());
		holder.top_right.setText(answer.getCreatedate());
		holder.center.setText(answer.getAnswerContent());
		return convertView;
	}

	private class ViewHolder {
		TextView top_left;
		TextView top_right;
		TextView center;
		TextView bottom_left;
		View bottom_right;
	}
}
