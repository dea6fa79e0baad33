/*
 * Builds the ArrayAdapters that the app's spinners use, and holds the fixed choice lists behind
 * them. Every factory passes its adapter through dropDown, so each spinner shows
 * simple_spinner_item when closed and simple_spinner_dropdown_item when open. The paired arrays
 * must keep the same length and order. A spinner position picks the label from one array and the
 * value from its partner at the same index.
 */
package com.solrivan.utils;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.solrivan.R;

import java.util.List;

/**
 * Spinner adapters and the choices the search screens offer; each ID array lines up with its
 * string array.
 */
public class AdapterUtil {
	public static final String[] addressStrings = {"北京", "天津", "河北", "山西", "内蒙古", "辽宁", "吉林", "黑龙江",
			"上海", "江苏", "浙江", "安徽", "福建", "江西", "山东", "河南", "湖北", "湖南", "广东", "广西", "海南", "重庆",
			"四川", "贵州", "云南", "西藏", "陕西", "甘肃", "青海", "宁夏", "新疆"};
	/**
	 * addressIDs[i] is the value that goes with addressStrings[i]. Both arrays hold 31 entries, so
	 * adding or removing a region means editing both at the same position.
	 */
	public static final int[] addressIDs = {11, 12, 13, 14, 15, 21, 22, 23, 31, 32, 33, 34, 35, 36, 37, 41, 42, 43,
			44, 45, 46, 50, 51, 52, 53, 54, 61, 62, 63, 64, 65};
	public static final String[] searchTypes = {"分数", "位次"};
	public static final String[] searchYears = {"2013", "2012", "2011", "2010", "2009", "2008"};
	public static final String[] specialtyClass1 = {"请选择", "哲学", "经济学", "法学", "教育学", "文学", "历史学", "理学",
			"工学", "农学", "医学", "管理学", "艺术学"};
	/**
	 * Index 0 pairs the "请选择" prompt with "-1", which no real class here uses, so a caller can
	 * tell that nothing was chosen. This array and specialtyClass1 both hold 13 entries.
	 */
	public static final String[] specialtyClassIDs1 = {"-1", "01", "02", "03", "04", "05", "06", "07", "08", "09", "10",
			"12", "13"};
	public static final String[] specialtyClass2 = {"请选择", "农林牧渔", "交通运输", "生化与药品", "资源开发与测绘", "材料与能源",
			"土建", "水利", "制造", "电子信息", "环保气象与安全", "轻纺食品", "财经", "医药卫生", "旅游", "公共事业", "文化教育",
			"艺术设计传媒", "公安", "法律"};
	/**
	 * Pairs with specialtyClass2 the same way: 20 entries each, with "-1" under the prompt.
	 */
	public static final String[] specialtyClassIDs2 = {"-1", "51", "52", "53", "54", "55", "56", "57", "58", "59", "60",
			"61", "62", "63", "64", "65", "66", "67", "68", "69"};

	public static ArrayAdapter<CharSequence> createLayerAdapter(Context context) {
		return dropDown(ArrayAdapter.createFromResource(context, R.array.layers, android.R.layout.simple_spinner_item));
	}

	public static ArrayAdapter<CharSequence> createPiciAdapter(Context context) {
		return dropDown(ArrayAdapter.createFromResource(context, R.array.pc, android.R.layout.simple_spinner_item));
	}

	public static ArrayAdapter<String> createStringsAdapter(Context context, String[] strings) {
		return dropDown(new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, strings));
	}

	/**
	 * Gives a one-item spinner holding only the prompt, for a spinner whose real choices are not
	 * known yet.
	 */
	public static ArrayAdapter<String> createChooseAdapter(Context context) {
		return createStringsAdapter(context, new String[] {"请选择"});
	}

	public static <T> ArrayAdapter<T> createListAdapter(Context context, List<T> list) {
		return dropDown(new ArrayAdapter<T>(context, android.R.layout.simple_spinner_item, list));
	}

	/**
	 * Sets the open-list layout on the adapter in place and returns the same adapter, so each
	 * factory can wrap its constructor call in it.
	 */
	private static <T> ArrayAdapter<T> dropDown(ArrayAdapter<T> adapter) {
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return adapter;
	}
}
