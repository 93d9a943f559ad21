/*
 * One screen with two modes, chosen by the "isFeedback" extra. In remark mode the confirm button
 * returns the trimmed text to the caller as EXTRA_KEY_REMARK with RESULT_OK. In feedback mode it
 * sends the text and the logged-in user's id to the server, and closes once the server reports no
 * error. Empty input in either mode shows a toast and keeps the screen open.
 */
package com.ralvebex.androidlingshangmen.activity.shopCart;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.ralvebex.androidlingshangmen.R;
import com.ralvebex.androidlingshangmen.activity.base.BaseActivity;
import com.ralvebex.androidlingshangmen.api.APIManager;
import com.ralvebex.androidlingshangmen.api.RequestResult;
import com.ralvebex.androidlingshangmen.manager.SettingsManager;
import com.ralvebex.androidlingshangmen.pojo.Profile;
import com.ralvebex.androidlingshangmen.util.ToastUtil;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class RemarkActivity extends BaseActivity {
    private EditText edtRemark;
    /**
     * Read once in setUp; the title, the hint and the confirm action all branch on it.
     */
    private boolean isFeedback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remark);

        findView();
        setUp();
    }

    private void findView() {
        edtRemark = (EditText) findViewById(R.id.edtRemark);
    }

    private void setUp() {
        // Defaults to false, so a caller that passes no extra gets remark mode.
        isFeedback = getIntent().getBooleanExtra("isFeedback",false);
        setTitle(isFeedback ? "反馈" : "填写备注");
        edtRemark.setHint(isFeedback ? "请输入反馈内容" : "给商家留言，可输入对商家的要求");
        setRightText("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isFeedback){
                    doneFeedback();
                }else {
                    doneEditRemark();
                }
            }
        });
    }

    //确定的时候
    private void doneEditRemark(){
        String remark = edtRemark.getText().toString().trim();
        if(TextUtils.isEmpty(remark)){
            ToastUtil.show(this,"请输入备注");
        }else{
            // The remark reaches the caller through setResult, which is set before finish so it
            // goes back with the closing screen.
            Intent intent = new Intent();
            intent.putExtra("EXTRA_KEY_REMARK",remark);
            setResult(RESULT_OK,intent);
            finish();
        }
    }

    //发送反馈
    private void doneFeedback(){
        String content = edtRemark.getText().toString().trim();
        // Stays empty when nobody is logged in, so feedback is still sent, with an empty user id.
        String userId = "";
        if(TextUtils.isEmpty(content)){
            ToastUtil.show(this,"请输入反馈内容");
            return;
        }

        Profile profile = SettingsManager.getLoginUser();
        if(profile != null){
            userId = profile.profile.userId;
        }

        showLoading();
        APIManager.buildAPI(this).feedback(content,userId,new Callback<RequestResult<?>>() {
            @Override
            public void success(RequestResult<?> requestResult, Response response) {
                hideLoading();
                if(hasError(requestResult))return;
                // Closes only when the server reports no error; on an error result or a failure
                // the text stays for another try.
                finish();
            }

            @Override
            public void failure(RetrofitError error) {
                hideLoading();
                showError(error);
            }
        });
    }
}
