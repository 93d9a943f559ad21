/*
 * Hosts the app's four bottom tabs, swapping their fragments in one container and restyling a
 * shared header for whichever tab is current. Fragments are looked up by the tab enum's name as
 * their tag, so each tab's fragment is created once and afterwards only hidden and shown. On
 * creation it starts a location lookup, an update check, a profile request and handling of any
 * push action in the launching intent. The location listener writes coordinates and city to
 * settings and asks the home fragment to reload. Results from the address picker and new intents
 * can also change the place, open the cart or open an order detail.
 */
package com.ralvebex.androidlingshangmen.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.calnenix.update.UpdateManager;
import com.ralvebex.androidlingshangmen.MyApplication;
import com.ralvebex.androidlingshangmen.R;
import com.ralvebex.androidlingshangmen.activity.base.BaseActivity;
import com.ralvebex.androidlingshangmen.activity.home.DeliveryAddressActivity;
import com.ralvebex.androidlingshangmen.activity.home.SearchActivity;
import com.ralvebex.androidlingshangmen.activity.order.OrderDetailActivity;
import com.ralvebex.androidlingshangmen.api.APIManager;
import com.ralvebex.androidlingshangmen.api.RequestResult;
import com.ralvebex.androidlingshangmen.component.OrderFilterView;
import com.ralvebex.androidlingshangmen.dao.ShopCartDao;
import com.ralvebex.androidlingshangmen.fragment.BaseFragment;
import com.ralvebex.androidlingshangmen.fragment.HomeFragment;
import com.ralvebex.androidlingshangmen.fragment.MineFragment;
import com.ralvebex.androidlingshangmen.fragment.OrderFragment;
import com.ralvebex.androidlingshangmen.fragment.ShopCartFragment;
import com.ralvebex.androidlingshangmen.manager.LoginManager;
import com.ralvebex.androidlingshangmen.manager.SettingsManager;
import com.ralvebex.androidlingshangmen.pojo.Address;
import com.ralvebex.androidlingshangmen.pojo.Order;
import com.ralvebex.androidlingshangmen.pojo.Profile;
import com.ralvebex.androidlingshangmen.receiver.JPushAction;
import com.umeng.analytics.MobclickAgent;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MainActivity extends BaseActivity {

    private TextView tvHome;

    private TextView tvShopCart;

    private TextView tvShopCount;

    private TextView tvOrder;

    private TextView tvMine;

    private ImageView ivPosition;

    private TextView tvTitle;

    private ImageView ivRight;

    /**
     * Replaced on each getLocation call; onDestroy stops whichever client is current.
     */
    public LocationClient mLocationClient = null;

    /**
     * One listener instance is registered on every new client, so every callback updates this
     * activity's header.
     */
    public BDLocationListener myListener = new MyLocationListener();

    /**
     * Null until the first showTab; it drives tab selection, the header layout and what a click on
     * the header title does.
     */
    private TabPosition mCurrentTab;

    private View layoutHeader;

    /**
     * Milliseconds of the last back press; it starts at zero, so the first press only shows the
     * toast.
     */
    private long lastPressedBackKeyTime;

    /**
     * Created on the first back press and reused, so cancel() hides the same toast that was shown.
     */
    private Toast exitToast;

    private LinearLayout llPosition;

    private ProgressBar progress;

    private TextView tvHomeTitle;

    /**
     * Header title for Home; set by the location listener or a picked address, and reapplied by
     * showHomeHeader when Home returns.
     */
    private String place = "";

    private OrderFilterView filterView;

    private View cover;

    /**
     * Last chosen order filter, 0 at start; kept so the order title and the popup's marked option
     * survive tab switches.
     */
    private int filter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findView();
        setUp();
        registerListener();

        // On recreation the fragment manager restores the fragments and onRestoreInstanceState
        // reselects the saved tab, so only a fresh start opens Home here.
        if (savedInstanceState == null) {
            showTab(TabPosition.Home);
        }

        // Must run after findView because getLocation toggles the progress and position views.
        getLocation();

        checkUpdate();

        requestUserInfo();

        // The launching intent may carry a push action; later intents are handled in onNewIntent.
        getJPush(getIntent());
    }

    private void checkUpdate() {
        // The update check is built and run on every onCreate, so recreating the activity checks
        // again.
        UpdateManager.Builder builder = new UpdateManager.Builder(this, "示例商城",
                R.mipmap.ic_launcher, APIManager.getBaseUrl());

        UpdateManager updateManager = builder.build();
        updateManager.update();
    }

    /**
     * Each call stops the previous LocationClient, makes a new one and registers the same listener.
     * The spinner replaces the position row until onReceiveLocation runs.
     */
    private void getLocation() {
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
        mLocationClient = new LocationClient(getApplicationContext());     //声明LocationClient类

        LocationClientOption option = new LocationClientOption();
        // Address details are requested so the listener can read the city, district, street and
        // street number.
        option.setIsNeedAddress(true);

        mLocationClient.setLocOption(option);
        mLocationClient.registerLocationListener(myListener);    //注册监听函数
        mLocationClient.start();
        progress.setVisibility(View.VISIBLE);
        llPosition.setVisibility(View.GONE);
    }

    private void findView() {
        // The filter popup is built in code rather than found in the layout; dismissing it hides
        // the cover that gotoAddress shows.
        filterView = new OrderFilterView(this);
        filterView.setOnDismissListener(new PopupDismissListener());
        cover = findViewById(R.id.cover);
        layoutHeader = findViewById(R.id.layoutHeader);
        progress = (ProgressBar) findViewById(R.id.progress);
        llPosition = (LinearLayout) findViewById(R.id.llPosition);
        tvHomeTitle = (TextView) findViewById(R.id.tvHomeTitle);
        ivPosition = (ImageView) findViewById(R.id.ivPosition);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        ivRight = (ImageView) findViewById(R.id.ivSearch);

        tvHome = (TextView) findViewById(R.id.tvHome);
        tvShopCart = (TextView) findViewById(R.id.tvShopCart);
        tvShopCount = (TextView) findViewById(R.id.tvShopCount);
        tvOrder = (TextView) findViewById(R.id.tvOrder);
        tvMine = (TextView) findViewById(R.id.tvMine);
    }

    private void setUp() {

        isShowHeader(false);
    }

    private void registerListener() {
        // A chosen filter updates the title, is remembered, and is then pushed to the order
        // fragment, in that order.
        filterView.setFilterListener(new OrderFilterView.filterClickListener() {
            @Override
            public void filterClick(int condition) {
                setOrderTitle(condition);
                filter = condition;
                requestOrder(condition);
            }
        });
        // One listener serves all six views and dispatches by identity; the header title acts as
        // the address link on Home and the filter toggle on Order.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == tvHome) {
                    showTab(TabPosition.Home);
                } else if (v == tvShopCart) {
                    showTab(TabPosition.ShopCart);
                } else if (v == tvOrder) {
                    showTab(TabPosition.Order);
                } else if (v == tvMine) {
                    showTab(TabPosition.Mine);
                }
                else if (v == tvHomeTitle) {
                    gotoAddress();
                }
                else if (v == ivRight) {
                    gotoSearch();
                }
            }
        };

        tvMine.setOnClickListener(listener);
        tvHome.setOnClickListener(listener);
        tvOrder.setOnClickListener(listener);
        tvShopCart.setOnClickListener(listener);
        ivRight.setOnClickListener(listener);
        tvHomeTitle.setOnClickListener(listener);
    }

    private void initTabView() {

        // Exactly one tab is selected once mCurrentTab is set; while it is null, none is.
        tvHome.setSelected(mCurrentTab == TabPosition.Home);
        tvShopCart.setSelected(mCurrentTab == TabPosition.ShopCart);
        tvOrder.setSelected(mCurrentTab == TabPosition.Order);
        tvMine.setSelected(mCurrentTab == TabPosition.Mine);

        updateHeader();
    }

    private void updateHeader() {

        // Made visible first so that leaving Mine, which hides the header, brings it back.
        layoutHeader.setVisibility(View.VISIBLE);

        if (mCurrentTab == TabPosition.Home) {
            showHomeHeader();
        } else if (mCurrentTab == TabPosition.ShopCart) {
            showShopCartHeader();
        }
        else if (mCurrentTab == TabPosition.Order) {
            showOrderHeader();
        } else if (mCurrentTab == TabPosition.Mine) {
            layoutHeader.setVisibility(View.GONE);
        }

    }

    private void showHomeHeader() {


        // Restores what the cart and order headers hid: the position row, pin icon and search icon
        // return, and the title reverts to the place at 14sp.
        llPosition.setVisibility(View.VISIBLE);
        ivPosition.setVisibility(View.VISIBLE);
        tvTitle.setVisibility(View.GONE);

        ivRight.setVisibility(View.VISIBLE);
        tvHomeTitle.setText(place);
        tvHomeTitle.setTextSize(14);
    }

    private void showShopCartHeader() {

        // Only tvTitle shows, and no text is set on it here; the position row and search icon are
        // hidden.
        llPosition.setVisibility(View.GONE);
        tvTitle.setVisibility(View.VISIBLE);
        ivRight.setVisibility(View.GONE);
    }

    private void showOrderHeader() {

        // Reuses the position row, without the pin, as a tappable title that names the current
        // filter at 18sp.
        llPosition.setVisibility(View.VISIBLE);
        ivPosition.setVisibility(View.GONE);
        tvTitle.setVisibility(View.GONE);
        ivRight.setVisibility(View.GONE);
        // The title names the filter last chosen, which the order list still applies.
        setOrderTitle(filter);
        tvHomeTitle.setTextSize(18);
    }

    private void setOrderTitle(int condition) {
        // Conditions 0, 1 and 2 map to all, goods and service orders; any other value leaves the
        // title text as it was.
        if (condition == 0) {
            tvHomeTitle.setText("全部订单");
        }
        else if (condition == 1) {
            tvHomeTitle.setText("商品订单");
        }
        else if (condition == 2) {
            tvHomeTitle.setText("服务订单");
        }
    }

    private void requestOrder(int condition) {
        OrderFragment orderFragment = (OrderFragment) getFragmentByPosition(TabPosition.Order);
        // Null when the order tab has never been shown; the choice is then kept only in filter.
        if (orderFragment != null) {
            orderFragment.setCondition(condition);
        }
    }

    private void showTab(TabPosition clickPosition) {

        // Looked up before the transaction, so a fragment added now is found by the same tag on
        // later calls.
        Fragment fragment = getFragmentByPosition(clickPosition);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // Every existing fragment is hidden, the target included, and its BaseFragment hook is
        // called; a later show in the same transaction brings the target back.
        if (fragmentManager.getFragments() != null) {
            for (Fragment f : fragmentManager.getFragments()) {
                transaction.hide(f);

                if (f instanceof BaseFragment) {
                    ((BaseFragment) f).hideFragment();
                }
            }
        }

        // First visit creates the tab's fragment and tags it with the enum name; for example,
        // Order adds an OrderFragment tagged "Order".
        if (fragment == null) {

            if (clickPosition == TabPosition.Home) {
                fragment = new HomeFragment();
            } else if (clickPosition == TabPosition.ShopCart) {
                fragment = new ShopCartFragment();
            } else if (clickPosition == TabPosition.Order) {
                fragment = new OrderFragment();
            } else if (clickPosition == TabPosition.Mine) {
                fragment = new MineFragment();
            }

            transaction.add(R.id.flContainer, fragment, clickPosition.toString());
        } else {
            // Revisit: the hidden fragment is shown again and, for BaseFragment subclasses,
            // showFragment(1) is called.
            transaction.show(fragment);
            if (fragment instanceof BaseFragment) {
                ((BaseFragment) fragment).showFragment(1);
            }
        }

        transaction.commit();
        // Set after commit is called and before initTabView, which reads it to select the tab and
        // choose the header.
        mCurrentTab = clickPosition;
        initTabView();
    }

    private Fragment getFragmentByPosition(TabPosition position) {

        FragmentManager fragmentManager = getSupportFragmentManager();
        // Matches the tag showTab adds with, which is the enum constant's name.
        String tag = position.toString();
        return fragmentManager.findFragmentByTag(tag);
    }

    private void gotoAddress() {

        // Request code 100 is the value onActivityResult checks for the address picker.
        if (mCurrentTab == TabPosition.Home) {

            Intent intent = new Intent(this, DeliveryAddressActivity.class);
            startActivityForResult(intent, 100);
        }
        else if (mCurrentTab == TabPosition.Order) {
            // The popup marks the current filter, and the cover stays visible beneath it until the
            // popup's dismiss listener hides it.
            filterView.showAtLocation(layoutHeader, Gravity.TOP, 0, 150);
            filterView.showImage(filter);
            cover.setVisibility(View.VISIBLE);
        }
    }

    private void gotoSearch() {

        startActivity(new Intent(this, SearchActivity.class));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Push actions are handled for every new intent, before the tab extra is read.
        getJPush(intent);

        // The tab arrives as a serialized enum; Home or a missing extra falls through every
        // branch.
        TabPosition tabPosition = (TabPosition) intent.getSerializableExtra("SP_KEY_SHOP_CART");

        if (tabPosition == TabPosition.ShopCart) {
            // 跳转到购物车
            showTab(tabPosition);
        }
        else if (tabPosition == TabPosition.Mine) {
            // Mine only refreshes the stored profile; the visible tab does not change.
            requestUserInfo();
        }
        else if (tabPosition == TabPosition.Order) {

            // Order opens the detail screen directly with the id and type from the extras, without
            // switching tabs.
            String id = intent.getStringExtra("EXTRA_KEY_VALUE");
            String type = intent.getStringExtra("EXTRA_KEY_TYPE");
            gotoOrderDetail(id, type);
        }
    }

    private void gotoOrderDetail(String id, String type) {

        Intent intent = new Intent(this, OrderDetailActivity.class);

        // A bare Order with only id and type set is passed, together with a push flag of true.
        Order order = new Order();
        order.id = id;
        order.type = type;

        intent.putExtra("SP_KEY_ORDER", order);
        intent.putExtra("SP_KEY_PUSH", true);
        startActivity(intent);
    }

    private void requestUserInfo() {

        String session = LoginManager.getInstance(this).getLoginSession();

        // Without a login session no request is made and no loading indicator shows.
        if (!TextUtils.isEmpty(session)) {

            showLoading();
            // Both callbacks call hideLoading, balancing the showLoading above.
            APIManager.buildAPI(this).profileStat("index", new Callback<RequestResult<Profile>>() {

                @Override
                public void success(RequestResult<Profile> profileRequestResult, Response response) {

                    hideLoading();

                    // The profile is saved only when the result has no error and its data is not
                    // null.
                    if (!hasError(profileRequestResult)) {
                        Profile profile = profileRequestResult.data;

                        if (profile != null) {
                            SettingsManager.saveLoginUser(profile);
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
    }

    @Override
    protected void onResume() {
        super.onResume();

        getConfigures();

        // The cart count is reread each time the activity resumes, so changes made on other
        // screens reach the badge.
        refresh();

        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the client from the latest getLocation call; onCreate always creates one first.
        mLocationClient.stop();
    }

    public void refresh() {
        int count = ShopCartDao.getInstance(this).totalCount();
        // A total of zero or less hides the badge; for example, 3 items show "3".
        if (count > 0) {

            tvShopCount.setText(String.valueOf(count));
            tvShopCount.setVisibility(View.VISIBLE);
        }
        else {
            tvShopCount.setVisibility(View.GONE);
        }
    }

    private void reloadData() {
        HomeFragment fragment = (HomeFragment) getFragmentByPosition(TabPosition.Home);
        if (fragment != null) {
            // Calls requestData(1) so Home fetches again with the newly saved position; nothing
            // happens if Home has never been created.
            fragment.requestData(1);
        }
    }

    private void getJPush(Intent intent) {
        // Any exception while reading or acting on the extra is printed and swallowed, so a
        // failing push action does not abort onCreate or onNewIntent.
        try {
            JPushAction jPushAction = (JPushAction) intent.getSerializableExtra("EXTRA_KEY_JPUSHACTION");
            if (jPushAction == null) {
                return;
            }

            // A null result means there is nothing to open.
            Intent goIntent = jPushAction.outApp(this);
            if (goIntent != null) {
                startActivity(goIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * On key down. The back key must be pressed twice within the toast duration to exit.
     *
     * @param keyCode the key code
     * @param event   the event
     * @return always false
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (exitToast == null) {
                exitToast = Toast.makeText(this, "再点一次退出应用", Toast.LENGTH_LONG);
            }

            // Matches the toast's length: 3500 ms for LENGTH_LONG, otherwise 2000. For example,
            // presses at t=0 and t=2000 exit because 2000 < 3500, while a second press at t=4000
            // only shows the toast again.
            long delay = exitToast.getDuration() == Toast.LENGTH_LONG ? 3500 : 2000;

            if (System.currentTimeMillis() - lastPressedBackKeyTime < delay) {
                exitToast.cancel();
                finish();
            } else {
                exitToast.show();
            }

            // Updated on every back press, so each press starts a new window.
            lastPressedBackKeyTime = System.currentTimeMillis();
        }

        return false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so onRestoreInstanceState can reselect the same tab.
        outState.putSerializable("currentTab", mCurrentTab);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        final TabPosition currentPosition = (TabPosition) savedInstanceState.getSerializable("currentTab");
        // Posted 20 ms later on the application's UI handler rather than run at once; showTab then
        // hides the restored fragments and shows the saved tab's fragment by its tag.
        MyApplication.uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showTab(currentPosition);
                initTabView();
            }
        }, 20);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // RESULT_OK from the address picker restarts the location lookup.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            getLocation();
        }

        // Result code 99 carries a chosen Address. Its name becomes the place, its coordinates and
        // city replace the located ones, and Home reloads.
        if (requestCode == 100 && resultCode == 99 && data != null) {
            Address address = (Address) data.getSerializableExtra("EXTRA_KEY_ADDRESS");

            place = address.name;
            tvHomeTitle.setText(place);
            SettingsManager.setLatitude(address.latitude);
            SettingsManager.setLongitude(address.longitude);
            SettingsManager.setCityName(address.city);

            reloadData();
        }
    }

    /**
     * Constant names double as fragment tags, so renaming one leaves a fragment restored under the
     * old tag unfound.
     */
    public enum TabPosition {
        Home, ShopCart, Order, Mine
    }

    class PopupDismissListener implements PopupWindow.OnDismissListener {

        @Override
        public void onDismiss() {
            // Every dismissal hides the cover shown by gotoAddress.
            cover.setVisibility(View.GONE);
        }
    }

    class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // A null location skips this block but still hides the spinner and restores the
            // position row below, leaving the title unchanged.
            if (location != null) {
                //get地址
                // Only a fix (GPS, network, cached or offline) carries a place; any other type (no
                // network, no permission, a server error) is a failure.
                int type = location.getLocType();
                if (type != BDLocation.TypeGpsLocation && type != BDLocation.TypeNetWorkLocation
                        && type != BDLocation.TypeCacheLocation && type != BDLocation.TypeOffLineLocation) {
                    place = "无法定位到当前地址";
                }
                else {
                    SettingsManager.setLatitude(location.getLatitude());
                    SettingsManager.setLongitude(location.getLongitude());
                    SettingsManager.setCityName(location.getCity());

                    // The parts are joined without separators, from city down to street number.
                    place = location.getCity() + location.getDistrict() + location.getStreet() + location.getStreetNumber();

                    reloadData();
                }

                // Both outcomes show place, so a failure replaces the previous address text with
                // the failure message.
                tvHomeTitle.setText(place);
            }

            progress.setVisibility(View.GONE);
            llPosition.setVisibility(View.VISIBLE);
        }
    }
}
