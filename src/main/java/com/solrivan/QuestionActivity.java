/*
 * Shows two paged question lists, the left one requested with flag "1" and the right one with "0",
 * switched by two tab views. Each list has a head-refresh task, which reloads page 0, replaces the
 * list, caches it through DataClient and resets the page counter. Each list also has a footer
 * task, which appends page current+1. The tasks' onPostExecute updates the shared lists, page
 * counters and busy flags on the UI thread. A radio group, revealed from the title, picks the
 * ordering that getList sends and triggers a reload of both lists.
 */
package com.solrivan;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RadioGroup;

import com.solrivan.basic.BasicActivity;
import com.solrivan.client.AppClient;
import com.solrivan.client.DataClient;
import com.solrivan.model.Question;
import com.solrivan.utils.XmlLoader;
import com.drasanix.widget.PullToRefreshListView;
import com.drasanix.widget.QuestionAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.httpclient.HttpException;

public class QuestionActivity extends BasicActivity implements View.OnClickListener,RadioGroup.OnCheckedChangeListener,AdapterView.OnItemClickListener{
	private View title;
	private RadioGroup radioGroup;
	private PullToRefreshListView left_ListView, right_ListView;
	private View leftView, rightView;
	/**
	 * Set on the first switch to the right tab, so the right list is loaded lazily and only once
	 * rather than at creation.
	 */
	private boolean rightload = false;
	private QuestionAdapter left_QuestionAdapter,right_QuestionAdapter;
	private Button left_footerView,right_footerView;
	/**
	 * Index of the last page loaded into left_questions; it is 0 after a head refresh, and the
	 * footer task requests this plus one and increments it only when rows come back.
	 */
	private int left_current_page = 0;// 页数
	private int right_current_page = 0;// 页数
	/**
	 * True while a left head-refresh task runs; the pull listener checks it before starting
	 * another, but the initial load, onCheckedChanged and refresh() start tasks without checking
	 * it.
	 */
	private boolean left_headRefresh = false;// 下拉状态
	private boolean right_headRefresh = false;// 下拉状态
	/**
	 * True from onPreExecute to onPostExecute of a left footer task, so footer taps are ignored
	 * until that page arrives.
	 */
	private boolean left_footerRefresh = false;// 更多状态
	private boolean right_footerRefresh = false;// 更多状态
	
