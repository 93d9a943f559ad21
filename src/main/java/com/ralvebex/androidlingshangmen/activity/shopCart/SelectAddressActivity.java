/*
 * Lists the user's saved addresses and reloads them from the server each time the screen resumes,
 * so an address added in NewAddressActivity shows on return. In service mode the list is split by
 * the current city from SettingsManager. Matching addresses go to the swipe list, and the rest go
 * to a second, display-only list headed by tvOver. Tapping an address in the swipe list stores its
 * id and returns it to the caller, unless the screen was opened with EXTRA_KEY_BOOLEAN set.
 * Swiping offers delete, which asks for confirmation, deletes on the server and then drops the
 * address locally.
 */
package com.ralvebex.androidlingshangmen.activity.shopCart;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.ralvebex.androidlingshangmen.R;
import com.ralvebex.androidlingshangmen.activity.base.BaseActivity;
import com.ralvebex.androidlingshangmen.adapter.AddressAdapter;
import com.ralvebex.androidlingshangmen.api.APIManager;
import com.ralvebex.androidlingshangmen.api.RequestListResult;
import com.ralvebex.androidlingshangmen.api.RequestResult;
import com.ralvebex.androidlingshangmen.manager.SettingsManager;
import com.ralvebex.androidlingshangmen.pojo.Address;
import com.ralvebex.androidlingshangmen.pojo.BaseModel;
import com.ralvebex.androidlingshangmen.util.AndroidUtil;
import com.ralvebex.androidlingshangmen.util.DialogUtil;
import com.ralvebex.androidlingshangmen.util.ToastUtil;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/*
选择收货地址
 */
public class SelectAddressActivity extends BaseActivity {
    private SwipeMenuListView lvAllowPlace;
    private ListView lvOverPlace;
    private TextView tvOver;
    private AddressAdapter allowAdapter;
    private AddressAdapter overAdapter;
    /**
     * addresses holds the last server result, allowList backs allowAdapter and overList backs
     * overAdapter. Outside service mode, allowList becomes the same object as addresses.
     */
    private ArrayList<Address> addresses = new ArrayList<>();
    private ArrayList<Address> overList = new ArrayList<>();
    private ArrayList<Address> allowList = new ArrayList<>();

