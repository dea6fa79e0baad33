/*
 * Lets the user ask a new question. Title and content are checked for empty text, then
 * QuestionTask posts them with the current username and shows the outcome in a dialog. On success
 * the parent's question list is told to refresh, and the dialog's button closes this screen.
 * Dialogs are built on the parent activity's context.
 */
package com.solrivan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solrivan.basic.BasicActivity;
import com.solrivan.client.AppClient;
import com.solrivan.utils.AppPost;
import com.drasanix.widget.ShowDialog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.httpclient.HttpException;

/**
 * 提问页面
 * 
 * 
 */
public class QuestionMakeActivity extends BasicActivity implements View.OnClickListener {

    private EditText title;
    private EditText content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questionmake);

        initTitle();
        initView();
    }
    
    private void initTitle() {
        Button btn_left = (Button) this.findViewById(R.id.btn_left);
        TextView tv_title = (TextView) this.findViewById(R.id.title);
        tv_title.setText(R.string.post_question);
        
        Button btn_right = (Button) this.findViewById(R.id.btn_right);
        btn_right.setText(R.string.question);
        
        btn_left.setOnClickListener(this);
        btn_right.setOnClickListener(this);
    }

    private void initView(){
        title = (EditText) this.findViewById(R.id.question_title);
        content = (EditText) this.findViewById(R.id.question_content);
        
        Button btn_postquesion = (Button) this.findViewById(R.id.btn_postquesion);
        btn_postquesion.setOnClickListener(this);
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_left:
            this.popActivity();
            break;
        // Both the header button and the form button submit in the same way.
        case R.id.btn_right:
        case R.id.btn_postquesion:
            // Only exactly empty text is rejected; a title of spaces alone passes this check.
            if (title.getText().toString().equals("")) {
                ShowDialog.showMessage(QuestionMakeActivity.this.getParent(), "提示", "请输入标题").show();
            }
            else if (content.getText().toString().equals("")) {
                ShowDialog.showMessage(QuestionMakeActivity.this.getParent(), "提示", "请输入内容").show();
            }
            else {
                Map<String, String> map = new HashMap<String, String>();
                // The question is sent under the username, so AppClient must already hold a user.
                map.put("_userId", AppClient.getInstance().getUser().getUsername());
                map.put("_title", title.getText().toString());
                map.put("_content", content.getText().toString());
                QuestionTask questionTask = new QuestionTask();
                questionTask.execute(map);
            }
            break;
        default:
            break;
        }
    }

    /**
     * 提问的工作线程
     * 
     * 
     */
    private class QuestionTask extends AsyncTask<Map<String, String>, Void, Integer> {

        @Override
        protected Integer doInBackground(Map<String, String>... params) {

            try {
                // The returned code is compared with 200 in onPostExecute; the -1 below stands for
                // any HTTP or I/O failure and so always counts as a failure.
                return AppPost.saveQuestion(params[0]);
            }
            catch (HttpException e) {
                e.printStackTrace();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            return -1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Built with the success text first; the failure branch replaces the message before
            // showing it, and the button closes the screen only when the result was 200.
            AlertDialog alertDialog =
                    new AlertDialog.Builder(QuestionMakeActivity.this.getParent()).setTitle("提示").setMessage("成功提出问题")
                            .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    if (result == 200) {
                                        QuestionMakeActivity.this.popActivity();
                                    }
                                }
                            }).create();
            if (result == 200) {
                alertDialog.show();
                // Refreshes the parent's question list as soon as the post succeeds, without
                // waiting for the dialog to be dismissed.
                Activity parentActivity = QuestionMakeActivity.this.getParent();
                if(parentActivity instanceof HomePageNavigationActivity){
                    ((HomePageNavigationActivity) parentActivity).questionActivity.refresh();
                }
            }
            else {
                alertDialog.setMessage("提出问题失败，请检查网络连接");
                alertDialog.show();
            }
        }
    }

}
