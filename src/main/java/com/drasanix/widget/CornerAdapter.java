/*
 * Turns any list into widget_listitem rows, putting each element's toString() into the row's
 * leftText view; getCount, getItem and getView all read the one held list by position.
 */
package com.drasanix.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solrivan.R;

import java.util.List;

/**
 * One widget_listitem row per item: its text on the left, an arrow on the right.
 */
public class CornerAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Kept by reference, not copied, so later changes to the caller's list show once
	 * notifyDataSetChanged is called.
	 */
	private List<?> mList;

	public CornerAdapter(Context context, List<?> list) {
		this.mContext = context;
		this.mList = list;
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
		// Ids are positions, so an item's id changes when rows are inserted or removed before it.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row keeps its layout and only gets new text.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.widget_listitem, null);
		}
		((TextView) convertView.findViewById(R.id.leftText)).setText(mList.get(position).toString());
		return convertView;
	}
}