	/**
	 * Backing list for left_QuestionAdapter; the tasks change it with clear and addAll and it is
	 * not reassigned after the adapter is built in initView.
	 */
	private List<Question> left_questions=new ArrayList<Question>();// 内容列表数据
	private List<Question> right_questions=new ArrayList<Question>();// 内容列表数据


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question);
		initTitle();
		initView();
		// Inside a HomePageNavigationActivity, stores this instance in the parent's
		// questionActivity field so the parent can reach it, for example to call refresh().
		Activity activity = getParent();
		if (activity instanceof  HomePageNavigationActivity) {
			((HomePageNavigationActivity)activity).questionActivity=this;
		}
	}

	private void initTitle() {
		Button btn_left=(Button) findViewById(R.id.btn_left);
		btn_left.setOnClickListener(this);
		Button btn_right = (Button) findViewById(R.id.btn_right);
		btn_right.setOnClickListener(this);
	}

	private void initView() {
		// 获取控件
		leftView = findViewById(R.id.lefttext);
		rightView = findViewById(R.id.righttext);
		left_ListView = (PullToRefreshListView) findViewById(R.id.listview_left);
		right_ListView = (PullToRefreshListView) findViewById(R.id.listview_right);
		title = findViewById(R.id.title);
		radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
		// The ordering choices stay hidden until the title is tapped.
		radioGroup.setVisibility(View.GONE);
		radioGroup.setOnCheckedChangeListener(this);
		leftView.setOnClickListener(this);
		rightView.setOnClickListener(this);
		title.setOnClickListener(this);

		// Lists cached by the head-refresh tasks under these keys are shown while the first
		// network load is still running.
		left_questions=DataClient.readList(QuestionActivity.this, "questions");
		right_questions=DataClient.readList(QuestionActivity.this, "questions_right");
		
		leftView.setSelected(true);
		rightView.setSelected(false);
		left_ListView.setVisibility(View.VISIBLE);
		right_ListView.setVisibility(View.GONE);

		// 设置更多选项
		left_footerView = (Button) LayoutInflater.from(this).inflate(
				R.layout.pull_to_refresh_footer, null);
		// The footer stays hidden until a result of exactly XmlLoader.PAGESIZE rows suggests
		// another page may exist.
		left_footerView.setVisibility(View.GONE);
		left_ListView.addFooterView(left_footerView, null, false);
		// 设置适配器
		left_QuestionAdapter = new QuestionAdapter(this, left_questions);
		left_ListView.setAdapter(left_QuestionAdapter);
		// Only the left list starts in the refreshing state; the right list waits until its tab is
		// first opened.
		left_ListView.clickRefresh();
		
		// 设置更多选项
		right_footerView = (Button) LayoutInflater.from(this).inflate(
				R.layout.pull_to_refresh_footer, null);
		right_footerView.setVisibility(View.GONE);
		right_ListView.addFooterView(right_footerView, null, false);
		// 设置适配器
		right_QuestionAdapter = new QuestionAdapter(this, right_questions);
		right_ListView.setAdapter(right_QuestionAdapter);

		left_ListView.setOnItemClickListener(this);
		right_ListView.setOnItemClickListener(this);
		
		// 首次加载左侧列表
		QuestionLeftHeadRefreshTask leftHeadRefreshTask = new QuestionLeftHeadRefreshTask();
		leftHeadRefreshTask.execute();
		// 下拉刷新监听器
		left_ListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (!left_headRefresh) {
					QuestionLeftHeadRefreshTask leftHeadRefreshTask = new QuestionLeftHeadRefreshTask();
					leftHeadRefreshTask.execute();
				}
			}
		});

		// 下拉刷新监听器
		right_ListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (!right_headRefresh) {
					QuestionRightHeadRefreshTask rightHeadRefreshTask = new QuestionRightHeadRefreshTask();
					rightHeadRefreshTask.execute();
				}
			}
		});
		// 点击加载更多
		left_footerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!left_footerRefresh) {
					QuestionLeftFooterRefreshTask footerRefreshTask = new QuestionLeftFooterRefreshTask();
					footerRefreshTask.execute();
				}
			}
		});
		// 点击加载更多
		right_footerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!right_footerRefresh) {
					QuestionRightFooterRefreshTask footerRefreshTask = new QuestionRightFooterRefreshTask();
					footerRefreshTask.execute();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			popActivity();
			break;
		case R.id.lefttext:
			leftView.setSelected(true);
			rightView.setSelected(false);
			left_ListView.setVisibility(View.VISIBLE);
			right_ListView.setVisibility(View.GONE);
			break;
		case R.id.righttext:
			leftView.setSelected(false);
			rightView.setSelected(true);
			left_ListView.setVisibility(View.GONE);
			right_ListView.setVisibility(View.VISIBLE);
			// The first visit to the right tab starts its first load; later visits only change
			// visibility and rely on pull-to-refresh.
			if (!rightload) {
				rightload = true;
				right_ListView.clickRefresh();
				QuestionRightHeadRefreshTask rightHeadRefreshTask = new QuestionRightHeadRefreshTask();
				rightHeadRefreshTask.execute();
			}
			break;
		case R.id.btn_right:
			pushActivity(QuestionMakeActivity.class);
			break;
		case R.id.title:
			// Tapping the title toggles the ordering choices open or closed.
			if (radioGroup.getVisibility()==View.GONE) {
				radioGroup.setVisibility(View.VISIBLE);
			}else {
				radioGroup.setVisibility(View.GONE);

			}
			// 点击标题同时切回左侧列表
			leftView.setSelected(true);
			rightView.setSelected(false);
			left_ListView.setVisibility(View.VISIBLE);
			right_ListView.setVisibility(View.GONE);

			break;
		}

	}

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int id) {
		
		// Because getList reads the checked radio button, both lists reload from page 0 with the
		// new ordering, the right list included even if its tab was never opened; rightload is
		// left unchanged.
		left_ListView.clickRefresh();
		QuestionLeftHeadRefreshTask leftHeadRefreshTask = new QuestionLeftHeadRefreshTask();
		leftHeadRefreshTask.execute();
		
		right_ListView.clickRefresh();
		QuestionRightHeadRefreshTask rightHeadRefreshTask = new QuestionRightHeadRefreshTask();
		rightHeadRefreshTask.execute();
		
		radioGroup.setVisibility(View.GONE);
		
	}
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		// Rows without a Question item, such as the footer added with null data, are skipped. The
		// chosen question is passed in the parent activity's intent under "question" before the
		// next screen is pushed.
		Object question = adapterView.getItemAtPosition(position);
		if (question instanceof Question) {
			getParent().getIntent().putExtra("question", (Question)question);
			pushActivity(QuestionAnswerListActivity.class);
		}
	}
	
	/**
	 * Appends the next left page. Example: with left_current_page 2 it requests page 3; a
	 * non-empty result is appended and the counter becomes 3, while an empty result leaves it at
	 * 2, so page 3 is requested again next time.
	 */
	private class QuestionLeftFooterRefreshTask extends
			AsyncTask<Void, Void, List<Question>> {

		@Override
		protected void onPreExecute() {
			left_footerRefresh = true;
			left_footerView.setClickable(false);
			left_footerView.setText(R.string.pull_to_refresh_refreshing_label);
		}

		@Override
		protected List<Question> doInBackground(Void... params) {
			try {
				return getList("1", left_current_page + 1);
			} catch (HttpException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Network errors end as null, which onPostExecute treats as a failed load.
			return null;
		}

		@Override
		protected void onPostExecute(List<Question> result) {
			if (result != null) {
				if (result.size() > 0) {
					left_questions.addAll(result);
					left_current_page++;
				}
				// A full page means more may follow, so the footer stays; a shorter page hides it
				// until a head refresh shows it again.
				if (result.size() == XmlLoader.PAGESIZE) {
					left_footerView.setVisibility(View.VISIBLE);
					left_footerView.setClickable(true);
					left_footerView.setText(R.string.click_load_more);
				} else {
					left_footerView.setVisibility(View.GONE);
				}
			}else{
				// On failure the footer is shown again as a retry for the same page.
				left_footerView.setVisibility(View.VISIBLE);
				left_footerView.setClickable(true);
				left_footerView.setText(R.string.click_load_more);
			}
			left_QuestionAdapter.notifyDataSetChanged();
			left_footerRefresh = false;

		}
	}

	/**
	 * Same flow as the left footer task, applied to the right list with flag "0".
	 */
	private class QuestionRightFooterRefreshTask extends
			AsyncTask<Void, Void, List<Question>> {

		@Override
		protected void onPreExecute() {
			right_footerRefresh = true;
			right_footerView.setClickable(false);
			right_footerView.setText(R.string.pull_to_refresh_refreshing_label);
		}

		@Override
		protected List<Question> doInBackground(Void... params) {
			try {
				return getList("0", right_current_page + 1);
			} catch (HttpException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<Question> result) {
			if (result != null) {
				if (result.size() > 0) {
					right_questions.addAll(result);
					right_current_page++;
				}
				if (result.size() == XmlLoader.PAGESIZE) {
					right_footerView.setVisibility(View.VISIBLE);
					right_footerView.setClickable(true);
					right_footerView.setText(R.string.click_load_more);
				} else {
					right_footerView.setVisibility(View.GONE);
				}
			}else{
				right_footerView.setVisibility(View.VISIBLE);
				right_footerView.setClickable(true);
				right_footerView.setText(R.string.click_load_more);
			}
			right_QuestionAdapter.notifyDataSetChanged();
			right_footerRefresh = false;

		}
	}

	/**
	 * Reloads page 0 of the left list. Only a non-empty result replaces the list, resets the
	 * counter and rewrites the cache, so an empty or failed reply keeps the rows already shown.
	 */
	private class QuestionLeftHeadRefreshTask extends
			AsyncTask<Void, Void, List<Question>> {

		@Override
		protected void onPreExecute() {
			left_headRefresh = true;
		}

		@Override
		protected List<Question> doInBackground(Void... params) {
			try {
				return getList("1",0);
			} catch (HttpException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<Question> result) {
			if (result != null) {
				if (result.size() > 0) {
					left_questions.clear();
					left_questions.addAll(result);
					left_current_page = 0;
					DataClient.writeList(QuestionActivity.this, left_questions, "questions");
				}
				// An empty result hides the footer; a null result leaves the footer as it was.
				if (result.size() == XmlLoader.PAGESIZE) {
					left_footerView.setVisibility(View.VISIBLE);
					left_footerView.setClickable(true);
					left_footerView.setText(R.string.click_load_more);
				} else {
					left_footerView.setVisibility(View.GONE);
				}
			}
			left_QuestionAdapter.notifyDataSetChanged();
			// Runs on every outcome, so the pull header always leaves its refreshing state.
			left_ListView.onRefreshComplete();
			left_ListView.setSelection(0);// 刷新后选中第一项
			left_headRefresh = false;
		}

	}
	/**
	 * Like the left head task but for flag "0"; here the footer is updated only for a non-empty
	 * result, and a failed load shows the footer as a retry button.
	 */
	private class QuestionRightHeadRefreshTask extends
			AsyncTask<Void, Void, List<Question>> {

		@Override
		protected void onPreExecute() {
			right_headRefresh = true;
		}

		@Override
		protected List<Question> doInBackground(Void... params) {
			try {
				return getList("0",0);
			} catch (HttpException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<Question> result) {
			if (result != null) {
				if (result.size() > 0) {
					right_questions.clear();
					right_questions.addAll(result);
					right_current_page = 0;
					DataClient.writeList(QuestionActivity.this, right_questions, "questions_right");
					if (result.size() == XmlLoader.PAGESIZE) {
						right_footerView.setVisibility(View.VISIBLE);
						right_footerView.setClickable(true);
						right_footerView.setText(R.string.click_load_more);
					} else {
						right_footerView.setVisibility(View.GONE);
					}
				}
			}else{
				right_footerView.setVisibility(View.VISIBLE);
				right_footerView.setClickable(true);
				right_footerView.setText(R.string.click_load_more);
			}
			right_QuestionAdapter.notifyDataSetChanged();
			right_ListView.onRefreshComplete();
			right_ListView.setSelection(0);// 刷新后选中第一项
			right_headRefresh = false;
			
		}
		
	}

	
	/**
	 * The second argument picks the list ("1" left, "0" right). The third is "1" when by_time is
	 * checked and "0" for any other choice, including none. Each request sends the username of
	 * AppClient's current user.
	 */
	private List<Question> getList(String left,int currentPage) throws HttpException, IOException {
		if (radioGroup.getCheckedRadioButtonId() == R.id.by_time) {
			return XmlLoader.getNextpageQuestions(AppClient
					.getInstance().getUser().getUsername(),left,"1",currentPage);
		} else {
			return XmlLoader.getNextpageQuestions(AppClient
					.getInstance().getUser().getUsername(),left,"0",currentPage);
		}
		
		
	}
	/**
	 * Public, so a holder of this instance, such as the parent registered in onCreate, can reload
	 * both lists from page 0 with the current ordering.
	 */
	public void refresh(){
		left_ListView.clickRefresh();
		QuestionLeftHeadRefreshTask leftHeadRefreshTask = new QuestionLeftHeadRefreshTask();
		leftHeadRefreshTask.execute();
		
		right_ListView.clickRefresh();
		QuestionRightHeadRefreshTask rightHeadRefreshTask = new QuestionRightHeadRefreshTask();
		rightHeadRefreshTask.execute();
	}

}
