/*
 * Lets the user create a delivery address, or edit one passed in under "EXTRA_KEY_ADDRESS", and
 * saves it to the server. setUp picks the mode from whether that extra is present and, when
 * editing, fills the form from it. The coordinates, city and delivery text come either from the
 * edited address or from the map screen opened by tapping the address row; onActivityResult reads
 * that screen's result. doSave checks the fields in order and shows an alert for the first one
 * that fails. It then calls addAddress or updateAddress, and closes the screen once the server
 * returns a saved address.
 */
package com.ralvebex.androidlingshangmen.activity.shopCart;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvebex.androidlingshangmen.R;
import com.ralvebex.androidlingshangmen.activity.base.BaseActivity;
import com.ralvebex.androidlingshangmen.activity.mine.AddressMapActivity;
import com.ralvebex.androidlingshangmen.api.APIManager;
import com.ralvebex.androidlingshangmen.api.RequestResult;
import com.ralvebex.androidlingshangmen.pojo.Address;
import com.ralvebex.androidlingshangmen.util.AlertUtil;
import com.ralvebex.androidlingshangmen.util.ToastUtil;
import com.ralvebex.androidlingshangmen.util.Validator;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class NewAddressActivity extends BaseActivity {

    private LinearLayout llAddress;
    private TextView tvMale, tvFemale;
    private TextView tvDelivery;
    private EditText edtDetail;
    private EditText edtPhone;
    private EditText edtName;
    /**
     * Holds "male" or "female" as sent to the server; setSex keeps it in step with which of the
     * two views is selected.
     */
    private String gender;

    /**
     * Chosen once in setUp; it decides between addAddress and updateAddress and which success
     * toast is shown.
     */
    private boolean isNew;
    private Address address;
    /**
     * For a new address these stay 0 and city stays null until a place is picked on the map; only
     * the delivery text is checked before saving.
     */
    private double lat, lng;
    private String city;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_address);
        findView();
        setUp();
        registerListener();
    }

    private void findView() {
        llAddress = (LinearLayout) findViewById(R.id.llAddress);
        tvFemale = (TextView) findViewById(R.id.tvFemale);
        tvMale = (TextView) findViewById(R.id.tvMale);
        tvDelivery = (TextView) findViewById(R.id.tvDelivery);
        edtDetail = (EditText) findViewById(R.id.edtDetail);
        edtPhone = (EditText) findViewById(R.id.edtPhone);
        edtName = (EditText) findViewById(R.id.edtName);
    }

    private void setUp() {
        address = (Address) getIntent().getSerializableExtra("EXTRA_KEY_ADDRESS");
        if (address == null) {
            setTitle("新增地址");
            isNew = true;
            // A new address starts with the male option selected, so gender is set before any
            // save.
            setSex(1);
        } else {
            setTitle("编辑地址");
            setData();
            isNew = false;
        }
        setRightText("保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSave();
            }
        });
    }

    private void setData() {
        edtName.setText(address.username);
        edtPhone.setText(address.mobile);
        edtDetail.setText(address.detail);
        tvDelivery.setText(address.name);
        lat = address.latitude;
        lng = address.longitude;
        city = address.city;
        // Any stored gender other than "male" selects the female option.
        setSex(address.gender.equals("male") ? 1 : 2);
    }

    private void registerListener() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == llAddress) {
                    gotoAddress();
                } else if (v == tvFemale) {
                    setSex(2);
                } else if (v == tvMale) {
                    setSex(1);
                }
            }
        };
        tvFemale.setOnClickListener(listener);
        tvMale.setOnClickListener(listener);
        llAddress.setOnClickListener(listener);
    }

    /**
     * Type 1 is male and 2 is female; any other value clears both views and still sets gender to
     * "female".
     */
    private void setSex(int type) {
        tvMale.setSelected(type == 1);
        tvFemale.setSelected(type == 2);
        gender = type == 1 ? "male" : "female";
    }


    private void gotoAddress() {
        Intent intent = new Intent(NewAddressActivity.this, AddressMapActivity.class);
        // When editing, the map screen gets the current address so it can start from it.
        if (address != null) {
            intent.putExtra("address", address);
        }
        // Request code 101 is the one matched in onActivityResult.
        startActivityForResult(intent, 101);
    }


    private void doSave() {
        String userName = edtName.getText().toString().trim();
        String phone = edtPhone.getText().toString().trim();
        String detail = edtDetail.getText().toString().trim();
        String addressName = tvDelivery.getText().toString().trim();
        // Checks run in this order and stop at the first failure, so only one alert shows per tap;
        // the phone is checked for emptiness before its format.
        if (TextUtils.isEmpty(userName)) {
            AlertUtil.show(this, "姓名不能为空");
        } else if (TextUtils.isEmpty(phone)) {
            AlertUtil.show(this, "手机号码不能为空");
        } else if (!Validator.isPhone(phone)) {
            AlertUtil.show(this, "请输入正确的手机号码");
        } else if (TextUtils.isEmpty(addressName)) {
            AlertUtil.show(this, "收货地址不能为空");
        } else {
            // The loading indicator is hidden again in both the success and the failure callback.
            showLoading();
            retrofit.Callback<RequestResult<Address>> callback = new retrofit.Callback<RequestResult<Address>>() {

                @Override
                public void success(RequestResult<Address> addressRequestResult, Response response) {
                    hideLoading();
                    if (!hasError(addressRequestResult)) {
                        Address saved = addressRequestResult.data;
                        // The screen closes only when the response has no error and carries the
                        // saved address; otherwise it stays open with the user's input kept.
                        if (saved != null) {
                            ToastUtil.show(NewAddressActivity.this, isNew ? "新增地址成功" : "修改地址成功");
                            finish();
                        }
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    hideLoading();
                    showError(error);
                }
            };
            if (isNew) {
                APIManager.buildAPI(this).addAddress(lng, lat, gender, addressName, userName, phone, city, detail, callback);
            } else {
                // address is the one being edited; a map pick changes only its place fields.
                APIManager.buildAPI(this).updateAddress(address.id, lng, lat, gender, addressName, userName, phone, city, detail, callback);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelling the map screen, or returning without data, leaves the current place
        // unchanged.
        if (data != null && requestCode == 101 && resultCode == RESULT_OK) {
            // Only coordinates, city and the delivery text are taken from the map result; the
            // edited address keeps its id, and name, phone and detail fields keep their input.
            Address place = (Address) data.getSerializableExtra("EXTRA_KEY_ADDRESS");
            if (place != null) {
                lat = place.latitude;
                lng = place.longitude;
                city = place.city;
                tvDelivery.setText(place.name);
            }
        }
    }
}
