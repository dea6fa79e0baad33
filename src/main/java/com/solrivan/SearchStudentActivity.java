/*
 * Collects a score or rank value plus a layer, a year and a search type, builds a student-score
 * query URL and opens SearchStudentDetailActivity. The URL is handed over in the parent activity's
 * intent under "url", which the detail screen reads and then removes. validate gates the search,
 * so an empty or whitespace-only value never reaches the URL.
 */
package com.solrivan;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.solrivan.basic.BasicActivity;
import com.solrivan.utils.AdapterUtil;
import com.solrivan.utils.HtmlUtil;
import com.drasanix.widget.ShowDialog;

/**
 * 按学生搜索
 * */
public class SearchStudentActivity extends BasicActivity implements
		View.OnClickListener {

	private EditText inputvalue;
	private Spinner spinner_layer;
	private Spinner spinner_year;
	private Spinner spinner_searchtype;
	private Button btn_search_left;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchstudent);
		initTitle();
		initView();
	}

	private void initTitle() {
		Button btn_left = (Button) findViewById(R.id.btn_left);
		btn_left.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.t_search_student);
		Button btn_right = (Button) findViewById(R.id.btn_right);
		btn_right.setVisibility(View.INVISIBLE);
	}

	private void initView() {
		spinner_layer = (Spinner) findViewById(R.id.spinner_layer);
		spinner_year = (Spinner) findViewById(R.id.spinner_year);
		spinner_searchtype = (Spinner) findViewById(R.id.spinner_searchtype);
		spinner_layer.setAdapter(AdapterUtil.createLayerAdapter(getParent()));
		spinner_year.setAdapter(AdapterUtil.createStringsAdapter(getParent(),
				AdapterUtil.searchYears));
		spinner_searchtype.setAdapter(AdapterUtil.createStringsAdapter(
				getParent(), AdapterUtil.searchTypes));
		inputvalue = (EditText) findViewById(R.id.inputvalue);
		btn_search_left = (Button) findViewById(R.id.btn_search);
		btn_search_left.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_search:
			if (validate()) {
				// Clears any "url" left from an earlier search before a new one is stored.
				getParent().getIntent().removeExtra("url");
				// Layer position 0 gives "bk" and 1 gives "zk"; others keep "bk", the same as in
				// SearchSpecialtyActivity.
				int layerIndex = spinner_layer.getSelectedItemPosition();
				String layer = "bk";
				String searchType = "fs";
				if (0 == layerIndex) {
					layer = "bk";
				} else if (1 == layerIndex) {
					layer = "zk";
				}
				// Search type position 0 gives "fs", 1 gives "wc", and anything else keeps "fs".
				int typeIndex = spinner_searchtype.getSelectedItemPosition();
				if (0 == typeIndex) {
					searchType = "fs";
				} else if (1 == typeIndex) {
					searchType = "wc";
				}
				// The input is passed untrimmed. The year string is taken from searchYears by
				// spinner position, the same array that fills the spinner, so the shown label and
				// the sent value match.
				String url = HtmlUtil.LoadScoreStudentURL(layer, searchType,
						inputvalue.getEditableText().toString(),
						AdapterUtil.searchYears[spinner_year
								.getSelectedItemPosition()]);
				getParent().getIntent().putExtra("url", url);
				pushActivity(SearchStudentDetailActivity.class);
				inputvalue.clearFocus();
			}
			break;
		case R.id.btn_left:
			popActivity();
			break;
		default:
			break;
		}
	}

	/**
	 * 检查提交信息是否合法
	 */
	private boolean validate() {
		// 检查是否输入了分数/位次
		if (inputvalue.getText().toString().trim().length() == 0) {
			// Trimming before the length check rejects input made only of spaces; for example, "
			// " has length 0 after trim.
			ShowDialog.showMessage(getParent(), "提示", "请输入分数/位次").show();
			return false;
		}
		return true;
	}
}
