/*
 * Signs a user in by username and password, or through QQ or Weibo, then opens MainTabActivity and
 * finishes. The password route posts _username and _password to loginUser.action in LoginTask. The
 * QQ and Weibo callbacks first record the third-party session in AppClient, then post the returned
 * id as _openId to loginByOpenId.action in LoginOpenIdTask. Both tasks parse the reply with
 * XmlUtil.parseUser into a map: "result" picks the next screen and "user" is stored in AppClient.
 * The shared progressDialog field is shown in each task's onPreExecute and dismissed in its
 * onPostExecute.
 */
package com.solrivan;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solrivan.client.AppClient;
import com.solrivan.model.User;
import com.solrivan.utils.AppPost;
import com.solrivan.utils.XmlLoader;
import com.solrivan.utils.XmlUtil;
import com.drasanix.widget.ShowDialog;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.httpclient.HttpException;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener, 
				IUiListener, WeiboAuthListener{
	private EditText username, password;
	private ProgressDialog progressDialog;
	private static final String APP_ID = "YOUR_QQ_APP_ID";
	private static final String CONSUMER_KEY = "YOUR_WEIBO_APP_KEY";
	private static final String REDIRECT_URL = "http://www.app.example";
	private Tencent mTencent;
	private Weibo mWeibo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initTitle();
		initView();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the onPause call below so Umeng records when this screen is in the
		// foreground.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	private void initTitle(){
		Button btn_left = (Button)findViewById(R.id.btn_left);
		// The left title button is hidden. The right one serves as the login button and is handled
		// under R.id.btn_right in onClick.
		btn_left.setVisibility(View.INVISIBLE);
		TextView title = (TextView)findViewById(R.id.title);
		title.setText(R.string.login);
		Button btn_login = (Button)findViewById(R.id.btn_right);
		btn_login.setText(R.string.login);
		btn_login.setOnClickListener(this);
		username = (EditText)findViewById(R.id.username);
		password = (EditText)findViewById(R.id.password);
	}
	
	private void initView() {
		ImageView btn_weibo = (ImageView)findViewById(R.id.weibo);
		ImageView btn_qq = (ImageView)findViewById(R.id.qq);
		Button btn_register = (Button)findViewById(R.id.register);
		CheckBox auto_login = (CheckBox)findViewById(R.id.auto_login);
		
		btn_weibo.setOnClickListener(this);
		btn_qq.setOnClickListener(this);
		btn_register.setOnClickListener(this);
		
		mTencent = Tencent.createInstance(APP_ID, getApplicationContext());
		mWeibo = Weibo.getInstance(CONSUMER_KEY, REDIRECT_URL);
		// The save flag follows the box as soon as it changes. Both tasks also set it again from
		// the box when a login succeeds.
		auto_login.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isCheck) {
				AppClient.getInstance().setSave(isCheck);
			}
		});
		
		View find_password = findViewById(R.id.find_password);
		find_password.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_right:
			// Blank or whitespace-only fields stop here with a message. The values posted are the
			// untrimmed text.
			if (username.getText().toString().trim().equals("")) {
				ShowDialog.showMessage(this, "提示", "请输入用户名");
				break;
			} else if (password.getText().toString().trim().equals("")) {
				ShowDialog.showMessage(this, "提示", "请输入密码");
				break;
			} else {
				Map<String, String> map = new HashMap<String, String>();
				map.put("_username", username.getText().toString());
				map.put("_password", password.getText().toString());
				LoginTask loginTask = new LoginTask();
				loginTask.execute(map);
			}
			break;
		case R.id.register:
			Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
			startActivity(intent);
			break;
		case R.id.qq:
			// While the QQ session is still valid, a tap does nothing and no open-id login is
			// sent.
			if (!mTencent.isSessionValid()) {
				mTencent.login(this, "all", this);
			}
			break;
		case R.id.weibo:
			// Authorization starts on every tap. The result arrives in onComplete(Bundle), onError
			// or onWeiboException.
			mWeibo.authorize(this, this);
			break;
		case R.id.find_password:
			Intent i = new Intent(LoginActivity.this, ResetPasswordActivity.class);
			startActivity(i);
		default:
			break;
		}
	}

	@Override
	public void onCancel() {
		// QQ cancel and error only show a toast; nothing is sent to the server.
		Toast.makeText(this, "取消登录QQ", 1000).show();
	}
	@Override
	public void onComplete(JSONObject values) {
		// The Tencent session goes to AppClient first. The openid from the reply is then stored on
		// AppClient's user.
		AppClient.getInstance().loginQQ(mTencent);
		Toast.makeText(this, "登录成功", 1000).show();
		try {
			AppClient.getInstance().getUser().setOpenid(values.getString("openid"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Map<String, String> map = new HashMap<String, String>();
		// A null openid leaves _openId out of the map, but the request is still sent.
		if (AppClient.getInstance().getUser().getOpenid() != null)
		map.put("_openId", AppClient.getInstance().getUser().getOpenid());
		LoginOpenIdTask loginOpenIdTask = new LoginOpenIdTask();
		loginOpenIdTask.execute(map);
	}
	@Override
	public void onError(UiError error) {
		Toast.makeText(this, "登录QQ错误", 1000).show();
	}
	@Override
	public void onComplete(Bundle values) {
		Toast.makeText(this, "登录成功", 1000).show();
		// The token, its expiry and the uid are read from the bundle as strings. The uid is what
		// the server receives as _openId.
		String token = values.getString("access_token");
		String expires_in = values.getString("expires_in");
		String uid = values.getString("uid");
		Oauth2AccessToken accessToken = new Oauth2AccessToken(token, expires_in);
		AppClient.getInstance().loginWeiBo(accessToken, uid, token, expires_in);
		Map<String, String> map = new HashMap<String, String>();
		map.put("_openId", uid);
		LoginOpenIdTask loginOpenIdTask = new LoginOpenIdTask();
		loginOpenIdTask.execute(map);
	}
	@Override
	public void onError(WeiboDialogError e) {
		Toast.makeText(this, "登录微博错误", 1000).show();
	}
	@Override
	public void onWeiboException(WeiboException e) {
		Toast.makeText(this, "登录微博错误", 1000).show();
	}
	
	/**
	 * Runs the open-id login for both the QQ and Weibo routes.
	 */
	private class LoginOpenIdTask extends 
		AsyncTask<Map<String, String>, Void, Map<String, Object>>{
		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(LoginActivity.this, "", "正在登录");
		}
		@Override
		protected Map<String, Object> doInBackground(Map<String, String>... map) {
			InputStream is = null;
			try {
				is = AppPost.post(XmlLoader.BASE_URL + "loginByOpenId.action",map[0]);
				return XmlUtil.parseUser(is);
			} catch (HttpException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(Map<String, Object> map) {
			progressDialog.dismiss();
			if (map == null) {
				ShowDialog.showMessage(LoginActivity.this, "提示", "网络连接失败").show();
			} else {
				String result = (String)map.get("result");
				// Result "1" logs the user in. Any value other than "1" or "0" just closes the
				// dialog and leaves this screen up.
				if ("1".equals(result)) {
					Toast.makeText(LoginActivity.this,
							"登录成功", Toast.LENGTH_SHORT).show();
					User user = (User)map.get("user");
					CheckBox auto_login = (CheckBox)findViewById(R.id.auto_login);
					// The box is read again here, so its last state wins over the listener's
					// earlier setSave call.
					AppClient.getInstance().setSave(auto_login.isChecked());
					AppClient.getInstance().setUser(user);
					Intent intent = new Intent(LoginActivity.this, MainTabActivity.class);
					startActivity(intent);
					finish();
					Log.i("sdf", user.getId());
				} else if ("0".equals(result)) {
					// no account is bound to this open id yet
					Intent intent = new Intent(LoginActivity.this, RegisterOpenIdActivity.class);
					startActivity(intent);
					finish();
				}
			}
		}
		
	}
	/**
	 * Password login. Unlike the open-id task, it passes the user to loginLocal, and it reports
	 * every result other than "1" as a wrong username or password.
	 */
	private class LoginTask extends 
		AsyncTask<Map<String, String>, Void, Map<String, Object>> {

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(LoginActivity.this, "", "正在登录");
		}
		
		@Override
		protected Map<String, Object> doInBackground(Map<String, String>... map) {
			InputStream is = null;
			try {
				is = AppPost.post(XmlLoader.BASE_URL + "loginUser.action", map[0]);
				return XmlUtil.parseUser(is);
			} catch (HttpException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Map<String, Object> map) {
			progressDialog.dismiss();
			if (map == null) {
				ShowDialog.showMessage(LoginActivity.this, "提示", "网络连接失败").show();
			} else {
				String result = (String)map.get("result");
				if ("1".equals(result)) {
					Toast.makeText(LoginActivity.this,
							"登录成功", Toast.LENGTH_SHORT).show();
					User user = (User)map.get("user");
					CheckBox auto_login = (CheckBox)findViewById(R.id.auto_login);
					AppClient.getInstance().setSave(auto_login.isChecked());
					AppClient.getInstance().loginLocal(user);
					Intent intent = new Intent(LoginActivity.this, MainTabActivity.class);
					startActivity(intent);
					finish();
				} else {
					ShowDialog.showMessage(LoginActivity.this, "提示", "用户名或者密码错误").show();
				}
			}
		}
		
	}
	@Override
	public void onBackPressed() {
		// Back ends the whole process with System.exit(0) rather than only closing this screen.
		System.exit(0);
		super.onBackPressed();
	}
}
