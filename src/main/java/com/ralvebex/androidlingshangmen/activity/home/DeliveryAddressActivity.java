/*
 * Lets the user choose a delivery address. Logged-in users see their saved addresses loaded from
 * the server. Tapping one, or getting one back from SearchAddressActivity after a keyword search,
 * ends the screen with result code 99 and the address under EXTRA_KEY_ADDRESS. The
 * current-position row instead ends it with RESULT_OK and no data. Logged-out users see a login
 * prompt, and a successful login reruns setView, which switches panels and fetches the list.
 */
package com.ralvebex.androidlingshangmen.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvebex.androidlingshangmen.R;
import com.ralvebex.androidlingshangmen.activity.base.BaseActivity;
import com.ralvebex.androidlingshangmen.activity.login.LoginActivity;
import com.ralvebex.androidlingshangmen.adapter.AddressAdapter;
import com.ralvebex.androidlingshangmen.api.APIManager;
import com.ralvebex.androidlingshangmen.api.RequestListResult;
import com.ralvebex.androidlingshangmen.pojo.Address;
import com.ralvebex.androidlingshangmen.util.ToastUtil;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class DeliveryAddressActivity extends BaseActivity {
	private ListView lvAddress;
	private LinearLayout llLogin;
	private LinearLayout llAddress;
	private LinearLayout llPosition;
	private TextView tvLogin;
	private EditText edtSearch;
	
	private AddressAdapter addressAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before findView and the header calls in setUp, because BaseActivity binds its
		// views here.
		setContentView(R.layout.activity_delivery_address);
		findView();
		setUp();
		setView();
		registerListener();
	}

	/**
	 * Being private, this is a separate method from BaseActivity's own findView, not an override.
	 */
	private void findView() {
		lvAddress = (ListView) findViewById(R.id.lvAddress);
		llLogin = (LinearLayout) findViewById(R.id.llLogin);
		llAddress = (LinearLayout) findViewById(R.id.llAddress);
		llPosition = (LinearLayout) findViewById(R.id.llPosition);
		tvLogin = (TextView) findViewById(R.id.tvLogin);
		edtSearch = (EditText) findViewById(R.id.edtSearch);

	}

	private void setUp() {
		setTitle("选择送货地址");
		
		addressAdapter = new AddressAdapter(0);
		lvAddress.setAdapter(addressAdapter);
	}

	private void setView() {
		// Chooses between the login panel and the address list. Runs on create and again after a
		// successful login.
		if (isLogin()) {
			llLogin.setVisibility(View.GONE);
			llAddress.setVisibility(View.VISIBLE);
			getAddress();
		} else {
			llLogin.setVisibility(View.VISIBLE);
			llAddress.setVisibility(View.GONE);
		}
	}

	private void registerListener() {
		lvAddress.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter's item for the tapped row, cast to Address.
				Address address = (Address) parent.getItemAtPosition(position);
				selectedAddress(address);
			}
		});
		
		edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Enter keys that report no specific action arrive as IME_ACTION_UNSPECIFIED, on key
				// down and again on key up; only the down searches. An empty keyword shows a hint
				// and returns false, leaving the event unconsumed.
				if(event != null && event.getAction() == KeyEvent.ACTION_UP){
					return true;
				}
				if(actionId == EditorInfo.IME_ACTION_SEARCH
						|| actionId == EditorInfo.IME_ACTION_UNSPECIFIED){
					String keyword = edtSearch.getText().toString().trim();
					if(TextUtils.isEmpty(keyword)){
						ToastUtil.show(DeliveryAddressActivity.this, "请输入关键字");
					}else{
						gotoSelect(keyword);
						return true;
					}
				}
				return false;
			}
		});
		

		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v == tvLogin) {
					login();
				} else if (v == llPosition) {
					setResult(RESULT_OK);
					finish();
				}
			}
		};
		tvLogin.setOnClickListener(listener);
		llPosition.setOnClickListener(listener);

	}

	private void selectedAddress(Address address){
		Intent intent = new Intent();
		intent.putExtra("EXTRA_KEY_ADDRESS", address);
		// Result code 99 is not RESULT_OK, so the caller must check for 99 to receive the address.
		setResult(99, intent);
		finish();
	}
	
	private void gotoSelect(String keyword){
		Intent intent = new Intent(this, SearchAddressActivity.class);
		intent.putExtra("SP_KEY_KEYWORD", keyword);
		// Request code 99: onActivityResult forwards an address that comes back with RESULT_OK.
		startActivityForResult(intent, 99);
	}
	
	private void login() {
		Intent intent = new Intent(this, LoginActivity.class);
		// Request code 100: only a RESULT_OK result refreshes the screen.
		startActivityForResult(intent, 100);
	}

	private void getAddress(){
		showLoading();
		APIManager.buildAPI(this).listAddress("index", new retrofit.Callback<RequestListResult<Address>>() {

			@Override
			public void success(RequestListResult<Address> addressRequestListResult, Response response) {
				hideLoading();
				
				// A failed or null result leaves the current list unchanged; only non-null data
				// replaces it.
				if(!hasError(addressRequestListResult)){
					if(addressRequestListResult.data != null){
						addressAdapter.setData(addressRequestListResult.data);
						addressAdapter.notifyDataSetChanged();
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 100 && resultCode == RESULT_OK) {
			setView();
		}
		// Passes the searched address on through selectedAddress, so both paths give the caller
		// the same result code 99 and extra.
		if(requestCode == 99 && resultCode == RESULT_OK && data != null){
			Address address = (Address) data.getSerializableExtra("EXTRA_KEY_ADDRESS");
			selectedAddress(address);
		}
	}
}
