/*
 * Binds a list of Question objects to the same list item layout AnswerAdapter uses, showing title,
 * date, content and a labeled answer count, with the bottom-right view switching the main tab
 * screen to tab 1.
 */
package com.drasanix.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solrivan.MainTabActivity;
import com.solrivan.R;
import com.solrivan.model.Question;

import java.util.List;

public class QuestionAdapter extends BaseAdapter {
	private Context mContext;
	private List<Question> mList;

	public QuestionAdapter(Context mContext, List<Question> mList) {
		this.mContext = mContext;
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
			// No visibility is set on the bottom views here, so they keep the layout's own
			// setting.
			convertView.setTag(viewHolder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();

		Question question = mList.get(position);
		holder.top_left.setText(question.getTitle() );
		holder.top_right.setText(question.getDate());
		holder.center.setText(question.getContent());
		holder.bottom_left.setText("答案："+question.getAnswer_count());
		// A new listener is set on every bind; it ignores the row and always switches the current
		// tab to index 1 through MainTabActivity's shared instance.
		holder.bottom_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainTabActivity.getInstance().setCurrentTab(1);
			}
		});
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
