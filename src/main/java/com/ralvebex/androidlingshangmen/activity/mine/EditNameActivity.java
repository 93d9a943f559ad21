/*
 * Lets the user edit one text value and hands it back to the calling screen as an activity result.
 * The caller passes the current text and an integer field type in the intent. setUp uses the type
 * to pick the title and hint, and for type 3 turns the input into a taller multi-line box. doSave
 * refuses empty input and otherwise returns the trimmed text under the same extra key it was read
 * from.
 */
package com.ralvebex.androidlingshangmen.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvebex.androidlingshangmen.R;
import com.ralvebex.androidlingshangmen.activity.base.BaseActivity;
import com.ralvebex.androidlingshangmen.util.AlertUtil;
import com.ralvebex.androidlingshangmen.util.AndroidUtil;

public class EditNameActivity extends BaseActivity {
    private TextView tvDone;
    private EditText edtPw;
    /**
     * Field type read once from the intent in setUp. doSave reads it again to choose how the
     * result is returned.
     */
    private int type;
    /**
     * Prompt shown as the input hint, and shown again as the alert text when the user tries to
     * save an empty value.
     */
    private String hint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the layout that holds the edtPw input and the tvDone button. tvDone is hidden
        // below because saving goes through the title bar's right-hand text instead.
        setContentView(R.layout.activity_register_next);
        findView();
        setUp();
    }

    private void findView() {
        edtPw = (EditText) findViewById(R.id.edtPw);
        tvDone = (TextView) findViewById(R.id.tvDone);
    }

    private void setUp() {
        tvDone.setVisibility(View.GONE);
        edtPw.setInputType(InputType.TYPE_CLASS_TEXT);
        String value = getIntent().getStringExtra("EXTRA_KEY_VALUE");
        // A caller that passes no type gets 0, the first branch below.
        type = getIntent().getIntExtra("EXTRA_KEY_INT", 0);

        edtPw.setText(value);
        if (type == 0) {
            setTitle("昵称");
            hint = "请输入昵称";
        } else if (type == 1) {
            setTitle("品牌名称");
            hint = "请输入品牌名称";
        } else if (type == 2) {
            setTitle("联系人电话");
            hint = "请输入联系人电话";
        } else if (type == 3) {
            setTitle("简介");
            hint = "请输入简介";
            // Only type 3 resizes the input. setLayout gives it a fixed 150dp height and lets the
            // text wrap onto several lines.
            setLayout();
        } else if (type == 5) {
            setTitle("服务覆盖城市");
            hint = "请输入城市，格式如：广州市，深圳市";
        } else if (type == 6) {
            setTitle("公司网址");
            hint = "请输入公司网址";
        } else if (type == 7) {
            setTitle("App名称/微信公众号");
            hint = "请输入App名称/微信公众号";
        } else if (type == 8) {
            setTitle("公司客服电话");
            hint = "请输入公司客服电话";
        } else if (type == 9) {
            setTitle("运营负责人");
            hint = "请输入运营负责人";
        } else if (type == 10) {
            setTitle("联系人邮箱");
            hint = "请输入联系人邮箱";
        } else if (type == 11) {
            setTitle("QQ号码");
            hint = "请输入QQ号码";
        } else if (type == 12) {
            setTitle("微信号");
            hint = "请输入微信号";
        } else if (type == 13) {
            setTitle("指定收款帐户");
            hint = "请输入指定收款帐户";
        } else if (type == 14) {
            setTitle("指定开户银行");
            hint = "请输入开户银行";
        } else if (type == 15) {
            setTitle("指定开户人");
            hint = "请输入开户人";
        } else if (type == 16) {
            setTitle("公司名称");
            hint = "请输入公司称";
        }

        edtPw.setHint(hint);
        setRightText("保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSave();
            }
        });
    }

    private void setLayout() {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                AndroidUtil.dip2px(this, 150.0F));
        edtPw.setLayoutParams(lp);
        edtPw.setSingleLine(false);
    }

    private void doSave() {
        // Trimming first means input made only of spaces counts as empty and triggers the hint
        // alert instead of a result.
        String value = edtPw.getText().toString().trim();
        if (TextUtils.isEmpty(value)) {
            AlertUtil.show(this, hint);
        } else {
            // Type 0 returns through goBack, which builds the same RESULT_OK intent as the else
            // branch, with the value under "EXTRA_KEY_VALUE".
            if (type == 0) {
                goBack(value);
            } else {
                Intent intent = new Intent();
                intent.putExtra("EXTRA_KEY_VALUE", value);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    private void goBack(String value) {
        Intent intent = new Intent();
        intent.putExtra("EXTRA_KEY_VALUE", value);
        setResult(RESULT_OK, intent);
        finish();
    }
}
