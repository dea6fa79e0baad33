/*
 * Shows past admission details for one school and specialty. onCreate sets up the title bar, then
 * loadView takes the "url" extra from the parent activity's intent and runs DetailTask to fetch
 * and parse that page off the UI thread while a progress dialog is shown. The parsed result fills
 * a one-line summary and, when it has rows, a list backed by CellAdapter; a failed or empty load
 * ends in a toast instead.
 */
package com.solrivan;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solrivan.basic.BasicActivity;
import com.solrivan.model.Detail;
import com.solrivan.utils.HtmlUtil;
import com.drasanix.widget.CellAdapter;

import java.io.IOException;

public class DetailActiviy extends BasicActivity implements View.OnClickListener{
	private TextView info;
	private ListView detail;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);
		initTitle();
		loadView();
	}
	
	private void initTitle() {
		Button btn_left = (Button)findViewById(R.id.btn_left);
		btn_left.setOnClickListener(this);
		TextView tv_title = (TextView)findViewById(R.id.title);
		tv_title.setText(R.string.result_school);
		Button btn_right = (Button)findViewById(R.id.btn_right);
		btn_right.setVisibility(View.INVISIBLE);
	}

	private void loadView(){
		info = (TextView)findViewById(R.id.info);
		detail = (ListView)findViewById(R.id.detail);
		// The url is read from the parent activity's intent, not this one's, and removed right
		// after reading so a later screen that reads the parent intent does not pick it up again.
		String url = getParent().getIntent().getStringExtra("url");
		getParent().getIntent().removeExtra("url");
		DetailTask detailTask = new DetailTask();
		detailTask.execute(url);
		// The dialog is created after execute, but onPostExecute is posted to the UI thread and
		// cannot run until this method returns, so progressDialog is always set before dismiss is
		// called.
		progressDialog = ProgressDialog.show(getParent(), "", "正在加载");
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			popActivity();
			break;

		default:
			break;
		}
	}
	
	private class DetailTask extends AsyncTask<String, Void, Detail>{
		@Override
		protected Detail doInBackground(String... params) {
			// A missing url and an IOException both end as null, which onPostExecute reports with
			// the timeout toast.
			if(params.length > 0 && params[0] != null){
				try {
					return HtmlUtil.loadDetail(params[0]);
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				}
			}
			return null;
		}
		protected void onPostExecute(Detail result) {
			progressDialog.dismiss();
			if(result != null){
				// Name, specialty, address, type and layer are joined with no separators into a
				// single heading line.
				info.setText(result.getName() + result.getSpecialty() + "专业" + result.getAddress() + result.getType()
				+ result.getLayer() + "往年的录取详情");
				// An empty row list leaves the adapter unset and shows a no-results toast instead.
				if(result.getList().size()>0){
					detail.setAdapter(new CellAdapter(DetailActiviy.this,result));
				}else{
					Toast.makeText(DetailActiviy.this, "没有查询到录取信息", 1000).show();
				}
			}else{
				Toast.makeText(DetailActiviy.this, "网络连接超时", 1000).show();
			}
		}		
	}	
}
