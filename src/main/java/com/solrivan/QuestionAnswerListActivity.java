/*
 * Shows one question and a paged list of its answers inside a parent navigation activity. The
 * question arrives as a serializable extra on the parent's intent. HeadAnswerTask loads page 0 and
 * replaces the list, and FooterAnswerTask appends the next page when the footer button is tapped.
 * Both tasks write into the shared answers list that the adapter displays, and the headRefresh and
 * footerRefresh flags keep only one task of each kind running. Header buttons pop back or open the
 * ask screen, and the answer icon passes the question id on through the parent's intent.
 */
package com.solrivan;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrivan.basic.BasicActivity;
import com.solrivan.model.Answer;
import com.solrivan.model.Question;
import com.solrivan.utils.XmlLoader;
import com.drasanix.widget.AnswerAdapter;
import com.drasanix.widget.PullToRefreshListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.httpclient.HttpException;

/**
 * 问题的回答列表页面
 * 
 * 
 */
public class QuestionAnswerListActivity extends BasicActivity implements View.OnClickListener {

    /**
     * Read once from the parent's intent in initView; every load and the answer button use its id.
     */
    private Question question;

    private PullToRefreshListView listview;
    private Button footerView;

    private AnswerAdapter answerAdapter;
    /**
     * Owned here and handed to AnswerAdapter; the tasks change it in place and then call
     * notifyDataSetChanged, so it must not be replaced by a new list.
     */
    private List<Answer> answers = new ArrayList<Answer>();

