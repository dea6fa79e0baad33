/*
 * Plain container for grid data: rows hold ordered cells, each with text and an ARGB color, filled
 * by the cell adapters and read back row by row.
 */
package com.drasanix.widget;

import java.util.ArrayList;
import java.util.List;

public class Table {
	public List<TableRow> tableRows;
	public Table () {
		tableRows = new ArrayList<TableRow>();
	}
	public static class TableRow {
		public List<TableCell> tableCells;
		public TableRow () {
			tableCells = new ArrayList<TableCell>();
		}
	}
	public static class TableCell {
		public String text;
		public int color;

		public TableCell (String text,int color) {
			this.text = text;
			this.color = color;
		}
	}
}
