/*
 * Shows the "mine" tab: the signed-in user's name, avatar, balance, credit, level and coupon
 * count, or a login prompt when no profile is stored. setData always draws from the profile kept
 * in SettingsManager, and requestUserInfo refreshes that stored profile from the server on each
 * resume before redrawing. A single click listener routes taps to other activities; most of them
 * send a signed-out user to login first. The join entry first asks the server for an existing shop
 * and shows a store/service choice dialog only when none is found. Results from the login,
 * user-info and settings screens come back through onActivityResult, keyed by request codes 101,
 * 100 and 99.
 */
package com.ralvebex.androidlingshangmen.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvebex.androidlingshangmen.R;
import com.ralvebex.androidlingshangmen.activity.WebViewActivity;
import com.ralvebex.androidlingshangmen.activity.login.LoginActivity;
import com.ralvebex.androidlingshangmen.activity.mine.CollectActivity;
import com.ralvebex.androidlingshangmen.activity.mine.CouponActivity;
import com.ralvebex.androidlingshangmen.activity.mine.GradeActivity;
import com.ralvebex.androidlingshangmen.activity.mine.JoinActivity;
import com.ralvebex.androidlingshangmen.activity.mine.MessageActivity;
import com.ralvebex.androidlingshangmen.activity.mine.SettingActivity;
import com.ralvebex.androidlingshangmen.activity.mine.UserInfoActivity;
import com.ralvebex.androidlingshangmen.activity.mine.WalletActivity;
import com.ralvebex.androidlingshangmen.activity.shopCart.SelectAddressActivity;
import com.ralvebex.androidlingshangmen.api.APIManager;
import com.ralvebex.androidlingshangmen.api.RequestResult;
import com.ralvebex.androidlingshangmen.event.OrderEvent;
import com.ralvebex.androidlingshangmen.manager.LoginManager;
import com.ralvebex.androidlingshangmen.manager.SettingsManager;
import com.ralvebex.androidlingshangmen.pojo.Configures;
import com.ralvebex.androidlingshangmen.pojo.Coupon;
import com.ralvebex.androidlingshangmen.pojo.Level;
import com.ralvebex.androidlingshangmen.pojo.Profile;
import com.ralvebex.androidlingshangmen.pojo.ShopModel;
import com.ralvebex.androidlingshangmen.pojo.User;
import com.ralvebex.androidlingshangmen.pojo.Wallet;
import com.ralvebex.androidlingshangmen.util.StringUtil;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MineFragment extends BaseFragment {

    private TextView tvLogin;

    private LinearLayout llAddress, llCollect, llFollow, llSetting, llEnter, llPerson, llWallet, llCoupon, llGrade;

    /**
     * Built in initDialog before findView runs, because the two join buttons are looked up inside
     * this dialog, not in the fragment's view.
     */
    private Dialog joinDialog;

    private TextView tvShopJoin, tvServiceJoin, tvName, tvGrade, tvMoney, tvPoint, tvCount;

    private ImageView civAvatar, ivMessage;

    /**
     * Last profile read from SettingsManager by setData; it is null when no user is stored.
     */
    private Profile profile;

    @Override
    public void setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine, container);
        // initDialog must come before findView, which reads tvServiceJoin and tvShopJoin from
        // joinDialog and would fail on a null dialog.
        initDialog();
        findView(view);
        // The first draw uses the stored profile, so the screen has content before any network
        // reply.
        setData();
        registerListener();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The profile is fetched again each time the fragment resumes, so changes made on other
        // screens show up on return.
        requestUserInfo();
    }

    @Override
    public void showFragment(int position) {
        super.showFragment(position);
        // Redraws from the stored profile when this tab is shown; no request is made here.
        setData();
    }

    private void findView(View view) {
        llCollect = (LinearLayout) view.findViewById(R.id.llCollect);
        llSetting = (LinearLayout) view.findViewById(R.id.llSetting);
        llAddress = (LinearLayout) view.findViewById(R.id.llAddress);
        llEnter = (LinearLayout) view.findViewById(R.id.llEnter);
        llFollow = (LinearLayout) view.findViewById(R.id.llFollow);
        llPerson = (LinearLayout) view.findViewById(R.id.llPerson);
        llWallet = (LinearLayout) view.findViewById(R.id.llWallet);
        llCoupon = (LinearLayout) view.findViewById(R.id.llCoupon);
        llGrade = (LinearLayout) view.findViewById(R.id.llGrade);

        civAvatar = (ImageView) view.findViewById(R.id.civAvatar);
        ivMessage = (ImageView) view.findViewById(R.id.ivMessage);

        tvServiceJoin = (TextView) joinDialog.findViewById(R.id.tvServiceJoin);
        tvShopJoin = (TextView) joinDialog.findViewById(R.id.tvShopJoin);
        tvLogin = (TextView) view.findViewById(R.id.tvLogin);
        tvName = (TextView) view.findViewById(R.id.tvName);
        tvGrade = (TextView) view.findViewById(R.id.tvGrade);
        tvMoney = (TextView) view.findViewById(R.id.tvMoney);
        tvPoint = (TextView) view.findViewById(R.id.tvPoint);
        tvCount = (TextView) view.findViewById(R.id.tvCount);
    }

    private void registerListener() {
        // One listener serves every view below and tells them apart by reference, so each view it
        // handles must be registered further down.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == llPerson) {
                    gotoInfo();
                } else if (v == ivMessage) {
                    gotoMessage();
                } else if (v == llCollect) {
                    gotoCollect();
                } else if (v == llAddress) {
                    gotoAddress();
                } else if (v == llSetting) {
                    gotoSetting();
                } else if (v == llFollow) {
                    gotoFollow();
                } else if (v == llEnter) {
                    selectJoin();
                } else if (v == llWallet) {
                    gotoWallet();
                } else if (v == llCoupon) {
                    gotoCoupon();
                } else if (v == llGrade) {
                    gotoGrade();
                } else if (v == tvShopJoin) {
                    gotoJoin("store", null);
                } else if (v == tvServiceJoin) {
                    gotoJoin("service", null);
                } else if (v == tvLogin) {
                    gotoLogin();
                }
            }
        };
        llPerson.setOnClickListener(listener);
        tvLogin.setOnClickListener(listener);
        tvShopJoin.setOnClickListener(listener);
        tvServiceJoin.setOnClickListener(listener);
        ivMessage.setOnClickListener(listener);
        llCollect.setOnClickListener(listener);
        llAddress.setOnClickListener(listener);
        llSetting.setOnClickListener(listener);
        llFollow.setOnClickListener(listener);
        llEnter.setOnClickListener(listener);
        llWallet.setOnClickListener(listener);
        llCoupon.setOnClickListener(listener);
        llGrade.setOnClickListener(listener);
    }

    /**
     * The level text now on screen is passed on as an extra; request code 100 makes
     * onActivityResult refresh the profile when the screen returns OK.
     */
    private void gotoInfo() {
        if(!isLogin()) {
            gotoLogin();
        } else {
            Intent intent = new Intent(getActivity(), UserInfoActivity.class);
            intent.putExtra("EXTRA_KEY_LEVEL", tvGrade.getText());
            startActivityForResult(intent, 100);
        }
    }

    /**
     * Asks the server for the user's shop. An error reply, no data or an empty type shows the
     * store/service dialog; otherwise JoinActivity opens directly with the existing shop and an
     * empty type. A network failure shows the error and no dialog.
     */
    private void selectJoin() {
        if(!isLogin()) {
            gotoLogin();
        } else {
            showLoading();
            APIManager.buildAPI(getActivity()).show("index", new Callback<RequestResult<ShopModel>>() {
                @Override
                public void success(RequestResult<ShopModel> baseResult, Response response) {
                    hideLoading();
                    if (hasError(baseResult)) {
                        joinDialog.show();
                    } else {
                        if (baseResult.data == null || TextUtils.isEmpty(baseResult.data.type)) {
                            joinDialog.show();
                        } else {
                            gotoJoin("", baseResult.data);
                        }
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    showError(error);
                    hideLoading();
                }
            });
        }
    }

    private void gotoMessage() {
        if (!isLogin()) {
            gotoLogin();
        } else {
            Intent intent = new Intent(getActivity(), MessageActivity.class);
            startActivity(intent);
        }
    }

    private void gotoCollect() {
        if (!isLogin()) {
            gotoLogin();
        } else {
            Intent intent = new Intent(getActivity(), CollectActivity.class);
            startActivity(intent);
        }
    }

    private void gotoAddress() {
        if(!isLogin()) {
            gotoLogin();
        } else {
            Intent intent = new Intent(getActivity(), SelectAddressActivity.class);
            // The extra is set to true here and read by SelectAddressActivity.
            intent.putExtra("EXTRA_KEY_BOOLEAN", true);
            startActivity(intent);
        }
    }

    /**
     * Settings opens without a login check; request code 99 only redraws from the stored profile
     * on return, with no network call.
     */
    private void gotoSetting() {
        Intent intent = new Intent(getActivity(), SettingActivity.class);
        startActivityForResult(intent, 99);
    }

    private void gotoGrade() {
        if(!isLogin()) {
            gotoLogin();
        } else {
            Intent intent = new Intent(getActivity(), GradeActivity.class);
            startActivity(intent);
        }
    }

    private void gotoCoupon() {
        if(!isLogin()) {
            gotoLogin();
        } else {
            Intent intent = new Intent(getActivity(), CouponActivity.class);
            startActivity(intent);
        }
    }

    private void gotoWallet() {
        if(!isLogin()) {
            gotoLogin();
        } else {
            Intent intent = new Intent(getActivity(), WalletActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Dialog.dismiss does nothing when the dialog is not showing, so this path also serves the
     * direct route from selectJoin. Example: tapping tvShopJoin sends type "store" and a null
     * shop.
     */
    private void gotoJoin(String type, ShopModel shop) {
        joinDialog.dismiss();
        Intent intent = new Intent(getActivity(), JoinActivity.class);
        intent.putExtra("EXTRA_KEY_SHOP_TYPE", type);
        intent.putExtra("EXTRA_KEY_VALUE", shop);
        startActivity(intent);
    }

    private void gotoLogin() {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        // Request code 101 makes onActivityResult refresh the profile and post an OrderEvent after
        // a successful login.
        startActivityForResult(intent, 101);
    }

    /**
     * The link comes from the stored configures and stays "" when none are stored; the page is
     * titled with a fixed label.
     */
    private void gotoFollow() {
        String url = "";
        Configures configures = SettingsManager.getConfigures();
        if(configures != null) {
            url = configures.aboutusUrl;
        }
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra("WebViewUrl", url);
        intent.putExtra("WebViewTitle", "关注我们");
        // Started through the context, not the fragment, so no result ever returns to
        // onActivityResult.
        getContext().startActivity(intent);
    }

    /**
     * Android requires requestWindowFeature before setContentView, so the title bar is removed
     * first. A transparent window background and WRAP_CONTENT size let the dialog take the look
     * and size of its layout.
     */
    private void initDialog() {
        joinDialog = new Dialog(getActivity());
        Window window = joinDialog.getWindow();
        joinDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        joinDialog.setContentView(R.layout.view_join_dialog);
        window.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    /**
     * When a profile is stored, each part is drawn only if present, so a missing wallet, coupon or
     * avatar leaves the previous text or image unchanged.
     */
    private void setData() {
        profile = SettingsManager.getLoginUser();
        if (profile != null) {
            llPerson.setVisibility(View.VISIBLE);
            tvLogin.setVisibility(View.GONE);

            if (profile.profile != null) {
                User user = profile.profile;
                tvName.setText(user.name);
                if(!TextUtils.isEmpty(user.avatar)) {
                    Picasso.with(getActivity()).load(user.avatar).placeholder(R.drawable.ic_default_header).error(R.drawable.ic_default_header).into(civAvatar);
                }
            }

            if(profile.wallet != null) {
                Wallet wallet = profile.wallet;
                tvMoney.setText(StringUtil.double2String(wallet.balance, 2));
                tvPoint.setText(String.valueOf(wallet.currentCredit));

                // The level is picked from total credit, while the point figure shows current
                // credit; when no level matches, "Lv0" is shown.
                Level level = getCurrentLevel(wallet.totalCredit);
                if(level != null) {
                    tvGrade.setText(level.name);
                } else {
                    tvGrade.setText("Lv0");
                }
            }

            if(profile.coupon != null) {
                Coupon coupon = profile.coupon;
                tvCount.setText(String.valueOf(coupon.count));
            }
        } else {
            llPerson.setVisibility(View.GONE);
            tvLogin.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs only with a non-empty login session. A successful reply replaces the stored profile and
     * redraws; an error reply or null data keeps the old one.
     */
    private void requestUserInfo() {
        String session = LoginManager.getInstance(getActivity()).getLoginSession();
        if (!TextUtils.isEmpty(session)) {
            showLoading();
            APIManager.buildAPI(getActivity()).profileStat("index", new Callback<RequestResult<Profile>>() {
                @Override
                public void success(RequestResult<Profile> profileRequestResult, Response response) {
                    hideLoading();
                    if (hasError(profileRequestResult)) return;
                    Profile profile = profileRequestResult.data;

                    if(profile != null) {
                        SettingsManager.saveLoginUser(profile);
                        setData();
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

    /**
     * Walks the configured levels in order with min inclusive and max exclusive; the last level
     * also takes any credit at or above its max. Example with levels [0,100) and [100,500): 50
     * gives the first, 100 gives the second, 800 gives the second, and -5 gives null.
     */
    private Level getCurrentLevel(int totalCredit) {
        Configures configures = SettingsManager.getConfigures();
        if(configures !=  null && configures.level != null) {
            //根据积分判断等级
            for (int i=0; i<configures.level.size(); i++) {
                Level level = configures.level.get(i);
                if ((totalCredit >= level.min && totalCredit < level.max) || ((i == configures.level.size()-1) && totalCredit >= level.max)) {
                    return level;
                }
            }
        }
        return null;
    }

    /**
     * Posts an OrderEvent on the default bus so that any registered subscriber can reload its
     * orders.
     */
    private void refreshOrderList() {
        EventBus.getDefault().post(new OrderEvent());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK results are handled; a cancelled login, info or settings screen changes
        // nothing here.
        if(resultCode == Activity.RESULT_OK) {
            if(requestCode == 101) {
                requestUserInfo();
                refreshOrderList();
            }
            if(requestCode == 100) {
                requestUserInfo();
            }
            if(requestCode == 99) {
                setData();
            }
        }
    }
}
