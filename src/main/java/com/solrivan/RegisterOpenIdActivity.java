/*
 * Completes an open-ID sign-up by asking only for a phone number. The open ID comes from the user
 * already held by AppClient. A background task posts it with the phone number to
 * registerByOpenId.action and parses the XML reply into a map. A "1" result replaces the stored
 * user and opens MainTabActivity, any other result is reported as a phone number already in use,
 * and a null map as a network failure.
 */
package com.solrivan;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.solrivan.client.AppClient;
import com.solrivan.model.User;
import com.solrivan.utils.AppPost;
import com.solrivan.utils.XmlLoader;
import com.solrivan.utils.XmlUtil;
import com.drasanix.widget.ShowDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.httpclient.HttpException;

/**
 * 用于open登录，补充电话号码
 * 
 * 
 */
public class RegisterOpenIdActivity extends Activity implements View.OnClickListener {

    private EditText tel;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register3);
        initTitle();
        initView();
    }
    
    @Override
    protected void onResume() {
        super.onResume();

        // Paired with the call in onPause so the analytics agent records when this screen is shown
        // and left.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        MobclickAgent.onPause(this);
    }

    private void initTitle() {
        Button btn_left = (Button) this.findViewById(R.id.btn_left);
        // Hidden, so this screen offers no back action in its title bar.
        btn_left.setVisibility(View.INVISIBLE);

        TextView tv_title = (TextView) this.findViewById(R.id.title);
        tv_title.setText(R.string.phoneregister);

        Button btn_right = (Button) this.findViewById(R.id.btn_right);
        btn_right.setText(R.string.nextstep);

        btn_right.setOnClickListener(this);
    }

    private void initView() {
        tel = (EditText) this.findViewById(R.id.tel);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_right) {
            if (validate()) {
                Map<String, String> infoMap = new HashMap<String, String>();
                // Requires AppClient to already hold a user with an open ID from the earlier
                // login.
                infoMap.put("_openId", AppClient.getInstance().getUser().getOpenid());
                // Trimmed before sending, while validate checks the untrimmed text.
                infoMap.put("_telephone", tel.getText().toString().trim());
                RegisterTask registerTask = new RegisterTask();
                registerTask.execute(infoMap);
            }
        }
    }

    private boolean validate() {
        boolean valid = false;

        // Only empty text is rejected; spaces alone pass here and become empty once trimmed for
        // sending.
        if (tel.getText().toString().equals("")) {
            ShowDialog.showMessage(this, "提示", "请输入正确的电话号码").show();
        }
        else {
            valid = true;
        }
        return valid;
    }

    /**
     * 注册的工作线程
     * 
     * 
     */
    private class RegisterTask extends AsyncTask<Map<String, String>, Void, Map<String, Object>> {

        @Override
        protected void onPreExecute() {
            // Kept in the field so onPostExecute can close it whether the request succeeds or
            // fails.
            progressDialog = ProgressDialog.show(RegisterOpenIdActivity.this, "", "");
        }

        @Override
        protected Map<String, Object> doInBackground(Map<String, String>... params) {

            try {
                // Plain form post, without the file part that the regular registration sends.
                InputStream inputStream = AppPost.post(XmlLoader.BASE_URL + "registerByOpenId.action", params[0]);
                return XmlUtil.parseUser(inputStream);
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
        protected void onPostExecute(Map<String, Object> map) {
            // Dismissed first so that every outcome below appears without the progress dialog.
            progressDialog.dismiss();
            if (map == null) {
                ShowDialog.showMessage(RegisterOpenIdActivity.this, "提示", "网络连接失败").show();
            }
            else {
                String result = (String) map.get("result");
                if ("1".equals(result)) {
                    Toast.makeText(RegisterOpenIdActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
                    User user = (User) map.get("user");
                    // Uses setUser rather than loginLocal, replacing the stored user with the one
                    // the server returned.
                    AppClient.getInstance().setUser(user);
                    Intent intent = new Intent(RegisterOpenIdActivity.this,MainTabActivity.class);
                    startActivity(intent);
                    // Finished so that back does not return to this form once MainTabActivity
                    // opens.
                    RegisterOpenIdActivity.this.finish();
                }
                else {
                    ShowDialog.showMessage(RegisterOpenIdActivity.this, "提示", "您输入的电话号码已经被使用").show();
                }
            }
        }
    }
}
