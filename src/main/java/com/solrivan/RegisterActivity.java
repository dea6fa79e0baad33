/*
 * Collects registration details, checks them locally in a fixed order, and posts them to
 * registerUser.action on a background task. The server's XML reply is parsed into a map, and its
 * result entry decides success. On "1" the returned user is logged in locally and
 * RegisterInfoActivity replaces this screen. A null map means the request itself failed. The
 * progressDialog field is shown before the request and dismissed when it ends.
 */
package com.solrivan;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.httpclient.HttpException;

public class RegisterActivity extends Activity implements View.OnClickListener {

    private EditText username;
    private EditText password;
    private EditText repassword;
    private EditText email;
    private EditText tel;
    private TextView agreement;
    private CheckBox auto_agree;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register1);
        initTitle();
        initView();
    }
    
    @Override
    protected void onResume() {
        super.onResume();

        // Paired with the call in onPause so the analytics agent sees each time the screen is
        // shown and left.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        MobclickAgent.onPause(this);
    }

    private void initTitle() {
        Button btn_left = (Button) this.findViewById(R.id.btn_left);
        // Hidden rather than removed, so this first step offers no back action in its title bar.
        btn_left.setVisibility(View.INVISIBLE);

        TextView tv_title = (TextView) this.findViewById(R.id.title);
        tv_title.setText(R.string.phoneregister);
        // Appends the step marker after the title string, marking this as step one of two.
        tv_title.setText(tv_title.getText().toString() + "(1/2)");

        Button btn_right = (Button) this.findViewById(R.id.btn_right);
        btn_right.setText(R.string.nextstep);

        btn_right.setOnClickListener(this);
    }

    private void initView() {
        username = (EditText) this.findViewById(R.id.username);
        password = (EditText) this.findViewById(R.id.password);
        repassword = (EditText) this.findViewById(R.id.repassword);
        email = (EditText) this.findViewById(R.id.email);
        agreement = (TextView) this.findViewById(R.id.agreement);
        auto_agree = (CheckBox) this.findViewById(R.id.auto_agree);
        tel = (EditText) this.findViewById(R.id.tel);

        agreement.setOnClickListener(this);
        // Underlines the agreement text to show that it can be tapped.
        agreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.agreement) {
            ShowDialog.showMessage(this, "注册协议", "本产品...").show();
        }
        else if (v.getId() == R.id.btn_right) {
            if (validate()) {
                Map<String, String> infoMap = new HashMap<String, String>();
                // Name, password, phone and email are trimmed before sending; "_format" is always
                // "png".
                infoMap.put("_username", username.getText().toString().trim());
                infoMap.put("_password", password.getText().toString().trim());
                infoMap.put("_telephone", tel.getText().toString().trim());
                infoMap.put("_email", email.getText().toString().trim());
                infoMap.put("_format", "png");
                RegisterTask registerTask = new RegisterTask();
                registerTask.execute(infoMap);
            }
        }
    }

    /**
     * Checks run in order and stop at the first failure, so only one message is shown; for example
     * a 5-character password is reported even if the phone field is also empty.
     */
    private boolean validate() {
        boolean valid = false;

        if (username.getText().toString().trim().equals("")) {
            ShowDialog.showMessage(this, "提示", "请输入用户名").show();
        }
        else if (password.getText().toString().trim().length() < 6) {
            ShowDialog.showMessage(this, "提示", "密码的位数小于6").show();
        }
        else if (!password.getText().toString().equals(repassword.getText().toString())) {
            ShowDialog.showMessage(this, "提示", "两次输入的密码不一致").show();
        }
        else if (tel.getText().toString().equals("")) {
            ShowDialog.showMessage(this, "提示", "请输入正确的电话号码").show();
        }
        else if (!auto_agree.isChecked()) {
            ShowDialog.showMessage(this, "提示", "请同意注册协议").show();
        }
        else {
            valid = true;
        }
        return valid;
    }

    /**
     * 验证Email
     * 
     * @param strEmail
     *            email地址，格式：zhangsan@sina.com，zhangsan@xxx.com.cn，xxx代表邮件服务商
     * @return 验证成功返回true，验证失败返回false
     */
    public static boolean isEmail(String strEmail) {
        String strPattern = "^[a-zA-Z][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$";
        Pattern p = Pattern.compile(strPattern);
        Matcher m = p.matcher(strEmail);
        return m.matches();
    }

    /**
     * 注册的工作线程
     * 
     * 
     */
    private class RegisterTask extends AsyncTask<Map<String, String>, Void, Map<String, Object>> {

        @Override
        protected void onPreExecute() {
            // Stored in the shared field so onPostExecute can dismiss it.
            progressDialog = ProgressDialog.show(RegisterActivity.this, "", "");
        }

        @Override
        protected Map<String, Object> doInBackground(Map<String, String>... params) {

            try {
                // Sent as a multipart post with a one-byte array under the part name "file",
                // together with the form fields.
                InputStream inputStream = AppPost.post(XmlLoader.BASE_URL + "registerUser.action", params[0],"file",new byte[1]);
                return XmlUtil.parseUser(inputStream);
            }
            catch (HttpException e) {
                e.printStackTrace();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            // Any HTTP or I/O failure ends here, and onPostExecute treats null as a network error.
            return null;
        }

        @Override
        protected void onPostExecute(Map<String, Object> map) {
            progressDialog.dismiss();
            if (map == null) {
                ShowDialog.showMessage(RegisterActivity.this, "提示", "网络连接失败").show();
            }
            else {
                String result = (String) map.get("result");
                // Only "1" counts as success; any other value, including a missing entry, is
                // reported as a name, phone or email already in use.
                if ("1".equals(result)) {
                    Toast.makeText(RegisterActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
                    User user = (User) map.get("user");
                    // The user is logged in locally before moving on, so the next step starts with
                    // that user set on AppClient.
                    AppClient.getInstance().loginLocal(user);
                    Intent intent = new Intent(RegisterActivity.this,RegisterInfoActivity.class);
                    startActivity(intent);
                    // Finished so that the back button does not return to this form.
                    RegisterActivity.this.finish();
                }
                else {
                    ShowDialog.showMessage(RegisterActivity.this, "提示", "您输入的用户名、电话号码或者邮箱已经被使用").show();
                }
            }
        }
    }

}
