/*
 * Builds a cascading school-and-specialty picker shown under a parent activity. Level, batch and
 * region spinners filter a school list fetched by SchoolTask, and the chosen school drives a
 * SpecialtyTask that fills the specialty spinner. Both tasks read the current spinner positions on
 * their worker thread and replace the target spinner's adapter in onPostExecute, and a non-empty
 * school load chains straight into a specialty load. Search validates both choices, stores the
 * chosen specialty's URL as the "url" extra on the parent's intent, then calls pushActivity with
 * DetailActiviy. All adapters and dialogs are built against getParent(), so the screen needs a
 * parent activity.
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
import com.solrivan.model.School;
import com.solrivan.model.Specialty;
import com.solrivan.utils.AdapterUtil;
import com.solrivan.utils.HtmlUtil;
import com.drasanix.widget.ShowDialog;

import java.io.IOException;
import java.util.List;

public class SearchSchoolActivity extends BasicActivity implements
		View.OnClickListener, AdapterView.OnItemSelectedListener {

	private Spinner spinner_layer;
	private Spinner spinner_pici;
	private Spinner spinner_address;
	private Spinner spinner_school;
	private Spinner spinner_specialty;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchschool);

		initTitle();
		initView();
	}

	private void initTitle() {
		Button btn_left = (Button) findViewById(R.id.btn_left);
		btn_left.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.t_search_school);
		Button btn_right = (Button) findViewById(R.id.btn_right);
		btn_right.setVisibility(Button.INVISIBLE);
	}

	private void initView() {
		Button searchLeftButton = (Button) findViewById(R.id.btn_search);
		searchLeftButton.setOnClickListener(this);

		spinner_layer = (Spinner) findViewById(R.id.spinner_layer);
		spinner_pici = (Spinner) findViewById(R.id.spinner_pici);
		spinner_address = (Spinner) findViewById(R.id.spinner_address);

		spinner_school = (Spinner) findViewById(R.id.spinner_school);
		spinner_specialty = (Spinner) findViewById(R.id.spinner_specialty);

		// Both tasks read layer position 1 as "zk" and every other position as "bk".
		spinner_layer.setAdapter(AdapterUtil.createLayerAdapter(getParent()));
		spinner_pici.setAdapter(AdapterUtil.createPiciAdapter(getParent()));
		// The batch spinner starts on position 1, and its position, not its text, is passed as the
		// batch number to both loaders.
		spinner_pici.setSelection(1);

		// SchoolTask uses the address position as an index into AdapterUtil.addressIDs, so the two
		// arrays have to stay the same length and order.
		spinner_address.setAdapter(AdapterUtil.createStringsAdapter(getParent(),
				AdapterUtil.addressStrings));

		// Both dependent spinners start with the choose adapter until a load replaces it.
		spinner_school.setAdapter(AdapterUtil.createChooseAdapter(getParent()));
		spinner_specialty
				.setAdapter(AdapterUtil.createChooseAdapter(getParent()));

		// spinner_pici has no listener; changing the batch reloads nothing until the level, address
		// or school changes.
		spinner_layer.setOnItemSelectedListener(this);
		spinner_address.setOnItemSelectedListener(this);
		spinner_school.setOnItemSelectedListener(this);
		// Specialty selections reach onItemSelected but match no branch, so they only change what
		// a search will read.
		spinner_specialty.setOnItemSelectedListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_search:
			if (validate()) {
				// Only a Specialty item carries a URL; any other item leaves the parent's "url"
				// extra as it was.
				Object o = spinner_specialty.getSelectedItem();
				if (o instanceof Specialty)
					getParent().getIntent().putExtra("url",
							((Specialty) o).getUrl());

				pushActivity(DetailActiviy.class);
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
		// Spinner also reports its initial selection, so schools load once when the screen first
		// appears; the level reloads them only once a school list is shown.
		if (parent == spinner_address || (parent == spinner_layer
				&& spinner_school.getSelectedItem() instanceof School)) {
			SchoolTask task = new SchoolTask();
			task.execute();
			showDialog("正在加载学校");
		}
		// Picking a school starts a specialty load unless its text is "请选择".
		if (parent == spinner_school) {
			String name = spinner_school.getSelectedItem().toString();
			if (!"请选择".equals(name)) {
				SpecialtyTask task = new SpecialtyTask();
				task.execute();
				showDialog("正在加载专业");
			}
		}
	}

	/**
	 * Mirrors onItemSelected for the address and school spinners but has no layer case.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		if (parent == spinner_address) {
			SchoolTask task = new SchoolTask();
			task.execute();
			showDialog("正在加载学校");
		}
		if (parent == spinner_school) {
			String name = spinner_school.getSelectedItem().toString();
			if (!"请选择".equals(name)) {
				SpecialtyTask task = new SpecialtyTask();
				task.execute();
				showDialog("正在加载专业");
			}
		}
	}

	private class SchoolTask extends AsyncTask<Void, Void, List<School>> {

		@Override
		protected List<School> doInBackground(Void... arg0) {
			List<School> result = null;
			try {
				// Worked example: layer position 1, batch position 1 and address position 3 lead
				// to loadSchool("zk", 1, addressIDs[3]).
				String layer = "bk";
				if (spinner_layer.getSelectedItemPosition() == 1) {
					layer = "zk";
				}
				result = HtmlUtil.loadSchool(layer,
						spinner_pici.getSelectedItemPosition(),
						AdapterUtil.addressIDs[spinner_address
								.getSelectedItemPosition()]);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(List<School> result) {
			dismissDialog();

			// A null result (caught IOException) or an empty list leaves the previous school
			// adapter in place and shows no message.
			if (result != null) {
				if (result.size() > 0) {
					spinner_school.setAdapter(AdapterUtil.createListAdapter(
							getParent(), result));
					// The new school adapter opens on its first school, so specialties are fetched
					// for it right away.
					SpecialtyTask task = new SpecialtyTask();
					task.execute();
					progressDialog.show();
				}
			}
		}
	}

	private class SpecialtyTask extends AsyncTask<Void, Void, List<Specialty>> {

		@Override
		protected List<Specialty> doInBackground(Void... arg0) {
			List<Specialty> result = null;
			try {
				String layer = "bk";
				if (spinner_layer.getSelectedItemPosition() == 1) {
					layer = "zk";
				}
				Object school = spinner_school.getSelectedItem();
				// With no School selected, the result stays null and onPostExecute shows the
				// timeout toast, the same as a network failure.
				if (school instanceof School)
					result = HtmlUtil.loadSpecialty(layer,
							spinner_pici.getSelectedItemPosition(),
							"" + ((School) school).getId());
			} catch (IOException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(List<Specialty> result) {
			dismissDialog();

			if (result != null) {
				if (result.size() > 0) {
					spinner_specialty.setAdapter(AdapterUtil.createListAdapter(
							getParent(), result));
				} else {
					spinner_specialty.setAdapter(AdapterUtil.createChooseAdapter(getParent()));
					ShowDialog.showMessage(getParent(), "提示", "所选的学校在该批次没有录取专业请重新选择学校").show();
				}
			} else {
				Toast.makeText(SearchSchoolActivity.this, "连接网络超时", 1000).show();
			}
		}
	}

	/**
	 * Compares the displayed text of each selected item against "请选择". The school check runs
	 * first, so at most one dialog appears per search.
	 */
	private boolean validate() {
		boolean result = true;

		String name = spinner_school.getSelectedItem().toString();
		if ("请选择".equals(name)) {
			ShowDialog.showMessage(getParent(), "提示", "请选择学校").show();
			result = false;
		} else if ("请选择".equals(spinner_specialty.getSelectedItem().toString())) {
			ShowDialog.showMessage(getParent(), "提示", "请选择专业").show();
			result = false;
		}
		return result;
	}

}
