/*
 * Lists experts in a paged pull-to-refresh list. initView first shows the list cached under
 * "teachers" by DataClient, then HeadExpertTask fetches page 0, replaces the list and writes it
 * back to that cache; a pull-down repeats this. FooterExpertTask appends page currentPage + 1 when
 * the footer button is tapped. The headRefresh and footerRefresh flags keep a second task of the
 * same kind from starting while one is running, and the footer is visible only while the last page
 * loaded was full. Tapping an expert puts it on the parent intent and pushes ExpertDetailActivity.
 */
package com.solrivan;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.solrivan.basic.BasicActivity;
import com.solrivan.client.DataClient;
import com.solrivan.model.Expert;
import com.solrivan.utils.XmlLoader;
import com.drasanix.widget.ExpertAdapter;
import com.drasanix.widget.PullToRefreshListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.httpclient.HttpException;

public class ExpertActivity extends BasicActivity implements AdapterView.OnItemClickListener {
	private PullToRefreshListView listview;
	/**
	 * Both tasks change this list in place and then notify expertAdapter, so after initView hands
	 * it to the adapter it must be mutated, never replaced.
	 */
	private List<Expert> experts = new ArrayList<Expert>();
	private Button footerView;
	private ExpertAdapter expertAdapter;
	/**
	 * Index of the last page loaded: reset to 0 by a head refresh and raised by one for each
	 * non-empty footer page.
	 */
	private int currentPage = 0;
	/**
	 * Starts true so that an onRefresh arriving before the first head task finishes cannot start a
	 * second head task.
	 */
	private boolean headRefresh = true;
	private boolean footerRefresh  = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_expert);
		initTitle();
		initView();
	}

	private void initTitle() {
		Button btn_left = (Button) findViewById(R.id.btn_left);
		btn_left.setVisibility(View.INVISIBLE);
		TextView tv_title = (TextView) findViewById(R.id.title);
		tv_title.setText(R.string.expert);
		Button btn_right = (Button) findViewById(R.id.btn_right);
		btn_right.setVisibility(View.INVISIBLE);
	}

	private void initView() {
		listview = (PullToRefreshListView) findViewById(R.id.listview);
		footerView = (Button) LayoutInflater.from(this).inflate(R.layout.pull_to_refresh_footer, null);
		footerView.setVisibility(View.GONE);
		// Added as not selectable, so the footer never reaches onItemClick; its own click listener
		// drives paging.
		listview.addFooterView(footerView, null, false);
		experts = DataClient.readList(this,"teachers");
		expertAdapter = new ExpertAdapter(this, experts);
		listview.setAdapter(expertAdapter);
		listview.setOnItemClickListener(this);
		listview.clickRefresh();
		HeadExpertTask headExpertTask = new HeadExpertTask();
		headExpertTask.execute();
		listview.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (!headRefresh) {
					HeadExpertTask headExpertTask = new HeadExpertTask();
					headExpertTask.execute();
				}
			}
		});
		footerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!footerRefresh){
					FooterExpertTask footerExpertTask = new FooterExpertTask();
					footerExpertTask.execute();
				}
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// The instanceof check skips any row that is not an Expert, such as the footer.
		Object obj = listview.getItemAtPosition(position);
		if (obj instanceof Expert) {
			getParent().getIntent().putExtra("expert", (Expert)obj);
			pushActivity(ExpertDetailActivity.class);
		}
	}

	private class FooterExpertTask extends AsyncTask<Void, Void, List<Expert>> {
		protected void onPreExecute() {
			footerView.setText(R.string.pull_to_refresh_refreshing_label);
			footerView.setClickable(false);
			footerRefresh = true;
		}

		@Override
		protected List<Expert> doInBackground(Void... params) {
				try {
					// For example, after two successful footer loads currentPage is 2, so this
					// requests page 3.
					return XmlLoader.getNextpageExperts(currentPage + 1);
				} catch (HttpException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			return null;
		}

		@Override
		protected void onPostExecute(List<Expert> result) {
			// A null result (network error) shows the footer again so the user can retry, and
			// leaves currentPage unchanged.
			if (result != null) {
				if (result.size() > 0) {
					experts.addAll(result);
					currentPage++;
				}
				// A short page, including an empty one, means no more data and hides the footer; a
				// full page of PAGESIZE items keeps it clickable.
				if (result.size() < XmlLoader.PAGESIZE) {
					footerView.setVisibility(View.GONE);
				} else {
					footerView.setVisibility(View.VISIBLE);
					footerView.setText(R.string.click_load_more);
					footerView.setClickable(true);
				}
			} else {
				footerView.setVisibility(View.VISIBLE);
				footerView.setText(R.string.click_load_more);
				footerView.setClickable(true);
			}
			expertAdapter.notifyDataSetChanged();
			footerRefresh = false;
		}
	}

	private class HeadExpertTask extends AsyncTask<Void, Void, List<Expert>> {

		@Override
		protected void onPreExecute() {
			headRefresh = true;
		}

		@Override
		protected List<Expert> doInBackground(Void... params) {
			try {
				return XmlLoader.getNextpageExperts(0);
			} catch (HttpException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<Expert> result) {
			// Only a non-empty result replaces the list and resets paging; null or empty keeps the
			// cached items on screen, hides the footer and shows the timeout toast.
			if (result != null && result.size() > 0){
				experts.clear();
				experts.addAll(result);
				currentPage = 0;
				if (result.size() == XmlLoader.PAGESIZE) {
					footerView.setVisibility(View.VISIBLE);
					footerView.setClickable(true);
					footerView.setText(R.string.click_load_more);
				}else{
					footerView.setVisibility(View.GONE);
				}
				// The list has just been cleared, so only this fresh first page is cached for the
				// next launch.
				DataClient.writeList(ExpertActivity.this, experts, "teachers");
			}else{
				footerView.setVisibility(View.GONE);
				Toast.makeText(ExpertActivity.this, "网络连接超时", 1000).show();
			}
			// Runs in every case, so the footer label is reset even after a failed refresh.
			footerView.setText(R.string.click_load_more);
			expertAdapter.notifyDataSetChanged();
			headRefresh = false;
			// Ends the pull animation and scrolls back to the top; headRefresh is cleared just
			// before, so a new pull can start.
			listview.onRefreshComplete();
			listview.setSelection(0);
		}
	}
}
