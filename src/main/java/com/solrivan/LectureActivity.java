/*
 * Lecture screen with two tabs, switched by rb_left and rb_right. The left tab is a paged
 * pull-to-refresh list of online lectures, seeded from the "lectures" cache, reloaded from page 0
 * by LectureHeadRefreshTask and extended by LectureFooterRefreshTask; the headRefresh and
 * footerRefresh flags keep two loads of the same kind from overlapping. The right tab lists
 * DataHelper.getLectures(), and mHandler reloads it when a message with what 0 or 1 arrives
 * through the static DownloadUtil.mHandler hook. Tapping a lecture in either list puts it on the
 * parent intent and pushes LectureDetailActivity.
 */
package com.solrivan;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.solrivan.basic.BasicActivity;
import com.solrivan.client.DataClient;
import com.solrivan.model.Lecture;
import com.solrivan.model.db.DataHelper;
import com.solrivan.utils.DownloadUtil;
import com.solrivan.utils.XmlLoader;
import com.drasanix.widget.LectureAdapter;
import com.drasanix.widget.PullToRefreshListView;

import java.io.IOException;
import java.util.List;

import org.apache.commons.httpclient.HttpException;

public class LectureActivity extends BasicActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * These fields are the tab toggles rb_left and rb_right, not the title-bar buttons that
	 * initTitle's locals of the same names refer to.
	 */
	private View btn_left;
	private View btn_right;

	private View leftarrow;
	private View rightarrow;

	private ListView listview_right;
	private PullToRefreshListView listview_left;
	private LectureAdapter left_lectureAdapter;
	private LectureAdapter right_lectureAdapter;
	private List<Lecture> lectures;
	private Button footerView;
	private int currentPage = 0;
	private boolean headRefresh = true;
	/**
	 * True while a footer page load runs; the footer click ignores taps until onPostExecute clears
	 * it.
	 */
	public boolean footerRefresh = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lecture);
		initTitle();
		initView();
		// Static hook that lets DownloadUtil post messages to this screen; it holds the most
		// recently created LectureActivity until that one is destroyed.
		DownloadUtil.mHandler = mHandler;
	}

	@Override
	protected void onDestroy() {
		// Clears the static hook only if it still points at this instance's handler, so destroying
		// an older LectureActivity cannot unhook a newer one.
		if (DownloadUtil.mHandler == mHandler) {
			DownloadUtil.mHandler = null;
		}
		super.onDestroy();
	}

	private void initTitle() {
		// This local shadows the field and is the title-bar back button, handled by the
		// R.id.btn_left case in onClick.
		Button btn_left = (Button) findViewById(R.id.btn_left);

		TextView tv_title = (TextView) findViewById(R.id.title);
		tv_title.setText(R.string.l_turorial);
		Button btn_right = (Button) findViewById(R.id.btn_right);
		btn_right.setVisibility(View.INVISIBLE);
		btn_left.setOnClickListener(this);
	}

	private void initView() {
		btn_left = findViewById(R.id.rb_left);
		btn_right = findViewById(R.id.rb_right);
		btn_left.setOnClickListener(this);
		btn_right.setOnClickListener(this);
		btn_left.setSelected(true);

		listview_left = (PullToRefreshListView) findViewById(R.id.listview_left);
		listview_right = (ListView) findViewById(R.id.listview_right);
		// The right list starts from DataHelper.getLectures(); mHandler later swaps in a fresh
		// list from the same call.
		right_lectureAdapter = new LectureAdapter(this, DataHelper.getLectures());
		listview_right.setAdapter(right_lectureAdapter);
		listview_right.setOnItemClickListener(this);

		leftarrow = findViewById(R.id.leftarrow);
		rightarrow = findViewById(R.id.rightarrow);
		lectures = DataClient.readList(this,"lectures");
		left_lectureAdapter = new LectureAdapter(this, lectures);
		footerView = (Button) LayoutInflater.from(this).inflate(R.layout.pull_to_refresh_footer, null);
		footerView.setVisibility(View.GONE);
		// The footer is added before setAdapter, which older Android ListView versions require,
		// and as not selectable so it never reaches onItemClick.
		listview_left.addFooterView(footerView, null, false);
		listview_left.setAdapter(left_lectureAdapter);
		listview_left.clickRefresh();
		listview_left.setOnItemClickListener(this);
		listview_left.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull is ignored while a head refresh is still running.
				if (!headRefresh) {
					LectureHeadRefreshTask lectureTask = new LectureHeadRefreshTask();
					lectureTask.execute();
				}
			}
		});
		// Initial load of page 0; headRefresh is already true from its initializer, so a pull
		// arriving before this load finishes is ignored.
		LectureHeadRefreshTask lectureTask = new LectureHeadRefreshTask();
		lectureTask.execute();

		footerView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!footerRefresh){
					LectureFooterRefreshTask lectureFooterRefreshTask = new LectureFooterRefreshTask();
					lectureFooterRefreshTask.execute();
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Selection, arrow and visible list switch together; neither list is reloaded when its tab
		// is shown.
		case R.id.rb_left:
			btn_left.setSelected(true);
			btn_right.setSelected(false);
			leftarrow.setVisibility(View.VISIBLE);
			rightarrow.setVisibility(View.GONE);
			listview_left.setVisibility(View.VISIBLE);
			listview_right.setVisibility(View.GONE);
			break;
		case R.id.rb_right:
			btn_left.setSelected(false);
			btn_right.setSelected(true);
			leftarrow.setVisibility(View.GONE);
			rightarrow.setVisibility(View.VISIBLE);
			listview_left.setVisibility(View.GONE);
			listview_right.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_left:
			popActivity();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// Reads the item from adapterView, so one handler serves both lists; rows that are not a
		// Lecture, such as the footer, are skipped.
		Object obj = adapterView.getItemAtPosition(position);
		if (obj instanceof Lecture) {
			getParent().getIntent().putExtra("lecture", (Lecture)obj);
			pushActivity(LectureDetailActivity.class);
		}
	}

	private class LectureFooterRefreshTask extends AsyncTask<Void, Void, List<Lecture>> {
		protected void onPreExecute() {
			footerView.setText(R.string.pull_to_refresh_refreshing_label);
			footerView.setClickable(false);
			footerRefresh = true;
		}

		@Override
		protected List<Lecture> doInBackground(Void... params) {
			try {
				// For example, with currentPage at 1 this requests page 2; currentPage rises only
				// once a non-empty page arrives.
				return XmlLoader.getNextpageLectures(currentPage + 1);
			} catch (HttpException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<Lecture> result) {
			// A null result shows the footer again so the user can retry the same page.
			if (result != null) {
				if (result.size() > 0) {
					lectures.addAll(result);
					currentPage++;
				}
				// A page shorter than PAGESIZE, including an empty one, hides the footer as the
				// end of the data.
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
			left_lectureAdapter.notifyDataSetChanged();
			footerRefresh = false;
		}
	}

	private class LectureHeadRefreshTask extends AsyncTask<Void, Void, List<Lecture>> {

		@Override
		protected void onPreExecute() {
			headRefresh = true;
		}

		@Override
		protected List<Lecture> doInBackground(Void... params) {
			try {
				return XmlLoader.getNextpageLectures(0);
			} catch (HttpException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<Lecture> result) {
			// Unlike the expert list, a null result here shows no toast and leaves both the footer
			// and the cache untouched.
			if (result != null){
				if(result.size() >0){
					lectures.clear();
					lectures.addAll(result);
					currentPage = 0;
				}
				// An empty but non-null page keeps the old items yet still hides the footer and
				// rewrites the cache with those old items.
				if (result.size() == XmlLoader.PAGESIZE) {
					footerView.setVisibility(View.VISIBLE);
					footerView.setClickable(true);
					footerView.setText(R.string.click_load_more);
				}else{
					footerView.setVisibility(View.GONE);
				}
				DataClient.writeList(LectureActivity.this, lectures, "lectures");
			}
			left_lectureAdapter.notifyDataSetChanged();
			listview_left.onRefreshComplete();
			// Scrolls back to the top; headRefresh is cleared last, after the list has been
			// updated.
			listview_left.setSelection(0);
			headRefresh = false;
		}
	}
	
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity, the
     * main thread, so messages posted through DownloadUtil.mHandler from any thread are handled on
     * the UI thread.
     */
    public Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
        	// Message 0 reloads the right list and also redraws the left list; message 1 reloads
        	// only the right list.
        	if(msg.what == 0){
        		// Assigning mList swaps the adapter's data source directly, so the
        		// notifyDataSetChanged call after it is what makes the list redraw.
        		right_lectureAdapter.mList = DataHelper.getLectures();
        		right_lectureAdapter.notifyDataSetChanged();
        		left_lectureAdapter.notifyDataSetChanged();
        	}
        	if(msg.what == 1){
        		right_lectureAdapter.mList = DataHelper.getLectures();
        		right_lectureAdapter.notifyDataSetChanged();
        	}
        }
    };
}
