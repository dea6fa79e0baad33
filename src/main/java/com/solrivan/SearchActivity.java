/*
 * Lists the four searches through a CornerAdapter and opens the chosen one inside the current tab
 * with pushActivity. Meanwhile BindTask asks the server whether the user is bound and shows a
 * warning dialog when the answer is no or the request fails. The list works either way.
 */
package com.solrivan;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.solrivan.basic.BasicActivity;
import com.solrivan.client.AppClient;
import com.solrivan.utils.AppPost;
import com.solrivan.utils.XmlLoader;
import com.solrivan.utils.XmlUtil;
import com.drasanix.widget.CornerAdapter;
import com.drasanix.widget.ShowDialog;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The four searches. On opening it reads the user's query card binding, which the searches' URLs
 * carry.
 */
public class SearchActivity extends BasicActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Indexes match the row order built in initView: 0 school, 1 specialty, 2 score, 3 student; a
	 * new row needs an entry at the same index.
	 */
	private static final Class<?>[] searches = {SearchSchoolActivity.class, SearchSpecialtyActivity.class,
			SearchScoreActivity.class, SearchStudentActivity.class};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		initTitle();
		initView();
		// Started on every creation, so the check runs again each time this screen is pushed.
		new BindTask().execute();
	}

	private void initTitle() {
		Button btn_left = (Button) findViewById(R.id.btn_left);
		btn_left.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.search);
		Button btn_right = (Button) findViewById(R.id.btn_right);
		btn_right.setVisibility(View.INVISIBLE);
	}

	private void initView() {
		ListView listview = (ListView) findViewById(R.id.listview);
		listview.setAdapter(new CornerAdapter(this, Arrays.asList(getString(R.string.search_school),
				getString(R.string.search_specialty), getString(R.string.search_score), getString(R.string.search_student))));
		listview.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_left) {
			popActivity();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		pushActivity(searches[position]);
	}

	private class BindTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("_userId", AppClient.getInstance().getUser().getId());
			// Runs on a worker thread; a network failure is logged and becomes null below.
			try {
				return XmlUtil.parseBind(AppPost.post(XmlLoader.BASE_URL + "isBind.action", map));
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Boolean bind) {
			// A null result, from a failed request, is treated the same as "not bound".
			if (bind == null || !bind) {
				// The parent activity is the dialog's context because this screen is embedded in a
				// tab.
				ShowDialog.showMessage(getParent(), "提示", getString(R.string.notbind));
			}
		}
	}
}
