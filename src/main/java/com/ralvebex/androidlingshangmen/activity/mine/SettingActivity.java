/*
 * Settings screen with rows for changing the password, the about page and feedback, plus an exit
 * action that logs out. One shared click listener routes each click by comparing the view with the
 * stored fields. Logging out asks for confirmation first, then clears the stored login, posts
 * LoginEvent(0) on the default EventBus, deletes the login session and finishes with RESULT_OK.
 * The exit row is hidden when no user is logged in.
 */
package com.ralvebex.androidlingshangmen.activity.mine;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvebex.androidlingshangmen.R;
import com.ralvebex.androidlingshangmen.activity.base.BaseActivity;
import com.ralvebex.androidlingshangmen.activity.login.RegisterActivity;
import com.ralvebex.androidlingshangmen.activity.shopCart.RemarkActivity;
import com.ralvebex.androidlingshangmen.event.LoginEvent;
import com.ralvebex.androidlingshangmen.manager.LoginManager;
import com.ralvebex.androidlingshangmen.manager.SettingsManager;
import com.ralvebex.androidlingshangmen.util.DialogUtil;

import de.greenrobot.event.EventBus;

public class SettingActivity extends BaseActivity {
	private LinearLayout llPassword;
	private LinearLayout llAbout;
	private LinearLayout llFeedback;
	private TextView tvExit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		llPassword = (LinearLayout) findViewById(R.id.llPassword);
		llAbout = (LinearLayout) findViewById(R.id.llAbout);
		llFeedback = (LinearLayout) findViewById(R.id.llFeedback);
		tvExit = (TextView) findViewById(R.id.tvExit);
		setUp();
		registerListener();
	}

	private void setUp() {
		setTitle("设置");
		// Checked once in onCreate, so a login that happens while this screen is open does not
		// bring the row back.
		if (!isLogin()) {
			tvExit.setVisibility(View.GONE);
		}
	}

	private void registerListener() {
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Views are matched by identity, so the listener only acts for the four views it
				// is attached to.
				if (v == llPassword) {
					gotoPassword();
				} else if (v == tvExit) {// 退出登录
					logoutDialog();
				} else if (v == llAbout) {
					gotoAbout();
				} else if (v == llFeedback) {
					gotoFeedback();
				}
			}
		};

		llFeedback.setOnClickListener(listener);
		llPassword.setOnClickListener(listener);
		llAbout.setOnClickListener(listener);
		tvExit.setOnClickListener(listener);
	}

	private void gotoFeedback() {
		Intent intent = new Intent(this,RemarkActivity.class);
		// Feedback reuses RemarkActivity, flagged with isFeedback set to true.
		intent.putExtra("isFeedback", true);
		startActivity(intent);

	}

	private void gotoAbout() {
		startActivity(new Intent(this, AboutActivity.class));

	}

	private void gotoPassword() {
		Intent intent = new Intent(this,RegisterActivity.class);
		// The password row opens RegisterActivity with REGISTER_OR_FORGET set to 4.
		intent.putExtra("REGISTER_OR_FORGET", 4);
		startActivity(intent);
	}

	private void logoutDialog() {
		// The first listener confirms the logout; the second only dismisses the dialog.
		DialogUtil.showSimpleDialog(this, "确定退出登录？", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				doLogout();
			}
		}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
	}

	private void doLogout() {
		// The result is set only after the stored login, the event and the session have all been
		// dealt with, so a caller waiting for RESULT_OK sees it after logout is done.
		SettingsManager.destroyLogin();
		EventBus.getDefault().post(new LoginEvent(0));
		LoginManager.getInstance(this).deleteLoginSession();
		setResult(RESULT_OK);
		finish();
	}

}
