/*
 * Collects feedback text from the user and posts it, with the cached login token, to the feedback
 * endpoint. onCreate builds the screen, registers the activity with App, then wires the back and
 * submit controls to one shared click listener. Submitting checks the text first, then the token,
 * and only then calls Feedback, which closes the screen when the server answers retCode 2000.
 */
package com.velmelio.storems.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.velmelio.storems.R;
import com.velmelio.storems.page.App;
import com.velmelio.storems.utils.CacheUtils;
import com.velmelio.storems.utils.Utils;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的建议反馈界面
 *
 */
public class FeedbackActivity extends Activity {

    private EditText edt_feedback_context;
    private RelativeLayout iamge_feedback_back;
    private Button btn_feedback_ok;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before setContentView, because Android rejects window feature requests
        // once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_feedback);
        App.getInstance().addActivity2List(this);

        Viewinit();
    }

    /**
     * 控件初始化
     */
    private void Viewinit() {
        edt_feedback_context = (EditText) findViewById(R.id.edt_feedback_context);
        iamge_feedback_back = (RelativeLayout) findViewById(R.id.iamge_feedback_back);
        btn_feedback_ok = (Button) findViewById(R.id.btn_feedback_ok);

        iamge_feedback_back.setOnClickListener(myOnClick);
        btn_feedback_ok.setOnClickListener(myOnClick);
    }

    /**
     * 我的意见反馈指定控件被触发
     */
    private View.OnClickListener myOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.iamge_feedback_back://返回键被触发
                    finish();
                    break;
                case R.id.btn_feedback_ok://建议提交被触发
                    // Only an exactly empty string is rejected, so text made only of spaces still
                    // gets sent.
                    if (edt_feedback_context.getText().toString().equals("")) {
                        Utils.showToast(FeedbackActivity.this, "请填写您的建议");
                    } else {
                        // An empty token, including the "" fallback when nothing is cached, sends
                        // the user to LoginActivity while this screen and its typed text stay
                        // open.
                        if ("".equals(token())) {
                            startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                        } else {
                            Feedback(edt_feedback_context.getText().toString());
                        }
                    }
                    break;
            }
        }
    };

    /**
     * 意见反馈上传接口
     */
    private void Feedback(String text) {
        FinalHttp finalHttp = new FinalHttp();
        AjaxParams params = new AjaxParams();
        params.put("req_token", token());
        params.put("content", text);
        // The post runs asynchronously, so the screen stays open until the callback runs.
        finalHttp.post("http://203.0.113.10:8080/ms/SettingFeedback", params, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                System.out.println("我的意见反馈信息" + o);
                try {
                    // The response is cast to String and parsed as JSON; a parse error is only
                    // printed, and any retCode other than 2000 leaves the screen open with no
                    // message.
                    JSONObject jsonObject = new JSONObject((String) o);
                    if (jsonObject.getInt("retCode") == 2000) {
                        Utils.showToast(FeedbackActivity.this, "提交成功,谢谢您的反馈");
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * 获取用户登录token信息
     */
    private String token() {
        // The "" default here is what the click handler treats as not logged in.
        String token = CacheUtils.getString(FeedbackActivity.this,"req_token","");
        return token;
    }
}
