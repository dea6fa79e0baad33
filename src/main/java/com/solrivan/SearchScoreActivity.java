/*
 * Collects score-search criteria and hands them to SearchScoreListActivity as a single URL. The
 * user picks level, batch, region, search type and year and types a score or rank. On search the
 * input must be non-blank; the selections are then mapped to query codes,
 * HtmlUtil.LoadScoreSchoolURL builds the address, and it is stored as the parent's "url" extra
 * before pushActivity opens the list. No network work happens in this screen.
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

public class SearchScoreActivity extends BasicActivity implements
		View.OnClickListener {

	private Spinner spinner_layer;
	private Spinner spinner_pici;
	private Spinner spinner_address;
	private Spinner spinner_searchtype;
	private Spinner spinner_year;

	private EditText inputvalue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchscore);

		initTitle();
		initView();
	}

	private void initTitle() {
		Button btn_left = (Button) findViewById(R.id.btn_left);
		btn_left.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.t_search_score);
		Button btn_right = (Button) findViewById(R.id.btn_right);
		btn_right.setVisibility(Button.INVISIBLE);
	}

	private void initView() {
		Button btn_search_left = (Button) findViewById(R.id.btn_search);
		btn_search_left.setOnClickListener(this);

		spinner_layer = (Spinner) findViewById(R.id.spinner_layer);
		spinner_pici = (Spinner) findViewById(R.id.spinner_pici);
		spinner_address = (Spinner) findViewById(R.id.spinner_address);

		spinner_searchtype = (Spinner) findViewById(R.id.spinner_searchtype);
		spinner_year = (Spinner) findViewById(R.id.spinner_year);

		spinner_layer.setAdapter(AdapterUtil.createLayerAdapter(getParent()));
		spinner_pici.setAdapter(AdapterUtil.createPiciAdapter(getParent()));
		// Batch starts on position 1; its position, not its text, becomes the batch code.
		spinner_pici.setSelection(1);
		spinner_address.setAdapter(AdapterUtil.createStringsAdapter(getParent(),
				AdapterUtil.addressStrings));

		spinner_searchtype.setAdapter(AdapterUtil.createStringsAdapter(
				getParent(), AdapterUtil.searchTypes));
		spinner_year.setAdapter(AdapterUtil.createStringsAdapter(getParent(),
				AdapterUtil.searchYears));

		inputvalue = (EditText) findViewById(R.id.inputvalue);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_search:
			if (validate()) {
				getParent().getIntent().removeExtra("url");
				// Level position 1 maps to "zk"; any other position maps to "bk".
				String layer = "bk";
				int layerIndex = spinner_layer.getSelectedItemPosition();
				if (layerIndex == 1)
					layer = "zk";

				// Search type position 0 gives "fs" and position 1 gives "wc"; any other position
				// keeps the "fs" default.
				String searchtype = "fs";
				int searchIndex = spinner_searchtype.getSelectedItemPosition();
				if (searchIndex == 0)
					searchtype = "fs";
				else if (searchIndex == 1)
					searchtype = "wc";
				// Worked example: level 0, batch 1, type 1, input "500", address 2 and year item Y
				// give LoadScoreSchoolURL("bk", "1", "wc", "500", "" + addressIDs[2], Y). The
				// input is passed untrimmed, although validate trims it before checking.
				String url = HtmlUtil.LoadScoreSchoolURL(layer,
						"" + spinner_pici.getSelectedItemPosition(),
						searchtype, inputvalue.getText().toString(),
						"" + AdapterUtil.addressIDs[
								spinner_address.getSelectedItemPosition()],
						spinner_year.getSelectedItem().toString());
				getParent().getIntent().putExtra("url", url);
				pushActivity(SearchScoreListActivity.class);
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

	private boolean validate() {
		boolean result = true;

		// Whitespace-only input counts as empty; nothing checks that the text is a number.
		int length = inputvalue.getText().toString().trim().length();
		if (length == 0) {
			ShowDialog.showMessage(getParent(), "提示", "请输入分数/位次").show();
			result = false;
		}

		return result;
	}
}
