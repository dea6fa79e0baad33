/*
 * Lets a user ask for a password reset by email. The reset button first checks that the address
 * field is not empty, then an EMailTask posts the address as the _email parameter to the
 * forgetPassword.action endpoint off the UI thread, with a progress dialog shown meanwhile. The
 * returned status code decides which message appears, and dismissing that message finishes the
 * activity. The back button in the title bar just finishes.
 */
package com.solrivan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solrivan.utils.AppPost;
import com.solrivan.utils.XmlLoader;
import com.drasanix.widget.ShowDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.httpclient.HttpException;

public class ResetPasswordActivity extends Activity implements View.OnClickListener{

	private EditText email;
	private ProgressDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resetpassword);
		
		
		
		initTitle();
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the MobclickAgent.onPause call below, so each visible period of this screen
		// is reported with a matching start and end.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	private void initTitle(){
		Button btn_left=(Button) findViewById(R.id.btn_left);
		TextView textView=(TextView) findViewById(R.id.title);
		textView.setText(R.string.title_findpassword);
		Button btn_right = (Button) findViewById(R.id.btn_right);
		// INVISIBLE rather than GONE hides the right title button but keeps its space in the title
		// layout.
		btn_right.setVisibility(Button.INVISIBLE);
		btn_left.setOnClickListener(this);
	}
	private void initView() {
		email=(EditText) findViewById(R.id.email);
		Button reset=(Button) findViewById(R.id.reset);
		reset.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.btn_left){
			finish();
		}else if(v.getId()==R.id.reset){
			if(validate()){
				EMailTask emailTask=new EMailTask();
				emailTask.execute();
			}
		}
	}
	/**
	 * Only an empty field is rejected; any other text, even without an @, is sent unchanged, and
	 * the warning dialog goes with a false result so no task starts.
	 */
	private boolean validate() {
		boolean result=true;
		if(email.getText().toString().equals("")){
			ShowDialog.showMessage(ResetPasswordActivity.this, "提示", "请输入正确的邮箱").show();
			result=false;
		}
		return result;
	}
	
	private class EMailTask extends AsyncTask<Void, Void, Integer>{

		@Override
		protected void onPreExecute() {
			progressDialog=ProgressDialog.show(ResetPasswordActivity.this, "", "正在发送邮件");
		}

		@Override
		protected Integer doInBackground(Void... arg0) {
			// -1 stays the result when either exception is caught, so a failed request falls into
			// the non-200 branch of onPostExecute.
			int status=-1;
			Map<String, String> param=new HashMap<String, String>();
			// The raw field text is sent without trimming, so leading or trailing spaces reach the
			// server.
			param.put("_email", email.getText().toString());
			try {
				status=AppPost.request(XmlLoader.BASE_URL + "forgetPassword.action", param);
			} catch (HttpException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return status;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Closes the progress dialog opened in onPreExecute before the outcome dialog is
			// shown.
			progressDialog.dismiss();
			AlertDialog dialog;
			// Only status 200 counts as success; any other HTTP code, and the -1 from a failed
			// request, both give the connection-error message.
			if(result==200){
				dialog=ShowDialog.showMessage(ResetPasswordActivity.this, "提示", "已经向服务器提出修改密码申请");
			}else{
				dialog=ShowDialog.showMessage(ResetPasswordActivity.this, "提示", "网络连接异常");
			}
			// The screen closes whatever the result, once its message is dismissed.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface d) {
					finish();
				}
			});
		}
	}
}
