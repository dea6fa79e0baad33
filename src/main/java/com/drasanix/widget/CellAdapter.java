/*
 * Builds a fixed six-row grid from a Detail in the constructor and serves each row as a horizontal
 * strip of colored text cells. Row 0 holds the years and each later row holds one statistic, with
 * one cell per DetailItem, so items become columns. getView reuses a TableLayout, clears it and
 * refills it from the prebuilt Table row, so mDetail is never read after construction.
 */
package com.drasanix.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrivan.R;
import com.solrivan.model.Detail;
import com.solrivan.model.DetailItem;

public class CellAdapter extends BaseAdapter {
	private Context mContext;
	private Detail mDetail;
	/**
	 * Row labels indexed by row number; entry 0 heads the year row.
	 */
	private final String[] titles = {"","省控线","最高分","安全线","门槛线","录取人数"};
	private Table mTable;

	public CellAdapter(Context mContext, Detail mDetail) {
		this.mContext = mContext;
		this.mDetail = mDetail;
		mTable = new Table();
		// Six iterations, one per titles entry; each row gets its label cell first, then one cell
		// per item.
		for (int i = 0; i < 6; i++) {
			Table.TableRow tableRow = new Table.TableRow();
			if (i == 0) {
				//最左边标题
				tableRow.tableCells.add(new Table.TableCell(titles[i],Color.argb(255,126,192,238)));
			} else {

				// Label backgrounds alternate by row: rows 1, 3 and 5 are white and rows 2 and 4
				// gray, the same pattern the data cells below use.
				if (i % 2 == 1) {
					tableRow.tableCells.add(new Table.TableCell(titles[i],Color.WHITE));
				} else {
					tableRow.tableCells.add(new Table.TableCell(titles[i],Color.argb(255,102,102,102)));
				}
			}

			// With an empty item list, each row holds only its label cell.
			for (int j = 0; j < mDetail.getList().size(); j++) {
				DetailItem item = mDetail.getList().get(j);

				if (i == 0) {
					//第一行年份
					tableRow.tableCells.add(new Table.TableCell(item.getYear(),Color.argb(255,126,192,238)));
				} else if (i == 1) {
					//省控线
					tableRow.tableCells.add(new Table.TableCell(item.getpScore(),Color.WHITE));
				} else if (i == 2) {
					//最高分
					tableRow.tableCells.add(new Table.TableCell(item.getMaxScore(),Color.argb(255,102,102,102)));
				} else if (i == 3) {
					//安全线
					tableRow.tableCells.add(new Table.TableCell(item.getsScore(),Color.WHITE));
				} else if (i == 4) {
					//门槛线
					tableRow.tableCells.add(new Table.TableCell(item.getMinScore(),Color.argb(255,102,102,102)));
				} else if (i == 5) {
					//录取人数
					tableRow.tableCells.add(new Table.TableCell(item.getCount(),Color.WHITE));
				}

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
			// The casts below rely on recycled views being TableLayouts made here; removeAllViews
			// drops the previous row's cells before the new ones are added.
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
				// Every cell is a fixed 100 dp wide whatever the item count; at a density of 2
				// that is 200 px.
				float pixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, mContext.getResources().getDisplayMetrics());
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)pixels,LayoutParams.WRAP_CONTENT);
				//压缩一个像素
				params.setMargins(0, 0, 1, 1);
				view.setBackgroundColor(tableCell.color);
				addView(view,params);
			}
		}
	}

}
