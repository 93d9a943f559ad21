/*
 * Shows one product's detail page as a ListView: the header shows the product, the rows are its
 * comments, and the footer holds the shop entry and an HTML article in a WebView. The product
 * passed in the launching Intent is drawn at once. requestProduct then fetches a fresh copy and
 * setData redraws everything from it, so setData has to work when it runs a second time. A "store"
 * product goes into the local shopping cart. Any other type needs an option for every condition
 * (picked in SelectColorSizeActivity under request code 100) and a package from a popup before
 * settlement opens. Collecting is toggled through the API, and sharing goes through the Umeng
 * social service, which is set up again after each load.
 */
package com.ralvebex.androidlingshangmen.activity.home;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvebex.androidlingshangmen.R;
import com.ralvebex.androidlingshangmen.activity.base.BaseActivity;
import com.ralvebex.androidlingshangmen.activity.shopCart.SettlementActivity;
import com.ralvebex.androidlingshangmen.adapter.GoodCommentAdapter;
import com.ralvebex.androidlingshangmen.api.APIManager;
import com.ralvebex.androidlingshangmen.api.RequestResult;
import com.ralvebex.androidlingshangmen.component.GoodDetailHeaderView;
import com.ralvebex.androidlingshangmen.component.PackageView;
import com.ralvebex.androidlingshangmen.dao.ShopCartDao;
import com.ralvebex.androidlingshangmen.manager.SettingsManager;
import com.ralvebex.androidlingshangmen.pojo.Condition;
import com.ralvebex.androidlingshangmen.pojo.Product;
import com.ralvebex.androidlingshangmen.pojo.Profile;
import com.ralvebex.androidlingshangmen.pojo.User;
import com.ralvebex.androidlingshangmen.util.PicassoUtils;
import com.ralvebex.androidlingshangmen.util.SocialShareUtil;
import com.ralvebex.androidlingshangmen.util.ToastUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class GoodDetailActivity extends BaseActivity {

    private ListView lvComment;
    private ImageView ivBack;
    private TextView tvShare, tvCollect, tvShopCart, tvAddShop, tvShopCount;
    private RelativeLayout llThis, relShopCart;
    private LinearLayout llCompany;
    private ImageView ivCompany;
    private TextView tvCompany;
    private WebView webView;

    /**
     * Inflated before findView runs, because findView looks up the shop row and WebView inside it.
     */
    private View footerView;
    private GoodCommentAdapter adapter;
    private GoodDetailHeaderView headerView;
    private Product product;
    private PackageView packageView;
    /**
     * The package picked in the popup; it stays null until the popup's listener fires, and
     * buyService refuses to go on while it is null.
     */
    private com.ralvebex.androidlingshangmen.pojo.Package packSelect;
    /**
     * The user's choices, index-aligned with product.conditions. Each entry copies only the name
     * and starts with an empty options list, so selectPack reads an empty list as "not chosen yet"
     * and onActivityResult keeps at most one option in it.
     */
    private ArrayList<Condition> conditions = new ArrayList<>();

    /**
     * Filled in by setData and read by setShareContent, so they must be assigned before that call.
     */
    private String shareTitle;
    private String shareContent;
    private String shareTargetUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_good_detail);
        // Inflated with no parent because setUp attaches it later as the list footer.
        footerView = getLayoutInflater().inflate(R.layout.view_good_detail_footer, null);

        // findView binds the views, setUp reads the Intent product and builds the header, footer
        // and adapter, and setData draws that first copy. registerListener comes after setUp
        // because it uses the headerView and packageView created there.
        findView();
        setUp();
        setData();

        requestProduct();
        registerListener();
    }

    private void findView() {
        lvComment = (ListView) findViewById(R.id.lvComment);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        tvShare = (TextView) findViewById(R.id.tvShare);
        tvCollect = (TextView) findViewById(R.id.tvCollect);
        tvShopCart = (TextView) findViewById(R.id.tvShopCart);
        tvAddShop = (TextView) findViewById(R.id.tvAddShop);
        tvShopCount = (TextView) findViewById(R.id.tvShopCount);
        llThis = (RelativeLayout) findViewById(R.id.llThis);
        relShopCart = (RelativeLayout) findViewById(R.id.relShopCart);

        llCompany = (LinearLayout) footerView.findViewById(R.id.llCompany);
        ivCompany = (ImageView) footerView.findViewById(R.id.ivCompany);
        tvCompany = (TextView) footerView.findViewById(R.id.tvCompany);
        webView = (WebView) footerView.findViewById(R.id.webView);
    }

    private void setUp() {
        isShowHeader(false);
        // Sets the cart badge from the local cart count before any product data is shown.
        refresh();
        // requestProduct reads this object's id and type, so the caller must always pass a product
        // under this key.
        product = (Product) getIntent().getSerializableExtra("EXTRA_KEY_PRODUCT");
        headerView = new GoodDetailHeaderView(this);
        // Added with isSelectable false, so taps on the header go to its own click callback and
        // are never reported as list item clicks.
        lvComment.addHeaderView(headerView, null, false);
        lvComment.addFooterView(footerView);


        adapter = new GoodCommentAdapter();
        lvComment.setAdapter(adapter);

        packageView = new PackageView(this);
        // Restores the window alpha that selectPack dims before it shows the popup.
        packageView.setOnDismissListener(new PopupDismissListener());
    }

    private void setData() {
        if (product != null) {
            // The comment rows are replaced wholesale on every load.
            adapter.setData(product.comments);
            adapter.notifyDataSetChanged();

            headerView.setData(product);

            setFootView();

            // The popup only gets new data when the product has at least one package; otherwise it
            // keeps whatever it held before.
            if (product.packages != null && product.packages.size() > 0) {
                packageView.setData(product.packages, product.cover);
            }

            if (product.conditions != null) {
                // setData runs again after each reload, so rebuild the selection list instead of appending
                conditions.clear();
                for (Condition condition : product.conditions) {
                    Condition con = new Condition();
                    con.name = condition.name;
                    con.options = new ArrayList<>();
                    conditions.add(con);
                }
            }
            // The title is a fixed string, while the link and body text come from the product.
            shareTitle = "邻上门";
            shareTargetUrl = product.shareUrl;
            shareContent = product.shareTitle;
            setShareContent();
            configPlatforms();
        }
    }

    private void setFootView() {

        // Only "service" products turn the button into direct purchase, hide the cart entry and
        // show the shop row; any other type keeps the layout defaults.
        if (product.type.equals("service")) {
            tvAddShop.setText("立即购买");
            relShopCart.setVisibility(View.GONE);
            llCompany.setVisibility(View.VISIBLE);

            if (product.shop != null) {
                PicassoUtils.loadToImageView(this, product.shop.cover, ivCompany);
                tvCompany.setText(product.shop.name);
            }
        }


        // Redrawn on every load so the icon follows the isCollected flag sent by the server.
        tvCollect.setCompoundDrawables(null, getCollectIcon(), null, null);
        if (product.article != null) {
            // The article is an HTML string, so it is loaded as page data rather than fetched from
            // a URL.
            webView.loadDataWithBaseURL(null, product.article.content, "text/html", "utf-8", null);
        }

        // Returning true after loadUrl keeps links tapped in the article inside this WebView
        // instead of passing them to another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        webView.getSettings().setJavaScriptEnabled(true);
    }

    private Drawable getCollectIcon() {
        // Picks the filled icon when the product is collected.
        int resId = product.isCollected ? R.drawable.ic_collect_down : R.drawable.ic_collect;
        Drawable drawable = getResources().getDrawable(resId);
        // setCompoundDrawables draws nothing unless the drawable has bounds, so the bounds are set
        // to the drawable's own minimum size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        return drawable;
    }

    /**
     * Changes the alpha of the whole window: selectPack passes 0.6 to dim the page behind the
     * package popup, and the dismiss listener passes 1 to undo it.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    private void registerListener() {
        headerView.setDetailHeaderClick(new GoodDetailHeaderView.onHeaderClick() {
            @Override
            public void select(int type) {
                // type is an index into product.conditions.
                gotoSelect(type);
            }
        });

        packageView.setOnPackageView(new PackageView.onPackageListener() {
            @Override
            public void packClick(com.ralvebex.androidlingshangmen.pojo.Package pack) {
                // Storing the pick and calling buyService at once means one tap in the popup goes
                // straight to settlement.
                packSelect = pack;
                buyService();
            }
        });


        // One listener serves every button and tells them apart by comparing view references.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == tvShopCart) {
                    gotoShopCart();
                } else if (v == llCompany) {
                    gotoCompany();
                } else if (v == tvShare) {
                    // Sharing is only offered to logged-in users.
                    if (!isLogin()) {
                        gotoLogin();
                    } else {
                        mController.openShare(GoodDetailActivity.this, false);
                    }

                } else if (v == tvCollect) {
                    clickCollect();
                } else if (v == tvAddShop) {

                    // A "store" product goes into the cart; every other type goes through the
                    // condition and package flow.
                    if (product.type.equals("store")) {
                        addToShopCart();
                    } else {
                        selectPack();
                    }
                } else if (v == ivBack) {
                    finish();
                }
            }
        };
        ivBack.setOnClickListener(listener);
        tvShopCart.setOnClickListener(listener);
        llCompany.setOnClickListener(listener);
        tvShare.setOnClickListener(listener);
        tvCollect.setOnClickListener(listener);
        tvAddShop.setOnClickListener(listener);
    }

    /**
     * type indexes both product.conditions and the parallel conditions list. The current choice is
     * passed so the picker can preselect it: if conditions[1].options is ["XL"], type 1 sends
     * option "XL", and if nothing has been chosen it sends "". Request code 100 is matched in
     * onActivityResult.
     */
    private void gotoSelect(int type) {

        if (product != null && product.conditions != null) {
            Condition condition = product.conditions.get(type);
            String option = "";
            Intent intent = new Intent(GoodDetailActivity.this, SelectColorSizeActivity.class);
            intent.putExtra("SP_KEY_CONDITION", condition);
            intent.putExtra("title", product.conditions.get(type).name);
            intent.putExtra("EXTRA_KEY_INT", type);
            Condition selected = conditions.get(type);
            if (selected != null) {
                if (selected.options != null && selected.options.size() > 0) {
                    option = selected.options.get(0);
                }
            }
            intent.putExtra("option", option);
            startActivityForResult(intent, 100);

        }
    }

    private void addToShopCart() {
        // Adds one unit to the local cart, refreshes the badge and then confirms with a toast.
        ShopCartDao.getInstance(this).increaseItem(product);
        refresh();
        ToastUtil.show(this, "成功加入购物车");

        // The id is recorded only once, so adding the same product again raises its cart count but
        // leaves the saved id list unchanged.
        ArrayList<String> ids = SettingsManager.getSelectProduct();
        if (!ids.contains(product.id)) {
            ids.add(product.id);
            SettingsManager.setSelectProduct(ids);
        }

    }

    /**
     * The badge shows the total count of items in the cart and is hidden when the count is zero.
     */
    private void refresh() {
        int count = ShopCartDao.getInstance(this).totalCount();
        if (count > 0) {
            tvShopCount.setText(String.valueOf(count));
            tvShopCount.setVisibility(View.VISIBLE);
        } else {
            tvShopCount.setVisibility(View.GONE);
        }
    }

    private void selectPack() {
        if (isLogin()) {

            // Stops at the first condition with no chosen option and names it in a toast. With
            // [color chosen, size empty] the toast asks for size and no popup opens. An empty list
            // goes straight to the popup.
            for (Condition condition : conditions) {
                if (condition.options.size() == 0) {
                    ToastUtil.show(this, "请选择" + condition.name);
                    return;
                }
            }

            // Dims the page before showing the popup; PopupDismissListener undoes this.
            backgroundAlpha(0.6f);
            packageView.showAtLocation(llThis, Gravity.BOTTOM, 0, 0);
        } else {
            gotoLogin();
        }
    }

    private void buyService() {
        if (packSelect == null) {
            ToastUtil.show(this, "请选择套餐");
        } else {
            // Settlement receives the product, the chosen package and the list of chosen
            // conditions.
            Intent intent = new Intent(GoodDetailActivity.this, SettlementActivity.class);
            intent.putExtra("EXTRA_KEY_SERVICE", product);
            intent.putExtra("EXTRA_KEY_PACKAGE", packSelect);
            intent.putExtra("EXTRA_KEY_CONDITION", conditions);
            startActivity(intent);
        }
    }

    class PopupDismissListener implements PopupWindow.OnDismissListener {

        @Override
        public void onDismiss() {
            // Brings the window back to full opacity whenever the package popup closes.
            backgroundAlpha(1f);
        }
    }

    private void gotoCompany() {
        if (product != null && product.shop != null) {
            Intent intent = new Intent(this, ShopDetailActivity.class);
            // The shop page gets the shop id plus the product type.
            intent.putExtra("EXTRA_KEY_SHOP", product.shop.id);
            intent.putExtra("EXTRA_KEY_SHOP_TYPE", product.type);
            startActivity(intent);
        }
    }

    private void clickCollect() {
        if (!isLogin()) {
            gotoLogin();
        } else {
            // The current flag decides whether this tap adds or removes the collection.
            if (product.isCollected) {
                removeCollect();
            } else {
                addCollect();
            }
        }
    }

    private void addCollect() {
        showLoading();
        // The flag and icon change only after the server answers with no error. On a failed
        // request the flag stays as it was, so the next tap tries the same action again.
        APIManager.buildAPI(GoodDetailActivity.this).collectionProduct(product.id, new Callback<RequestResult<Product>>() {
            @Override
            public void success(RequestResult<Product> productRequestResult, Response response) {
                hideLoading();
                if (!hasError(productRequestResult)) {
                    product.isCollected = true;
                    tvCollect.setCompoundDrawables(null, getCollectIcon(), null, null);
                    ToastUtil.show(GoodDetailActivity.this, "收藏成功");
                }
            }

            @Override
            public void failure(RetrofitError error) {
                hideLoading();
                showError(error);

            }
        });
    }

    private void removeCollect() {
        showLoading();
        // Mirrors addCollect: the flag is cleared only when the server reports success.
        APIManager.buildAPI(this).delCollection(product.id, new Callback<RequestResult<Product>>() {
            @Override
            public void success(RequestResult<Product> productRequestResult, Response response) {
                hideLoading();
                if (!hasError(productRequestResult)) {
                    product.isCollected = false;
                    tvCollect.setCompoundDrawables(null, getCollectIcon(), null, null);
                    ToastUtil.show(GoodDetailActivity.this, "取消收藏成功");
                }
            }

            @Override
            public void failure(RetrofitError error) {
                hideLoading();
                showError(error);
            }
        });
    }

    private void requestProduct() {
        // userId stays empty when the user is not logged in or the saved profile has no user.
        String userId = "";
        if (isLogin()) {
            Profile profile = SettingsManager.getLoginUser();
            User user = profile.profile;
            if (user != null) {
                userId = user.userId;
            }
        }

        showLoading();
        String city = "";
        // The city is sent only for service products; for any other type it is an empty string.
        if (product.type.equals("service")) {
            city = SettingsManager.getCityName();
        }

        APIManager.buildAPI(this).productDetail(product.id, userId, city, new Callback<RequestResult<Product>>() {
            @Override
            public void success(RequestResult<Product> productRequestResult, Response response) {

                hideLoading();

                if (!hasError(productRequestResult)) {
                    // The fresh product replaces the Intent copy and setData redraws the whole
                    // page. A result with null data keeps the copy already shown.
                    if (productRequestResult.data != null) {
                        product = productRequestResult.data;
                        setData();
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
        // Handles only the condition picker (code 100) when it returns RESULT_OK with data. A
        // missing "type" extra falls back to index 0.
        if (data != null) {
            if (resultCode == RESULT_OK) {
                if (requestCode == 100) {
                    int type = data.getIntExtra("type", 0);
                    String option = data.getStringExtra("option");

                    headerView.setPackage(option, type);
                    Condition condition = conditions.get(type);
                    // The new pick replaces the old one, so options holds exactly one value once a
                    // choice has been made.
                    condition.options.clear();
                    condition.options.add(option);

                }
            }
        }
    }


    /**
     * 接入社会化分享 下面内容是社会化分享相关
     */
    final private UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

    // 配置分享平台参数
    private void configPlatforms() {
        // 添加新浪SSO授权
        mController.getConfig().setSsoHandler(new SinaSsoHandler());
        // 添加QQ、QZone平台
        SocialShareUtil.addQQPlatform(this);
        // Runs from setData, so these platforms are registered again after each reload.
        SocialShareUtil.addQQZonePlatform(this);
        // 添加微信、微信朋友圈平台
        SocialShareUtil.addWXPlatform(this);
        SocialShareUtil.addWXCirclePlatform(this);
        // 移除分享平台
        SocializeConfig config = mController.getConfig();
        // These are dropped from the share config after the platforms above are added.
        config.removePlatform(SHARE_MEDIA.FACEBOOK);
        config.removePlatform(SHARE_MEDIA.SMS);
        config.removePlatform(SHARE_MEDIA.TENCENT);

    }


    private void setShareContent() {
        // The app's launcher image is the thumbnail for the WeChat, Moments and QZone shares.
        UMImage localImage = new UMImage(this, R.mipmap.ic_launcher);
        WeiXinShareContent weixinContent = new WeiXinShareContent();
        weixinContent.setShareContent(shareContent);
        weixinContent.setTitle(shareTitle);
        weixinContent.setTargetUrl(shareTargetUrl);
        weixinContent.setShareMedia(localImage);
        mController.setShareMedia(weixinContent);

        // 设置朋友圈分享的内容
        CircleShareContent circleMedia = new CircleShareContent();
        circleMedia.setShareContent(shareContent);
        // The Moments share uses the body text as its title, not shareTitle.
        circleMedia.setTitle(shareContent);
        circleMedia.setShareMedia(localImage);
        circleMedia.setTargetUrl(shareTargetUrl);
        mController.setShareMedia(circleMedia);

        QZoneShareContent qzone = new QZoneShareContent();
        qzone.setShareContent(shareContent);
        qzone.setTargetUrl(shareTargetUrl);
        qzone.setTitle(shareTitle);
        qzone.setShareMedia(localImage);
        mController.setShareMedia(qzone);

        // The QQ share has a title, text and link but no image.
        QQShareContent qqShareContent = new QQShareContent();
        qqShareContent.setShareContent(shareContent);
        qqShareContent.setTitle(shareTitle);
        qqShareContent.setTargetUrl(shareTargetUrl);
        mController.setShareMedia(qqShareContent);

        // The Sina share carries only text and its own image, with no title or target URL.
        SinaShareContent sinaContent = new SinaShareContent();
        sinaContent.setShareContent(shareContent);
        sinaContent.setShareImage(new UMImage(this, R.drawable.ic_launcher));

        mController.setShareMedia(sinaContent);
    }
}
