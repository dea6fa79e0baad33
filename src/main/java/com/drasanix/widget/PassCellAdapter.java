/*
 * Turns a list of SchoolPassItem into a table with one gray header row of four titles followed by
 * one white row per item, and shows each row as a horizontal strip of four text cells. The table
 * is built once in the constructor, so later changes to the list do not reach the display. Cell
 * widths split the screen width into four after subtracting a 10 dp margin on each side.
 */
package com.drasanix.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrivan.R;
import com.solrivan.model.SchoolPassItem;

import java.util.List;

public class PassCellAdapter extends BaseAdapter {
	private Context mContext;
	private List<SchoolPassItem> mList;
	private final String[] titles = {"院校名称","专业名称","同分录取人数","专业录取人数"};
	private Table mTable;

	public PassCellAdapter(Context mContext, List<SchoolPassItem> mList) {
		this.mContext = mContext;
		this.mList = mList;
		mTable = new Table();
		// The loop runs mList.size() + 1 times: index 0 is the header and index i holds item i -
		// 1, so an empty list still yields the header row.
		for (int i = 0; i <= mList.size(); i++) {
			Table.TableRow tableRow = new Table.TableRow();
			if (i == 0) {
				tableRow.tableCells.add(new Table.TableCell(titles[0],Color.argb(255,187,187,187)));
				tableRow.tableCells.add(new Table.TableCell(titles[1],Color.argb(255,187,187,187)));
				tableRow.tableCells.add(new Table.TableCell(titles[2],Color.argb(255,187,187,187)));
				tableRow.tableCells.add(new Table.TableCell(titles[3],Color.argb(255,187,187,187)));
			} else {
				SchoolPassItem item = mList.get(i -1);
				tableRow.tableCells.add(new Table.TableCell(item.getName(),Color.WHITE));
				tableRow.tableCells.add(new Table.TableCell(item.getSpecialty(),Color.WHITE));
				tableRow.tableCells.add(new Table.TableCell(item.getCount1(),Color.WHITE));
				tableRow.tableCells.add(new Table.TableCell(item.getCount2(),Color.WHITE));
			}
			mTable.tableRows.add(tableRow);
		}
	}

	@Override
	public int getCount() {
		return mTable.tableRows.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A recycled TableLayout is cleared before refilling, or the previous row's cells
			// would stay in it.
			convertView = new TableLayout(mContext);
		}
		((TableLayout)convertView).removeAllViews();
		((TableLayout)convertView).addCells(mTable.tableRows.get(position));
		return convertView;
	}

	private class TableLayout extends LinearLayout{
		private Context mContext;
		public TableLayout(Context context) {
			super(context);
			this.mContext = context;
			setOrientation(LinearLayout.HORIZONTAL);

		}

		public void addCells(Table.TableRow tableRow) {
			for (int i = 0; i < tableRow.tableCells.size(); i++) {
				Table.TableCell tableCell = tableRow.tableCells.get(i);
				TextView view = (TextView) LayoutInflater.from(mContext).inflate(
						R.layout.grid_textview, null);
				view.setText(tableCell.text);
				WindowManager wm = (WindowManager) getContext()
						.getSystemService(Context.WINDOW_SERVICE);
				// Width is read from the default display for each cell; on a 1080 px screen at
				// density 3, pixels is 30, so each cell is (1080 - 60) / 4 - 2 = 253 px wide.
				int width = wm.getDefaultDisplay().getWidth();
				float pixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, mContext.getResources().getDisplayMetrics());
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)(width-pixels*2)/4-2,LayoutParams.MATCH_PARENT);
				//压缩一个像素
				params.setMargins(0, 0, 1, 1);
				view.setBackgroundColor(tableCell.color);
				addView(view,params);
			}
		}
	}
}
