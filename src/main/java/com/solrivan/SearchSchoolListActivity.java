/*
 * Lists the schools that offer one specialty. initView reads the "key" extra from the parent's
 * intent and starts SchoolTask, which reads the "url" and "begin" extras, loads the school list
 * from that page off the UI thread and binds it to a CornerAdapter. Each extra is removed right
 * after it is read, so a screen pushed later on the same parent does not see a stale value.
 * Tapping a school builds its detail URL and passes it on through the same "url" extra.
 */
package com.solrivan;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solrivan.basic.BasicActivity;
import com.solrivan.model.School;
import com.solrivan.utils.HtmlUtil;
import com.drasanix.widget.CornerAdapter;

import java.io.IOException;
import java.util.List;

public class SearchSchoolListActivity extends BasicActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private TextView info;
	private ListView listview;
	private String key;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);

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
		listview = (ListView) findViewById(R.id.listview);
		listview.setOnItemClickListener(this);
		// key is only used for the summary line, which is skipped entirely when no key was passed.
		key = getParent().getIntent().getStringExtra("key");
		getParent().getIntent().removeExtra("key");

		SchoolTask task = new SchoolTask();
		task.execute();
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
		Object o = listview.getItemAtPosition(position);
		if (o instanceof School) {
			// The School's url is appended to SCHOOL_SEARCH_URL to form the address handed to the
			// detail screen.
			getParent().getIntent().putExtra("url",
					HtmlUtil.SCHOOL_SEARCH_URL + ((School) o).getUrl());
			pushActivity(DetailActiviy.class);
		}
	}

	private class SchoolTask extends AsyncTask<Void, Void, List<School>> {

		@Override
		protected List<School> doInBackground(Void... arg0) {
			List<School> result = null;
			String url = getParent().getIntent().getStringExtra("url");
			// Without a "begin" extra, 4 is passed to loadSpecialtySchoolUrl.
			int begin = getParent().getIntent().getIntExtra("begin", 4);
			getParent().getIntent().removeExtra("url");
			getParent().getIntent().removeExtra("begin");
			try {
				result = HtmlUtil.loadSpecialtySchoolUrl(url, begin);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(List<School> result) {
			dismissDialog();
			// null means the load threw, so the three cases stay apart: null gives a timeout
			// toast, an empty list gives a no-results toast, and only a non-empty list replaces
			// the adapter.
			if (result != null && result.size() > 0) {
				listview.setAdapter(new CornerAdapter(
						SearchSchoolListActivity.this, result));
			} else if (result == null) {
				Toast.makeText(SearchSchoolListActivity.this, "网络连接超时", 1000)
						.show();
			} else if (result.size() == 0) {
				Toast.makeText(SearchSchoolListActivity.this, "没有查询到信息", 1000)
						.show();
			}
			// The count falls back to 0 when loading failed, so the summary line still appears.
			if (key != null) {
				int count = 0;
				if (result != null)
					count = result.size();
				String text = "开设" + key + "专业的院校有" + count + "所";
				SpannableString ss = new SpannableString(text);
				// highlight the specialty name within the summary line
				ss.setSpan(new ForegroundColorSpan(getResources().getColor(
						R.color.lightblue)), "开设".length(),
						("开设" + key).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				info.setText(ss);
			}
		}
	}
}
