/*
 * Base screen for the app's activities. It wraps every content view in a shared layout with a
 * header, a no-data panel and a loading overlay, and offers helpers that drive them. Subclasses
 * must call setContentView before any header or panel helper, because the view fields are bound
 * only there. Each network helper calls showLoading, then in its Retrofit callback calls
 * hideLoading followed by hasError or showError, so the overlay count stays balanced and failures
 * appear as alerts. While resumed it also listens for local push broadcasts.
 */
package com.ralvebex.androidlingshangmen.activity.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvebex.androidlingshangmen.MyApplication;
import com.ralvebex.androidlingshangmen.R;
import com.ralvebex.androidlingshangmen.activity.MainActivity;
import com.ralvebex.androidlingshangmen.activity.login.LoginActivity;
import com.ralvebex.androidlingshangmen.api.APIManager;
import com.ralvebex.androidlingshangmen.api.RequestListResult;
import com.ralvebex.androidlingshangmen.api.RequestResult;
import com.ralvebex.androidlingshangmen.component.ActivityHeaderView;
import com.ralvebex.androidlingshangmen.manager.LoginManager;
import com.ralvebex.androidlingshangmen.manager.SettingsManager;
import com.ralvebex.androidlingshangmen.pojo.Auth;
import com.ralvebex.androidlingshangmen.pojo.Configures;
import com.ralvebex.androidlingshangmen.receiver.JPushActionReceiver;
import com.ralvebex.androidlingshangmen.util.AlertUtil;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class BaseActivity extends FragmentActivity {
	public static final String TAG = "BaseActivity";

	protected ActivityHeaderView activityHeader;
	private FrameLayout flContentLayout;
	private RelativeLayout rlNoDataLayout;
	private TextView tvNoData;
	private ImageView ivNoData;
	private RelativeLayout rlLoading;
	private InputMethodManager imm;

	/**
	 * Number of showLoading calls not yet matched by hideLoading. The overlay stays up while this
	 * is above zero, so two overlapping requests keep it visible until both finish.
	 */
	private int loadingCount;

	private JPushActionReceiver jPushActionReceiver;
	private BroadcastReceiverHelper receiverHelper;

	/**
	 * Notified after userLogin stores a successful session; when null, nothing is notified.
	 */
	private onLoginSuccessListener onLoginSuccess;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created once per activity, then registered on every resume and unregistered on every
		// pause.
		jPushActionReceiver = new JPushActionReceiver(this);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(R.layout.activity_base);
		findView();

		LayoutInflater layoutInflater = getLayoutInflater();
		layoutInflater.inflate(layoutResID, flContentLayout, true);
	}

	@Override
	public void setContentView(View view) {
		// Same wrapping as the layout-id overload, but adds a view that is already built to the
		// content frame.
		super.setContentView(R.layout.activity_base);
		findView();

		flContentLayout.addView(view);
	}

	/**
	 * Until this runs, the header and panel fields are null, so a header helper called before
	 * setContentView throws. The header's left icon is wired to finish() by default.
	 */
	private void findView() {
		activityHeader = (ActivityHeaderView) findViewById(R.id.activityHeaderView);
		flContentLayout = (FrameLayout) findViewById(R.id.flContentLayout);
		rlNoDataLayout = (RelativeLayout) findViewById(R.id.rlNoDataLayout);
		tvNoData = (TextView) findViewById(R.id.tvNoData);
		rlLoading = (RelativeLayout) findViewById(R.id.rlLoading);
		
		activityHeader.setLeftIcon(R.drawable.ic_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

	}

	public MyApplication getMyApplication() {
		return (MyApplication) getApplication();
	}

	/**
	 * 是否显示标题栏
	 */
	public void isShowHeader(boolean isShowHeader) {
		activityHeader.isShowHeader(isShowHeader);
	}

	/**
	 * A String argument selects this overload over Activity.setTitle(CharSequence), so the text
	 * goes to the header view rather than the window title.
	 */
	public void setTitle(String title) {
		activityHeader.setTitle(title);
		
	}
	
	public void isShowRight(){
		activityHeader.showRightText();
	}
	public void hideTitle() {
		activityHeader.hideTitle();
	}

	public void hideLeftIcon() {
		activityHeader.hideLeftIcon();
	}

	public void setLeftText(String text) {
		activityHeader.setLeftText(text);
	}

	public void setLeftText(String text, View.OnClickListener listener) {
		activityHeader.setLeftText(text, listener);
	}

	public void setRightText(String text, View.OnClickListener listener) {
		activityHeader.setRightText(text, listener);
	}

	public void setRightIcon(int resId, View.OnClickListener listener) {
		activityHeader.setRightIcon(resId, listener);
	}

	public void hideLeftText() {
		activityHeader.hideLeftText();
	}

	public void hideRightText() {
		activityHeader.hideRightText();
	}

	/**
	 * Passes null to the overload below, which shows the default message.
	 */
	public void showNoDataTxt() {
		if (rlNoDataLayout != null) {
			rlNoDataLayout.setVisibility(View.VISIBLE);
			showNoDataTxt(null);
		}
	}

	/**
	 * Null or empty text falls back to the default message. Nothing happens before the base layout
	 * is bound.
	 */
	public void showNoDataTxt(String noTxt) {
		if (rlNoDataLayout != null && tvNoData != null) {
			rlNoDataLayout.setVisibility(View.VISIBLE);
			if (TextUtils.isEmpty(noTxt)) {
				tvNoData.setText("目前没有数据");
			} else {
				tvNoData.setText(noTxt);
			}
		}
	}

	public void hideNoDataTxt() {
		if (rlNoDataLayout != null) {
			rlNoDataLayout.setVisibility(View.GONE);
		}

	}

	/**
	 * 开启Loading
	 */
	public void showLoading() {
		// Counts only when the overlay exists, so a call made before setContentView neither shows
		// the overlay nor counts.
		if (rlLoading != null) {
			loadingCount++;
			rlLoading.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 隐藏Loading
	 */
	public void hideLoading() {
		if (rlLoading != null) {
			// Clamped at zero, so an extra hideLoading cannot leave the count negative. The
			// overlay is hidden 500 ms after the count reaches zero, if no request showed it since.
			loadingCount--;
			if (loadingCount <= 0) {
				loadingCount = 0;
				new Handler().postDelayed(new Runnable() {
					public void run() {
						// Example: at count 1, hideLoading drops it to 0 and queues this check. A
						// showLoading 200 ms later makes the count 1, so when this runs the
						// overlay stays.
						if (loadingCount == 0) {
							rlLoading.setVisibility(View.GONE);
						}
					}
				}, 500);

			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Down, move and pointer-down touches first hide the soft keyboard when a focused EditText
		// exists and the touch falls outside it. They then take the normal dispatch.
		if (ev.getAction() == MotionEvent.ACTION_DOWN
				|| ev.getAction() == MotionEvent.ACTION_MOVE
				|| ev.getAction() == MotionEvent.ACTION_POINTER_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				// 产生隐藏键盘的效果
				if (imm != null) {
					// v is non-null here, because isShouldHideInput returns true only for a
					// non-null EditText.
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}

			}
			return super.dispatchTouchEvent(ev);
		}
		// Other actions skip the keyboard check and go to the window, then to onTouchEvent, in the
		// same order as the framework dispatch.
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);

	}

	/**
	 * 根据EditText所在坐标和用户点击的坐标相对比，来判断是否隐藏键盘，因为当用户点击EditText时则不能隐藏
	 */
	public boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			// 获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			// Builds the box in window coordinates from the view's top-left corner and size.
			// Example: an EditText at (20,100) that is 200 wide and 50 high spans x 20–220 and y
			// 100–150. A touch at (50,120) keeps the keyboard, and one at (50,300) hides it. Edges
			// count as outside because the comparisons are strict.
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击的是输入框区域，保留点击EditText的事件
				return false;
			} else {
				return true;
			}
		}
		// With no focused view, or a focused view that is not an EditText, the keyboard is never
		// hidden.
		return false;
	}

	public void showError(RetrofitError error) {
		// Network failures get a fixed retry prompt; any other failure shows the error's string
		// form.
		if(error.isNetworkError()){
			AlertUtil.show(this, "请求数据失败，请重试");
		}else{
			AlertUtil.show(this, "" + error);
		}

	}

	/**
	 * Returns true when the call should be treated as failed. A null result counts as failed with
	 * no alert, and an unsuccessful one shows the server's message first. The message is read
	 * before success is checked.
	 */
	public boolean hasError(RequestResult requestResult) {
		if (requestResult != null) {
			String message = requestResult.message.descript;
			if(!requestResult.succeeded){
				AlertUtil.show(this, message);
			}
			return !requestResult.succeeded;
		}
		return true;
	}

	/**
	 * Same rules as the RequestResult overload, applied to list responses.
	 */
	public boolean hasError(RequestListResult requestResult) {
		if (requestResult != null) {
			String message = requestResult.message.descript;
			if(!requestResult.succeeded){
				AlertUtil.show(this, message);
			}
			return !requestResult.succeeded;
		}
		return true;
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The push receiver hears only local broadcasts with this action, and only between
		// onResume and onPause, so a paused activity does not react.
		IntentFilter pushFilter = new IntentFilter(
				"RECEIVER_JPUSHACTION");
		LocalBroadcastManager.getInstance(this).registerReceiver(jPushActionReceiver,
				pushFilter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(jPushActionReceiver);
	}
	
	private class BroadcastReceiverHelper extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String actionString = intent.getAction();
			switch (actionString) {
			case "RECEIVER_NO_LOGIN":

				break;

			default:
				break;
			}
		}
		
	}
	
	public interface onLoginSuccessListener {
		void loginSuccess();
	}

	/**
	 * CLEAR_TOP removes activities stacked above an existing MainActivity, the extra selects its
	 * shop-cart tab, and finish() drops this screen too.
	 */
	protected void gotoShopCart(){
		Intent intent = new Intent(this,MainActivity.class);
		intent.putExtra("SP_KEY_SHOP_CART", MainActivity.TabPosition.ShopCart);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
	

	/**
	 * Both callbacks call hideLoading once, balancing the showLoading below. On success the phone,
	 * session token and upload token are stored before the listener runs. A failed result shows
	 * its message through hasError and stores nothing, and null data stores nothing without an
	 * alert.
	 */
	protected void userLogin(final String phone, final String password) {
		showLoading();
		APIManager.buildAPI(this).userLogin(phone, password,
				new retrofit.Callback<RequestResult<Auth>>() {

					@Override
					public void success(RequestResult<Auth> authRequestResult,
							Response response) {
						hideLoading();
						if (!hasError(authRequestResult)) {
							Auth auth = authRequestResult.data;
							if (auth != null) {
								SettingsManager.savePhone(phone);
								LoginManager.getInstance(BaseActivity.this)
										.saveLoginSession(auth.token);
								LoginManager.getInstance(BaseActivity.this)
										.saveUploadToken(auth.uploadToken);
								if (onLoginSuccess != null) {
									onLoginSuccess.loginSuccess();
								}
							}
						}
					}

					@Override
					public void failure(RetrofitError error) {
						hideLoading();
						showError(error);
					}
				});
	}

	protected void setOnLoginSuccess(onLoginSuccessListener onLoginSuccess) {
		this.onLoginSuccess = onLoginSuccess;
	}

	
	protected void getConfigures(){
		showLoading();
		// Stores the fetched configuration through SettingsManager. As with login, errors appear
		// through hasError or showError, and both callbacks rebalance the loading count.
		APIManager.buildAPI(this).getConfigures(1, new retrofit.Callback<RequestResult<Configures>>() {

			@Override
			public void success(RequestResult<Configures> configuresResult,
					Response response) {
				hideLoading();
				if (!hasError(configuresResult)) {
					Configures configures = configuresResult.data;
					if (configures != null) {
						SettingsManager.getInstance();
						SettingsManager.saveConfigures(configures);
					}
				}
			}
			
			@Override
			public void failure(RetrofitError error) {
				hideLoading();
				showError(error);
			}
		});
	}
	
	protected boolean isLogin(){
		return LoginManager.getInstance(this).isLogin();
	}
	
	protected void gotoLogin(){
		Intent intent = new Intent(this, LoginActivity.class);
		// Request code 999 sends the login result to this activity's onActivityResult, which
		// subclasses override.
		startActivityForResult(intent, 999);
	}
	
	protected void gotoMain(){
		Intent intent = new Intent(this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Uses the same extra key as gotoShopCart but selects the Mine tab.
		intent.putExtra("SP_KEY_SHOP_CART", MainActivity.TabPosition.Mine);
		startActivity(intent);
		finish();
	}
	
	
}
