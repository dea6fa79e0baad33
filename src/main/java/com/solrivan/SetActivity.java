/*
 * Settings screen shown inside a parent activity, so its dialogs are built on getParent(). It
 * fills two lists: a display-only list that shows login-binding status, and an options list with
 * about, feedback, update check and the installed version name. The switch shows and writes
 * AppClient's picture-download preference. The feedback and update tasks share the inherited
 * progressDialog field: each task shows the dialog in onPreExecute and dismisses it in
 * onPostExecute. Logging out clears the client session, closes this screen and opens
 * LoginActivity.
 */
package com.solrivan;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solrivan.basic.BasicActivity;
import com.solrivan.client.AppClient;
import com.solrivan.utils.AppPost;
import com.solrivan.utils.XmlLoader;
import com.solrivan.utils.XmlUtil;
import com.drasanix.widget.CornerAdapter;
import com.drasanix.widget.SwitchButton;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.httpclient.HttpException;

/**
 * This instance handles options-list clicks, switch changes and the logout button through the
 * three listener interfaces it implements.
 */
public class SetActivity extends BasicActivity implements AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener, View.OnClickListener {

	/**
	 * Holds the picture-download preference, read in initView and written in onCheckedChanged.
	 */
	private SwitchButton switchButton;
	private ListView listview1;
	/**
	 * This is the only list with an item-click listener. Its row positions match the branches in
	 * onItemClick.
	 */
	private ListView listview2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_set);

		initTitle();
		initView();
	}

	/**
	 * Hides both title-bar buttons, so this screen has no back or right-hand action.
	 */
	private void initTitle() {
		Button btn_left = (Button) findViewById(R.id.btn_left);
		btn_left.setVisibility(View.INVISIBLE);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.set);
		Button btn_right = (Button) findViewById(R.id.btn_right);
		btn_right.setVisibility(View.INVISIBLE);
	}

	private void initView() {
		switchButton = (SwitchButton) findViewById(R.id.switchbutton);
		listview1 = (ListView) findViewById(R.id.listview1);
		listview2 = (ListView) findViewById(R.id.listview2);
		Button btn_logout = (Button) findViewById(R.id.btn_logout);

		List<String> list1 = new ArrayList<String>();
		list1.add("新浪微博");
		list1.add("微信");

		List<String> list2 = new ArrayList<String>();
		list2.add("关于");
		list2.add("意见反馈");
		list2.add("检查更新");

		// The version row goes in at position 3, after the three action rows, so clicking it
		// matches no branch in onItemClick. If the package lookup fails, the row is skipped and
		// the list has three rows.
		PackageManager packageManager = this.getPackageManager();
		PackageInfo packInfo;
		try {
			packInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
			list2.add("当前版本号：" + packInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {

			e.printStackTrace();
		}

		// The listener is registered before the stored value is applied, and every later toggle is
		// saved at once.
		switchButton.setOnCheckedChangeListener(this);
		switchButton.setChecked(AppClient.getInstance().downloadpic(this));
		listview1.setAdapter(new BindAdapter(this, list1));
		listview2.setAdapter(new CornerAdapter(this, list2));
		listview2.setOnItemClickListener(this);
		btn_logout.setOnClickListener(this);

	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		if (position == 0) {
			// The about dialog only has a confirm button with a null listener, which just closes
			// it.
			AlertDialog alertDialog = new AlertDialog.Builder(getParent()).setPositiveButton("确定", null).create();
			alertDialog.setTitle("关于");
			alertDialog.setMessage("    “高考填志愿”是一款专业的高考志愿填报服务软件。它带领一支庞大的专家团队，定期直播志愿填报技巧讲座；它坐拥最权威的高考数据，连续六年的高考录取数据皆可查询，帮您准确定位；它是天下智慧集大成者，您有任何高考志愿相关疑问，在这里均可得到满意答复！\r\n服务热线：4000000000");
			alertDialog.show();
		} else if (position == 1) {
			final AlertDialog alertDialog = new AlertDialog.Builder(getParent()).create();
			alertDialog.setTitle("反馈");
			final EditText editText = new EditText(getParent());
			editText.setMinLines(5);
			alertDialog.setView(editText);
			// On confirm, an empty entry shows a toast and nothing is sent. Any other text is sent
			// together with the current user's id by FeedBackTask.
			alertDialog.setButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					// Only an exactly empty string is rejected, so text made only of spaces is
					// still sent.
					if (editText.getText().toString().equals("")) {
						Toast.makeText(SetActivity.this, "输入内容为空", Toast.LENGTH_SHORT).show();
					} else {

						Map<String, String> map = new HashMap<String, String>();

						map.put("_userId", AppClient.getInstance().getUser().getId());
						map.put("_content", editText.getText().toString());

						FeedBackTask feedBackTask = new FeedBackTask();
						feedBackTask.execute(map);
					}
				}
			});
			alertDialog.show();
		} else if (position == 2) {
			// 检查更新
			UpdateTask updateTask = new UpdateTask();
			updateTask.execute();
		}
	}

	/**
	 * Posts an empty parameter map to the version endpoint and parses the reply into a map with a
	 * "result" version and an optional "downloadAddress".
	 */
	private class UpdateTask extends AsyncTask<Void, Void, Map<String, String>> {

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(getParent(), "提示", "正在检测更新");
		}

		@Override
		protected Map<String, String> doInBackground(Void... params) {
			try {
				return XmlUtil.parseNewVersion(AppPost.requestData(XmlLoader.BASE_URL + "isNewVersion.action", new HashMap<String, String>()));
			} catch (HttpException e) {

				e.printStackTrace();
			} catch (IOException e) {

				e.printStackTrace();
			}
			// Reached only after an HTTP or IO exception. Null makes onPostExecute show the
			// timeout toast.
			return null;
		}

		@Override
		protected void onPostExecute(final Map<String, String> result) {
			progressDialog.dismiss();
			PackageManager packageManager = SetActivity.this.getPackageManager();
			PackageInfo packInfo;
			// If the package lookup fails, version stays "", so any server version counts as
			// different.
			String version = "";
			try {
				packInfo = packageManager.getPackageInfo(SetActivity.this.getPackageName(), 0);
				version = packInfo.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			if (result != null) {
				String currentVersion = result.get("result");
				// This tests string equality, not order, so any mismatch offers an update. For
				// example, server "1.2" against installed "1.3" still prompts.
				if (!currentVersion.equals(version)) {
					// 有更新
					AlertDialog alertDialog = new AlertDialog.Builder(getParent()).setTitle("提示").setMessage("有新版本是否更新？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int which) {

							Intent intent = new Intent();
							// 指定intent的动作
							intent.setAction(Intent.ACTION_VIEW);
							String address = result.get("downloadAddress");
							// A missing or empty download address falls back to a fixed download
							// page.
							Uri content_url = Uri.parse(address != null && !address.equals("") ? address : "http://download.example/download.aspx");
							intent.setData(content_url);
							startActivity(intent);
						}
					}).setNegativeButton("取消", null).create();
					alertDialog.show();

				} else {
					Toast.makeText(SetActivity.this, "当前是最新版本", 1000).show();
				}
			} else {
				Toast.makeText(SetActivity.this, "网络连接超时", 1000).show();
			}
		}

	}

	/**
	 * Sends the feedback map on a background thread and returns the status from AppPost.feedBack,
	 * or -1 after an exception.
	 */
	private class FeedBackTask extends AsyncTask<Map<String, String>, Void, Integer> {

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(getParent(), "", "正在反馈");
		}

		@Override
		protected Integer doInBackground(Map<String, String>... params) {
			try {
				return AppPost.feedBack(params[0]);
			} catch (HttpException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return -1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			progressDialog.dismiss();
			// Only 200 counts as success. -1 from an exception, and every other code, shows the
			// failure toast.
			if (result.intValue() == 200) {
				Toast.makeText(SetActivity.this, "回馈成功", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(SetActivity.this, "回馈失败请检查网络", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Writes the new state straight to AppClient, so nothing else is needed to save it.
		AppClient.getInstance().setDownloadpic(this, isChecked);
	}

	/**
	 * Adjusts CornerAdapter rows: rows 0 and 1 show "未绑定", or the user's nickname when the login
	 * type matches, and hide the image.
	 */
	private class BindAdapter extends CornerAdapter {

		public BindAdapter(Context context, List list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View view, ViewGroup viewGroup) {
			View row = super.getView(position, view, viewGroup);
			TextView textView = (TextView) row.findViewById(R.id.rightText);
			// Clears the text and shows the image before the per-row branches, so a reused row
			// view never keeps the values of an earlier position.
			textView.setText("");
			ImageView imageView = (ImageView) row.findViewById(R.id.imageView);
			imageView.setVisibility(View.VISIBLE);
			if (position == 0) {
				// 新浪微博
				textView.setText("未绑定");
				// A Weibo login means this row shows the account nickname. Any other login leaves
				// "未绑定".
				if (AppClient.getInstance().getUser().getLogintype() == AppClient.LOGIN_TYPE_WEIBO) {
					textView.setText(AppClient.getInstance().getUser().getNickname());
				}
				imageView.setVisibility(View.GONE);

			} else if (position == 1) {
				// 微信
				textView.setText("未绑定");
				// Same rule as row 0, but for a QQ login.
				if (AppClient.getInstance().getUser().getLogintype() == AppClient.LOGIN_TYPE_QQ) {
					textView.setText(AppClient.getInstance().getUser().getNickname());
				}
				imageView.setVisibility(View.GONE);
			}
			return row;
		}
	}

	@Override
	public void onClick(View v) {
		// The session is cleared first, then this screen is finished and the login screen is
		// started.
		if (v.getId() == R.id.btn_logout) {
			// 注销
			AppClient.getInstance().logout();
			// 转跳登陆界面
			SetActivity.this.finish();
			Intent intent = new Intent(SetActivity.this, LoginActivity.class);
			startActivity(intent);

		}
	}
}
