/*
 * Shows score-search results as two school lists. initView reads and removes the "url" extra from
 * the parent's intent, then gives SchoolTask that URL plus a copy with "&datatype=2" appended.
 * HtmlUtil.loadScoreSchool fetches both and returns a map holding "list1", "list2" and an "info"
 * string. The lists fill listview1 and listview2, and tapping a School in either one passes its
 * detail URL to DetailActiviy through the same "url" extra.
 */
package com.solrivan;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solrivan.basic.BasicActivity;
import com.solrivan.model.School;
import com.solrivan.utils.HtmlUtil;
import com.drasanix.widget.CornerTitleAdapter;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class SearchScoreListActivity extends BasicActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private TextView info;
	private ListView listview1;
	private ListView listview2;
	private String key;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scorelist);

		initTitle();
		initView();
	}

	private void initTitle() {
		Button btn_left = (Button) findViewById(R.id.btn_left);
		btn_left.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.result_specialty);
		Button btn_right = (Button) findViewById(R.id.btn_right);
		btn_right.setVisibility(Button.INVISIBLE);
	}

	private void initView() {
		info = (TextView) findViewById(R.id.info);
		listview1 = (ListView) findViewById(R.id.listview1);
		listview1.setOnItemClickListener(this);
		listview2 = (ListView) findViewById(R.id.listview2);
		listview2.setOnItemClickListener(this);

		String url = getParent().getIntent().getStringExtra("url");
		getParent().getIntent().removeExtra("url");

		SchoolTask task = new SchoolTask();
		// Example: a stored URL "u?x=1" gives the pair "u?x=1" and "u?x=1&datatype=2"; a missing
		// extra gives null, which concatenation turns into "null&datatype=2".
		task.execute(url, url + "&datatype=2");
		showDialog("正在加载");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			popActivity();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Reads from parent rather than from a fixed list view, so one handler serves both lists.
		Object o = parent.getItemAtPosition(position);
		if (o instanceof School) {
			getParent().getIntent().putExtra("url",
					HtmlUtil.SCHOOL_SEARCH_URL + ((School) o).getUrl());
			pushActivity(DetailActiviy.class);
		}
	}

	private class SchoolTask extends
			AsyncTask<String, Void, Map<String, Object>> {

		@Override
		protected Map<String, Object> doInBackground(String... urls) {
			Map<String, Object> result = null;
			try {
				result = HtmlUtil.loadScoreSchool(urls[0], urls[1]);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			dismissDialog();
			if (result != null) {
				// Both list keys must map to non-null lists, each cast unchecked to List<School>.
				// The empty toast appears only when both are empty; if either has rows, info and
				// both adapters are set, so one list may show no rows.
				if (((List<School>)result.get("list1")).size() == 0 && 
						((List<School>)result.get("list2")).size() == 0){
					Toast.makeText(SearchScoreListActivity.this, "查询结果为空", 1000)
					.show();
				}
				else{
					
					info.setText((String)result.get("info"));
					listview1.setAdapter(new CornerTitleAdapter(
							SearchScoreListActivity.this,
							(List<School>)result.get("list1")));
					listview2.setAdapter(new CornerTitleAdapter(
							SearchScoreListActivity.this,
							(List<School>)result.get("list2")));
				}
			} else {
				// A null map means loadScoreSchool threw an IOException.
				Toast.makeText(SearchScoreListActivity.this, "网络连接超时", 1000)
						.show();
			}
		}
	}
}