    /**
     * When true, addresses are split by city and lvOverPlace gets an adapter.
     */
    private boolean isService;
    /**
     * When true, taps on the swipe list select nothing.
     */
    private boolean isMine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_address);

        findView();
        setUp();
        registerListener();
    }

    private void findView() {
        lvAllowPlace = (SwipeMenuListView) findViewById(R.id.lvAllowPlace);
        lvOverPlace = (ListView) findViewById(R.id.lvOverPlace);
        tvOver = (TextView) findViewById(R.id.tvOver);
    }

    private void setUp() {
        setTitle("收货地址");
        isMine = getIntent().getBooleanExtra("EXTRA_KEY_BOOLEAN",false);
        isService = getIntent().getBooleanExtra("isService", false);
        allowAdapter = new AddressAdapter(isMine? 4 : 1 );
        lvAllowPlace.setAdapter(allowAdapter);

        // create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.RED));
                // set item text color
                deleteItem.setTitleColor(Color.WHITE);
                // set item width
                deleteItem.setWidth(AndroidUtil.dip2px(SelectAddressActivity.this, 70));
                // set item title
                deleteItem.setTitle("删除");
                // set item title font size
                deleteItem.setTitleSize(16);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        lvAllowPlace.setMenuCreator(creator);

        // overAdapter exists only in service mode. setList touches it only when overList is
        // non-empty, and only service mode fills overList.
        if(isService){
            overAdapter = new AddressAdapter(2);
            lvOverPlace.setAdapter(overAdapter);
        }

        setRightText("新增地址", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoAddress();
            }
        });

    }

    private void registerListener(){
        lvAllowPlace.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id){
                if(!isMine){
                    Address address = (Address) parent.getAdapter().getItem(position);
                    selectAddress(address);
                }
            }
        });

        //地址删除
        lvAllowPlace.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The menu holds one item, delete, at index 0; any other index does nothing.
                switch (index) {
                    case 0:
                        // position indexes allowList because setList gave allowAdapter that same
                        // list.
                        final Address address = allowList.get(position);
                        if(address != null){
                            deleteDialog(address);
                        }
                        break;
                }
            }
        });

    }

    //地址删除是出现弹出框
    private void deleteDialog(final Address address){
        DialogUtil.showSimpleDialog(this, "确定删除地址？", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Nothing is removed until the user confirms; the negative button only dismisses
                // the dialog.
                delete(address);
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    //选择地址
    private void selectAddress(Address address){
        // Saves the id as the chosen address before the full Address goes back to the caller under
        // EXTRA_KEY_ADDRESS.
        SettingsManager.setAddress(address.id);
        Intent intent = new Intent();
        intent.putExtra("EXTRA_KEY_ADDRESS", address);
        setResult(RESULT_OK,intent);
        finish();
    }

    //查询地址列表
    private void requestAddress(){
        // Shows the loading indicator only while the list is empty, so a refresh on resume keeps
        // the current rows visible as it reloads.
        if(allowAdapter.getCount() <= 0){
            showLoading();
        }

        APIManager.buildAPI(this).listAddress("index", new Callback<RequestListResult<Address>>() {
            @Override
            public void success(RequestListResult<Address> addressRequestListResult, Response response) {
                hideLoading();
                if (hasError(addressRequestListResult)) return;

                // A null data list leaves the previous addresses and both lists untouched.
                if (addressRequestListResult.data != null) {
                    addresses = addressRequestListResult.data;
                    setList();

                }

            }

            @Override
            public void failure(RetrofitError error) {
                hideLoading();
                showError(error);
            }
        });

    }

    private void setList(){
        // The no-data text follows the total count, so in service mode it stays hidden even when
        // every address is outside the city.
        if(addresses.size() <= 0)
            showNoDataTxt();
        else
            hideNoDataTxt();

        if(isService){
            // Clears both lists before refilling them on every load, so repeated resumes don't
            // duplicate entries.
            overList.clear();
            allowList.clear();
            String allowCity = SettingsManager.getCityName();
            for(Address address : addresses){
                // An address whose city differs from the current one, say "B" while the current
                // city is "A", goes to overList and cannot be picked.
                if(!address.city.equals(allowCity)){
                    overList.add(address);
                }else {
                    allowList.add(address);
                }
            }
        }else {
            allowList = addresses;
        }

        allowAdapter.setData(allowList);
        allowAdapter.notifyDataSetChanged();

        if(overList.size() > 0){
            overAdapter.setData(overList);
            overAdapter.notifyDataSetChanged();
            tvOver.setVisibility(View.VISIBLE);
        }
    }

    private void delete(final Address address){
        showLoading();
        APIManager.buildAPI(this).deleteAddress(address.id, new Callback<RequestResult<BaseModel>>() {
            @Override
            public void success(RequestResult<BaseModel> baseModelRequestResult, Response response) {
                hideLoading();

                if(hasError(baseModelRequestResult)){
                    return;
                }

                ToastUtil.show(SelectAddressActivity.this, "删除地址成功");
                // remove matches the same Address object taken from allowList. In service mode
                // both lists hold that object; outside service mode they are one list.
                addresses.remove(address);
                allowList.remove(address);
                // Only allowAdapter is refreshed, because deletion is offered only on the swipe
                // list.
                allowAdapter.notifyDataSetChanged();
            }

            @Override
            public void failure(RetrofitError error) {
                hideLoading();
                showError(error);
            }
        });
    }

    //跳到新增地址
    private void gotoAddress(){
        // The new address appears after returning because onResume reloads the list.
        startActivity(new Intent(this, NewAddressActivity.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This also runs after onCreate on the first start, so it performs the initial load as
        // well as later refreshes.
        requestAddress();
    }
}
