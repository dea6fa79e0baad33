/*
 * Shows the result of a student search. It takes the query URL left in the parent activity's
 * intent, fetches it in StudentTask, and fills a summary line plus up to three titled tables. Each
 * table slot is a title TextView, a HorizontalScrollView and a ListView at the same array index.
 * The fetched map's "info" entry gives the summary and its "list" entry a list of SchoolPass. A
 * null map means the fetch failed and an empty map means no results.
 */
package com.solrivan;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solrivan.basic.BasicActivity;
import com.solrivan.model.SchoolPass;
import com.solrivan.utils.HtmlUtil;
import com.drasanix.widget.PassCellAdapter;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * 学生详细信息 用于显示按学生搜索返回的详细信息
 * */
public class SearchStudentDetailActivity extends BasicActivity implements
		View.OnClickListener {
	private TextView info;
	private TextView infos[];
	private ListView listViews[];
	private HorizontalScrollView horizontalScrollViews[];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_studentdetail);
		initTitle();
		initView();
	}

	private void initTitle() {
		Button btn_left = (Button) findViewById(R.id.btn_left);
		btn_left.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.result_student);
		Button btn_right = (Button) findViewById(R.id.btn_right);
		btn_right.setVisibility(View.INVISIBLE);
	}

	private void initView() {
		info = (TextView) findViewById(R.id.info);
		// The three arrays are parallel: index i of each belongs to the same result section.
		infos = new TextView[3];
		horizontalScrollViews = new HorizontalScrollView[3];
		listViews = new ListView[3];
		infos[0] = (TextView) findViewById(R.id.info1);
		infos[1] = (TextView) findViewById(R.id.info2);
		infos[2] = (TextView) findViewById(R.id.info3);
		horizontalScrollViews[0] = (HorizontalScrollView) findViewById(R.id.horizontalScrollView1);
		horizontalScrollViews[1] = (HorizontalScrollView) findViewById(R.id.horizontalScrollView2);
		horizontalScrollViews[2] = (HorizontalScrollView) findViewById(R.id.horizontalScrollView3);
		listViews[0] = (ListView) findViewById(R.id.detail1);
		listViews[1] = (ListView) findViewById(R.id.detail2);
		listViews[2] = (ListView) findViewById(R.id.detail3);

		String url = getParent().getIntent().getStringExtra("url");
		// Removing the extra right after reading it consumes the URL once, so a later screen
		// cannot pick up a stale query.
		getParent().getIntent().removeExtra("url");
		StudentTask task = new StudentTask();
		task.execute(url);
		// onPostExecute dismisses this loading dialog on every outcome.
		showDialog("正在加载");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			popActivity();
			break;
		default:
			break;
		}
	}

	private class StudentTask extends
			AsyncTask<String, Void, Map<String, Object>> {
		@Override
		protected Map<String, Object> doInBackground(String... params) {
			Map<String, Object> map = null;
			try {
				map = HtmlUtil.loadSchoolPass(params[0]);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return map;
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			dismissDialog();
			if (null != result) {
				if (0 == result.size()) {
					Toast.makeText(SearchStudentDetailActivity.this, "查询结果为空",
							1000).show();
				} else {
					info.setText(result.get("info").toString());
					List<SchoolPass> list = (List<SchoolPass>) result
							.get("list");
					// Only the first three SchoolPass entries are shown, since there are three
					// slots. With two entries, indices 0 and 1 are filled and slot 2 keeps its
					// layout state.
					for (int i = 0; i < list.size() && i < 3; i++) {
						SchoolPass schoolPass = list.get(i);
						infos[i].setText(schoolPass.getType());
						listViews[i].setAdapter(new PassCellAdapter(
								SearchStudentDetailActivity.this, schoolPass
										.getList()));
						// Each filled slot's title, scroll view and list are made visible
						// together.
						infos[i].setVisibility(View.VISIBLE);
						horizontalScrollViews[i]
								.setVisibility(View.VISIBLE);
						listViews[i].setVisibility(View.VISIBLE);
					}
				}
			} else {
				Toast.makeText(SearchStudentDetailActivity.this, "网络连接超时", 1000)
						.show();
			}
		}
	}
}