    /**
     * Zero-based index of the last page appended; head loads reset it to 0 and footer loads
     * request currentPage + 1.
     */
    private int currentPage = 0;
    /**
     * Starts true so a pull gesture is ignored until the first head load, started in initView,
     * finishes and clears it.
     */
    private boolean headRefresh = true;
    /**
     * True while a footer load runs, so repeated taps on the footer don't start a second one.
     */
    private boolean footerRefresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questionanswerlist);

        initTitle();
        initView();

        // When hosted by HomePageNavigationActivity, registers itself there so the parent can
        // later call refresh() on this screen.
        Activity parentActivity = getParent();
        if (parentActivity instanceof HomePageNavigationActivity) {
            ((HomePageNavigationActivity) parentActivity).questionAnswerListActivity = this;
        }
    }

    private void initTitle() {
        Button btn_left = (Button) this.findViewById(R.id.btn_left);
        TextView tv_title = (TextView) this.findViewById(R.id.title);
        tv_title.setText(R.string.question);

        Button btn_right = (Button) this.findViewById(R.id.btn_right);
        // Converts 12sp to pixels for the current display metrics before setting the text size.
        btn_right.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, this.getResources()
                .getDisplayMetrics()));
        btn_right.setText(R.string.make_question);

        btn_left.setOnClickListener(this);
        btn_right.setOnClickListener(this);
    }

    private void initView() {
        TextView top_left = (TextView) this.findViewById(R.id.top_left);
        TextView top_right = (TextView) this.findViewById(R.id.top_right);
        TextView center = (TextView) this.findViewById(R.id.center);
        TextView bottom_left = (TextView) this.findViewById(R.id.bottom_left);
        ImageView bottom_right = (ImageView) this.findViewById(R.id.bottom_right);
        bottom_right.setImageResource(R.drawable.btn_answer);
        bottom_right.setOnClickListener(this);

        // The extra is read from the parent's intent, not this activity's, so the parent must
        // carry it before this screen is created; it is removed right after so the parent intent
        // no longer holds the old question.
        question = (Question) this.getParent().getIntent().getSerializableExtra("question");
        this.getParent().getIntent().removeExtra("question");// 销毁
        top_left.setText(question.getTitle());
        top_right.setText(question.getDate());
        center.setText(question.getContent());
        bottom_left.setText("答案：" + question.getAnswer_count());

        listview = (PullToRefreshListView) this.findViewById(R.id.listview);
        // 添加下方加载更多提示
        footerView =
                (Button) LayoutInflater.from(QuestionAnswerListActivity.this).inflate(R.layout.pull_to_refresh_footer,
                        null);
        footerView.setVisibility(View.GONE);
        // Added with isSelectable false and kept GONE until a load reports that more pages may
        // exist.
        listview.addFooterView(footerView, null, false);

        answerAdapter = new AnswerAdapter(QuestionAnswerListActivity.this, answers);
        listview.setAdapter(answerAdapter);
        listview.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            
            @Override
            public void onRefresh() {
                // Ignores pulls while a head load is running, including the initial one.
                if (!headRefresh) {
                    HeadAnswerTask headAnswerTask = new HeadAnswerTask();
                    headAnswerTask.execute();
                }
            }
        });
        // 手动下拉刷新
        listview.clickRefresh();
        // Starts the first load at once instead of waiting for a pull; the clickRefresh call above
        // is ended by onRefreshComplete at the end of HeadAnswerTask.
        HeadAnswerTask headAnswerTask = new HeadAnswerTask();
        headAnswerTask.execute();

        // 底部“加载更多”点击事件
        footerView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Taps during a footer load are dropped; onPreExecute also makes the footer
                // unclickable.
                if (!footerRefresh) {
                    FooterAnswerTask footerAnswerTask = new FooterAnswerTask();
                    footerAnswerTask.execute();
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                // Leaves this screen, then asks the parent's question screen to refresh.
                this.popActivity();
                Activity parentActivity = QuestionAnswerListActivity.this.getParent();
                if(parentActivity instanceof HomePageNavigationActivity){
                    ((HomePageNavigationActivity) parentActivity).questionActivity.refresh();
                }
                break;
            case R.id.btn_right:
                this.pushActivity(QuestionMakeActivity.class);
                break;
            case R.id.bottom_right:
                // The answer screen gets the id through the parent's intent, the same channel this
                // screen used to receive its question.
                this.getParent().getIntent().putExtra("question_id", question.getQuestionId());
                this.pushActivity(QuestionAnswerActivity.class);
                break;
            default:
                break;
        }
    }

    /**
     * Reloads page 0 and raises the shown answer count by one without asking the server; for
     * example a count of 3 becomes 4 even if the reload fails.
     */
    public void refresh() {
        // 手动下拉刷新
        listview.clickRefresh();
        HeadAnswerTask headAnswerTask = new HeadAnswerTask();
        headAnswerTask.execute();
        TextView bottom_left = (TextView) this.findViewById(R.id.bottom_left);
        // 更新答案数字
        question.setAnswer_count(question.getAnswer_count() + 1);
        bottom_left.setText("答案：" + question.getAnswer_count());
    }

    /**
     * 底部“加载更多”的工作线程
     * 
     * 
     */
    private class FooterAnswerTask extends AsyncTask<Void, Void, List<Answer>> {

        @Override
        protected void onPreExecute() {
            footerView.setText(R.string.pull_to_refresh_refreshing_label);
            footerView.setClickable(false);
            // Set on the UI thread before doInBackground runs, so a click that arrives during the
            // load already sees it.
            footerRefresh = true;
        }

        @Override
        protected List<Answer> doInBackground(Void... arg0) {

            try {
                // Requests the page after the last one appended; with currentPage 2 this asks for
                // page 3.
                return XmlLoader.getNextpageAnswers(question.getQuestionId(), currentPage + 1);
            }
            catch (HttpException e) {
                e.printStackTrace();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            // null tells onPostExecute the request failed, which it handles differently from an
            // empty page.
            return null;
        }

        @Override
        protected void onPostExecute(List<Answer> result) {
            if (result != null) {
                if (result.size() > 0) {
                    answers.addAll(result);
                    // Advanced only when something arrived, so an empty page is requested again
                    // next time.
                    ++currentPage;
                }
                // 判断是否有更多，以显示底部提示更新
                if (result.size() < XmlLoader.PAGESIZE) {
                    footerView.setVisibility(View.GONE);
                }
                else {
                    footerView.setVisibility(View.VISIBLE);
                    footerView.setText(R.string.click_load_more);
                    footerView.setClickable(true);
                }
            }
            else {
                // On failure the footer stays available so the user can retry the same page.
                footerView.setVisibility(View.VISIBLE);
                footerView.setText(R.string.click_load_more);
                footerView.setClickable(true);
            }
            answerAdapter.notifyDataSetChanged();
            footerRefresh = false;
        }
    }

    /**
     * 顶部刷新工作线程
     * 
     * 
     */
    private class HeadAnswerTask extends AsyncTask<Void, Void, List<Answer>> {

        @Override
        protected void onPreExecute() {
            // Set again here because refresh() starts head loads without checking the flag.
            headRefresh = true;
        }

        @Override
        protected List<Answer> doInBackground(Void... arg0) {

            try {
                // Always page 0, so a head load restarts paging from the beginning.
                return XmlLoader.getNextpageAnswers(question.getQuestionId(), 0);
            }
            catch (HttpException e) {
                e.printStackTrace();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<Answer> result) {
            // A failed or empty response leaves the current answers, page index and footer
            // unchanged.
            if (result != null && result.size() > 0) {
                answers.clear();
                answers.addAll(result);
                currentPage = 0;
                // Only an exactly full first page shows the footer; fewer items mean everything
                // fit on one page.
                if (result.size() == XmlLoader.PAGESIZE) {
                    footerView.setVisibility(View.VISIBLE);
                    footerView.setClickable(true);
                    footerView.setText(R.string.click_load_more);
                }
                else {
                    footerView.setVisibility(View.GONE);
                }
            }
            answerAdapter.notifyDataSetChanged();
            headRefresh = false;
            // Ends the refresh state started by clickRefresh or by the pull, then scrolls back to
            // the top.
            listview.onRefreshComplete();
            listview.setSelection(0);
        }

    }

}
