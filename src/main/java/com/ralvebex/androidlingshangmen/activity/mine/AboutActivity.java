/*
 * Shows the About screen: a fixed title and the installed app's versionName read from the
 * PackageManager.
 */
package com.ralvebex.androidlingshangmen.activity.mine;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.ralvebex.androidlingshangmen.R;
import com.ralvebex.androidlingshangmen.activity.base.BaseActivity;

/**
 * 关于：应用名和版本号
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_about);
        setTitle("关于");

        TextView tvVersion = (TextView) findViewById(R.id.tvAboutVersion);
        tvVersion.setText("版本 " + getVersionName());
    }

    private String getVersionName() {
        try {
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            // Both a null versionName and a failed lookup become an empty string, so the label
            // shows just 版本.
            return versionName == null ? "" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
