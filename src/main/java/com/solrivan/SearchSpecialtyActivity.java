/*
 * Lets the user pick a layer, a batch, a specialty class and a specialty, then builds a
 * school-search URL and hands it to the next screen. Choosing a layer resets the specialty spinner
 * and fills the class spinner from one of two string arrays. Choosing a class other than "请选择"
 * starts SpecialtyTask, which fetches the specialty list off the UI thread and fills the specialty
 * spinner in onPostExecute. The search button needs a fetched Specialty to be selected; it then
 * puts "url" and "key" into the parent activity's intent before calling pushActivity. Spinner
 * positions are read directly as request parameters, so adapter order and the parallel ID arrays
 * must stay aligned.
 */
package com.solrivan;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.solrivan.basic.BasicActivity;
import com.solrivan.model.Specialty;
import com.solrivan.utils.AdapterUtil;
import com.solrivan.utils.HtmlUtil;
import com.drasanix.widget.ShowDialog;

import java.io.IOException;
import java.util.List;

/**
 * 按专业搜索学校
 * */
public class SearchSpecialtyActivity extends BasicActivity implements
		View.OnClickListener, AdapterView.OnItemSelectedListener {
	private Spinner spinner_layer;
	private Spinner spinner_pici;
	private Spinner spinner_class;
	private Spinner spinner_specialty;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchspecialty);
		initTitle();
		initView();
	}

	private void initTitle() {
		Button btn_left = (Button) findViewById(R.id.btn_left);
		btn_left.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.t_search_specialty);
		Button btn_right = (Button) findViewById(R.id.btn_right);
		btn_right.setVisibility(View.INVISIBLE);
	}

	private void initView() {
		Button searchLeftButton = (Button) findViewById(R.id.btn_search);
		searchLeftButton.setOnClickListener(this);
		spinner_layer = (Spinner) findViewById(R.id.spinner_layer);
		spinner_pici = (Spinner) findViewById(R.id.spinner_pici);
		spinner_class = (Spinner) findViewById(R.id.spinner_class);
		spinner_specialty = (Spinner) findViewById(R.id.spinner_specialty);
		spinner_layer.setAdapter(AdapterUtil.createLayerAdapter(getParent()));
		spinner_pici.setAdapter(AdapterUtil.createPiciAdapter(getParent()));
		// Starts the batch spinner on its second entry. Its position is sent as-is as the batch
		// parameter, so this sets the batch used until the user changes it.
		spinner_pici.setSelection(1);
		// The class and specialty spinners hold only the placeholder adapter until a layer is
		// chosen and a class list is fetched.
		spinner_class.setAdapter(AdapterUtil.createChooseAdapter(getParent()));
		spinner_specialty
				.setAdapter(AdapterUtil.createChooseAdapter(getParent()));
		// 添加监听器，选择了类型(本科/专科)后加载对应的专业类
		spinner_layer.setOnItemSelectedListener(this);
		spinner_pici.setOnItemSelectedListener(this);
		spinner_class.setOnItemSelectedListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_search:
			// 校验值
			if (validate()) {
				// Layer position 0 maps to "bk" and 1 to "zk"; any other position keeps the "bk"
				// default. SpecialtyTask repeats the same mapping.
				int layerIndex = spinner_layer.getSelectedItemPosition();
				String layer = "bk";
				if (0 == layerIndex) {
					layer = "bk";
				} else if (1 == layerIndex) {
					layer = "zk";
				}
				Object objSpecialty = spinner_specialty.getSelectedItem();
				// The instanceof check means the placeholder item, or anything other than a
				// fetched Specialty, leads to no navigation even after validate passes.
				if (objSpecialty instanceof Specialty) {
					String url = HtmlUtil.LoadSpecialtySchoolURL(layer,
							String.valueOf(spinner_pici
									.getSelectedItemPosition()),
							((Specialty) objSpecialty).getId());
					// Results travel through the parent activity's intent rather than a new
					// Intent. "key" carries the specialty's toString as display text.
					getParent().getIntent().putExtra("url", url);
					getParent().getIntent().putExtra("key",
							objSpecialty.toString());
					pushActivity(SearchSchoolListActivity.class);
				}
			}
			break;
		case R.id.btn_left:
			popActivity();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// 加载对应的专业
		if (parent == spinner_layer) {
			// Resetting the specialty spinner keeps a specialty loaded for the previous layer from
			// being submitted with the new layer.
			spinner_specialty.setAdapter(AdapterUtil.createChooseAdapter(getParent()));
			if (position == 0) {// 加载本科专业类
				spinner_class.setAdapter(AdapterUtil.createStringsAdapter(
						getParent(), AdapterUtil.specialtyClass1));
			} else if (position == 1) {// 加载专科专业类
				spinner_class.setAdapter(AdapterUtil.createStringsAdapter(
						getParent(), AdapterUtil.specialtyClass2));
			}
		} else if (parent == spinner_class) {
			// 选择了专业类别，获取对应的专业列表，如果不是“请选择”
			if (!"请选择".equals(spinner_class.getSelectedItem().toString())) {
				// The dialog is shown after execute, and onPostExecute dismisses it whatever the
				// outcome.
				SpecialtyTask task = new SpecialtyTask();
				task.execute();
				showDialog("正在加载专业");
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	/**
	 * 检查提交信息是否合法
	 */
	private boolean validate() {
		// 检查是否选择了专业
		if ("请选择".equals(spinner_specialty.getSelectedItem().toString())) {
			// The check matches the placeholder label exactly. Returning false stops onClick
			// before any URL is built.
			ShowDialog.showMessage(getParent(), "提示", "请选择专业").show();
			return false;
		}
		return true;
	}

	private class SpecialtyTask extends
			AsyncTask<Void, Void, List<Specialty>> {

		@Override
		protected List<Specialty> doInBackground(Void... params) {
			List<Specialty> list = null;
			try {
				int layerIndex = spinner_layer.getSelectedItemPosition();
				String layer = "bk";
				if (0 == layerIndex) {
					layer = "bk";
				} else if (1 == layerIndex) {
					layer = "zk";
				}
				// Layer 0 takes the class ID from specialtyClassIDs1 and layer 1 from
				// specialtyClassIDs2, indexed by the class spinner position. Each ID array must
				// therefore follow the order of its label array; any other layer position sends
				// "-1".
				String zylb = "-1";
				if (0 == layerIndex) {
					zylb = AdapterUtil.specialtyClassIDs1[spinner_class
							.getSelectedItemPosition()];
				} else if (1 == layerIndex) {
					zylb = AdapterUtil.specialtyClassIDs2[spinner_class
							.getSelectedItemPosition()];
				}
				// Unlike the search URL, which gets the batch position as a String, this call gets
				// it as an int.
				list = HtmlUtil.loadSpecialtyClass(layer,
						spinner_pici.getSelectedItemPosition(), zylb);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<Specialty> result) {
			dismissDialog();
			if (result != null) {
				// An empty list puts the placeholder back so an old specialty cannot stay
				// selected, then tells the user that this class has no specialties in the chosen
				// batch.
				if (result.size() > 0) {
					spinner_specialty
							.setAdapter(AdapterUtil.createListAdapter(
									getParent(), result));
				} else {
					spinner_specialty.setAdapter(AdapterUtil.createChooseAdapter(getParent()));
					ShowDialog.showMessage(getParent(), "提示",
							"所选的专业类别在该批次没有专业请重新选择专业类别").show();
				}
			} else {
				Toast.makeText(SearchSpecialtyActivity.this, "连接网络超时", 1000)
						.show();
			}
		}

	}
}
