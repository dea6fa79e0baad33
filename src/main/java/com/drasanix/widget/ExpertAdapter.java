/*
 * Shows a list of Expert objects, one inflated row per expert, with the name, two prefixed text
 * fields and a head image that DataClient.displayImage loads from the expert's URL.
 */
package com.drasanix.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrivan.R;
import com.solrivan.client.DataClient;
import com.solrivan.model.Expert;

import java.util.List;

public class ExpertAdapter extends BaseAdapter {
	private Context mContext;
	private List<Expert> mList;

	public ExpertAdapter(Context mContext, List<Expert> mList) {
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
		// Only inflation is skipped for recycled rows; with no holder kept, the four child views
		// are looked up again on every call.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.widget_expert_listitem, null);
		}
		ImageView headImageView = (ImageView) convertView.findViewById(R.id.head);
		TextView nameTextView = (TextView) convertView.findViewById(R.id.name);
		TextView goodTextView = (TextView) convertView.findViewById(R.id.good);
		TextView good_position = (TextView) convertView.findViewById(R.id.good_position);

		nameTextView.setText(mList.get(position).getName());
		// String concatenation shows a null field as the text null rather than failing.
		goodTextView.setText("擅长领域："+mList.get(position).getGood());
		good_position.setText("擅长区域："+mList.get(position).getGoodplace());

		// The image is requested on every bind, recycled rows included.
		DataClient.displayImage(mList.get(position).getImageUrl(), headImageView);
		return convertView;
	}
}
