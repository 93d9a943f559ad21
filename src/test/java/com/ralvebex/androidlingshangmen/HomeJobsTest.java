package com.ralvebex.androidlingshangmen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralvebex.androidlingshangmen.activity.MainActivity;
import com.ralvebex.androidlingshangmen.activity.mine.MessageActivity;
import com.ralvebex.androidlingshangmen.api.APIManager;
import com.ralvebex.androidlingshangmen.api.RequestResult;
import com.ralvebex.androidlingshangmen.manager.SettingsManager;
import com.ralvebex.androidlingshangmen.pojo.Address;
import com.ralvebex.androidlingshangmen.pojo.Category;
import com.ralvebex.androidlingshangmen.pojo.Order;
import com.ralvebex.androidlingshangmen.pojo.Product;
import com.ralvebex.androidlingshangmen.pojo.Profile;
import com.ralvebex.androidlingshangmen.pojo.User;
import com.ralvebex.androidlingshangmen.receiver.JPushAction;
import com.ralvebex.androidlingshangmen.util.FileUtil;
import com.ralvebex.androidlingshangmen.util.StringUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.jpush.android.api.JPushInterface;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import stubs.host.Host;

public class HomeJobsTest extends JobTest {
    private static final String FIX = "22.5431,114.0579,深圳市,福田区,深南大道,6008号";
    private static final String LOCATED = "深圳市福田区深南大道6008号";

    /** SettingsManager keeps the first test's preferences; a fresh install has none. */
    @Before
    public void freshInstall() {
        SettingsManager.destroy();
        SettingsManager.init(RuntimeEnvironment.getApplication());
        System.setProperty("stub.location", FIX);
    }

    @After
    public void noFix() {
        System.clearProperty("stub.location");
        System.clearProperty("stub.server.version");
    }

    @Test
    public void firstLaunchShowsGuideThenSwipeOpensMainAndLaterStartsSkipIt() throws Exception {
        Activity guide = launch().get();
        ViewPager pager = guide.findViewById(R.id.activity_intro_mViewPager);
        assertEquals(3, pager.getAdapter().getCount());
        swipeLeft(pager);
        assertFalse("a swipe on the first page only turns it", guide.isFinishing());
        pager.setCurrentItem(2);
        Host.settle();
        assertEquals(R.drawable.ic_guide3, shadowOf(((ImageView) pager.getChildAt(pager.getChildCount() - 1)
                .findViewById(R.id.ivPager)).getDrawable()).getCreatedFromResId());
        swipeLeft(pager);
        assertTrue(guide.isFinishing());
        Activity main = follow(guide).get();
        assertTrue(screen(main), screen(main).contains("首页"));

        Activity again = launch().get();
        assertTrue(again.isFinishing());
        assertNull(again.findViewById(R.id.activity_intro_mViewPager));
        assertEquals(MainActivity.class, follow(again).get().getClass());
    }

    @Test
    public void tabsSwitchHeadersCartBadgeCountsAndBackTwiceExits() throws Exception {
        ActivityController<MainActivity> ctl = main();
        MainActivity main = ctl.get();
        assertEquals(LOCATED, text(main, R.id.tvHomeTitle));
        assertEquals(View.VISIBLE, main.findViewById(R.id.ivSearch).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.tvShopCount).getVisibility());

        click(main, R.id.tvShopCart);
        assertEquals(View.VISIBLE, main.findViewById(R.id.tvTitle).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.ivSearch).getVisibility());
        assertTrue(screen(main), screen(main).contains("购物车还是空的"));
        click(main, R.id.tvOrder);
        assertEquals("全部订单", text(main, R.id.tvHomeTitle));
        assertTrue(screen(main), screen(main).contains("登录后查看订单"));
        click(main, R.id.tvMine);
        assertEquals(View.GONE, main.findViewById(R.id.layoutHeader).getVisibility());
        assertTrue(screen(main), screen(main).contains("关注我们"));
        click(main, R.id.tvHome);
        assertEquals(LOCATED, text(main, R.id.tvHomeTitle));

        // the store product of the second banner goes into the cart twice
        Activity good = tapBanner(main, "GoodDetailActivity", "p1");
        click(good, R.id.tvAddShop);
        click(good, R.id.tvAddShop);
        click(good, R.id.tvShopCart);
        ctl.pause();
        ctl.newIntent(shadowOf(good).getNextStartedActivity());
        ctl.resume();
        Host.settle();
        assertEquals("2", text(main, R.id.tvShopCount));
        assertTrue(screen(main), screen(main).contains("红富士苹果 5斤装"));

        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再点一次退出应用", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    /** Also guards issue 9 #8 (the chosen address stays after a tab switch) and #3 (places are found). */
    @Test
    public void deliveryAddressFromSavedSearchedOrLocatedShowsInHomeHeader() throws Exception {
        MainActivity main = main().get();
        click(main, R.id.tvHomeTitle);
        Activity delivery = follow(main).get();
        assertEquals(View.VISIBLE, delivery.findViewById(R.id.llLogin).getVisibility());
        signIn();
        addAddress(main, "世界之窗", 22.540650, 113.979360);
        addAddress(main, "莲花山公园", 22.560710, 114.064350);

        click(main, R.id.tvHomeTitle);
        delivery = follow(main).get();
        assertTrue(screen(delivery), screen(delivery).contains("世界之窗"));
        clickRow(delivery.findViewById(R.id.lvAddress), "莲花山公园");
        back(main, delivery);
        assertEquals("莲花山公园", text(main, R.id.tvHomeTitle));
        click(main, R.id.tvOrder);
        click(main, R.id.tvHome);
        assertEquals("莲花山公园", text(main, R.id.tvHomeTitle));

        click(main, R.id.tvHomeTitle);
        delivery = follow(main).get();
        EditText search = delivery.findViewById(R.id.edtSearch);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
        search.setText("华强北");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Activity places = follow(delivery).get();
        assertTrue(screen(places), screen(places).contains("华强北步行街"));
        clickRow(places.findViewById(R.id.lvAddress), "华强北步行街");
        back(delivery, places);
        back(main, delivery);
        assertEquals("福田区华强北路1002号华强北步行街", text(main, R.id.tvHomeTitle));

        click(main, R.id.tvHomeTitle);
        delivery = follow(main).get();
        click(delivery, R.id.llPosition);
        back(main, delivery);
        assertEquals(LOCATED, text(main, R.id.tvHomeTitle));
    }

    @Test
    public void homePageOpensBannersCategoriesShopsAndPagesRecommendedProducts() throws Exception {
        Map<String, JsonObject> products = store("products");
        for (int i = 1; i <= 11; i++) {
            JsonObject p = products.get("p104").deepCopy();
            p.remove("packages");
            p.addProperty("id", "hj" + i);
            p.addProperty("title", "上门测试服务" + i);
            p.addProperty("price", i);
            products.put("hj" + i, p);
        }
        try {
            MainActivity main = main().get();
            assertEquals(4, ((AdapterView<?>) main.findViewById(R.id.gvQuick)).getCount());
            assertEquals(4, ((AdapterView<?>) main.findViewById(R.id.gvService)).getCount());
            String home = screen(main);
            assertTrue(home, home.contains("洁净家政服务") && home.contains("安心家电维修") && !home.contains("暖心月嫂中心"));

            PullToRefreshListView pull = main.findViewById(R.id.lvHome);
            ListView list = pull.getRefreshableView();
            assertEquals(10, list.getCount() - list.getHeaderViewsCount());
            list.setSelection(list.getCount() - 1);
            Host.settle();
            drag(pull, -1);
            assertEquals(15, list.getCount() - list.getHeaderViewsCount());
            assertEquals("上门测试服务1", ((Product) list.getItemAtPosition(list.getCount() - 1)).title);
            list.setSelection(0);
            Host.settle();
            drag(pull, 1);
            assertEquals(10, list.getCount() - list.getHeaderViewsCount());

            clickRow(list, "育儿嫂 月度服务");
            assertEquals("p107", target(shadowOf(main).getNextStartedActivity()));
            clickRow(main.findViewById(R.id.horHot), "安心家电维修");
            assertEquals("s3", target(shadowOf(main).getNextStartedActivity()));
            ((AdapterView<?>) main.findViewById(R.id.gvQuick)).performItemClick(null, 1, 1);
            Intent search = shadowOf(main).getNextStartedActivity();
            assertEquals(1, search.getIntExtra("SP_KEY_SEARCH_TYPE", 0));
            assertEquals("c2", ((Category) search.getSerializableExtra("EXTRA_KEY_CATEGORY")).id);
            ((AdapterView<?>) main.findViewById(R.id.gvService)).performItemClick(null, 0, 0);
            Activity services = follow(main).get();
            assertTrue(screen(services), screen(services).contains("保洁"));

            Activity service = tapBanner(main, "GoodDetailActivity", "p101");
            assertTrue(screen(service), screen(service).contains("阿姨很细心，厨房的油污都清理干净了。"));
            Activity shop = tapBanner(main, "ShopDetailActivity", "s2");
            assertTrue(screen(shop), screen(shop).contains("洁净家政服务"));
        } finally {
            for (int i = 1; i <= 11; i++) {
                products.remove("hj" + i);
            }
        }
    }

    @Test
    public void updateCheckOffersNewerVersionWithChangeLogAndStaysQuietWhenCurrent() throws Exception {
        main();
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(offer);
        assertTrue(String.valueOf(shadowOf(offer).getTitle()).contains("发现新版本 1.1"));
        assertTrue(String.valueOf(shadowOf(offer).getMessage()).contains("新增积分兑换余额"));
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(download.getDataString(), download.getDataString().endsWith("/download/app-1.1.apk"));

        System.setProperty("stub.server.version", "1.0");
        main();
        assertEquals(offer, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void pushOpensItsOrderOrShowsInTheScreenInFront() throws Exception {
        ActivityController<MainActivity> ctl = main();
        MainActivity main = ctl.get();
        signIn();
        String order = submitStoreOrder(main, "p2", addAddress(main, "世界之窗", 22.540650, 113.979360));

        push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"type\":\"order\",\"value\":\"" + order
                + "\",\"orderType\":\"store\"}", "订单已发货");
        ctl.newIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        Host.settle();
        ctl.newIntent(shadowOf(main).getNextStartedActivity());
        Host.settle();
        ctl.pause();
        Activity detail = follow(main).get();
        assertTrue(screen(detail), screen(detail).contains("云南香蕉 3斤"));

        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"type\":\"message\"}", "新的优惠活动");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("新的优惠活动", String.valueOf(shadowOf(dialog).getMessage()));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
        assertEquals(MessageActivity.class, follow(detail).get().getClass());
    }

    @Test
    public void webPageOpensForFollowUsAndBannerLinks() throws Exception {
        MainActivity main = main().get();
        click(main, R.id.tvMine);
        click(main, R.id.llFollow);
        Activity follow = follow(main).get();
        assertTrue(screen(follow), screen(follow).contains("关注我们"));
        assertEquals("http://127.0.0.1:" + server().port() + "/pages/about.html", loaded(follow));

        click(main, R.id.tvHome);
        Activity banner = tapBanner(main, "WebViewActivity", "http://127.0.0.1:" + server().port() + "/pages/about.html");
        assertTrue(screen(banner), screen(banner).contains("广告详情"));
        assertTrue(loaded(banner).endsWith("/pages/about.html"));
    }

    @Test
    public void photoViewerPagesThroughShopAndReviewPhotos() throws Exception {
        List<JsonObject> comments = store("comments");
        JsonObject review = new JsonObject();
        JsonArray photos = new JsonArray();
        for (String photo : new String[]{"a", "b", "c"}) {
            photos.add("/images/comment/hj-" + photo + ".png");
        }
        review.addProperty("id", "hj-r");
        review.addProperty("productId", "p1");
        review.addProperty("content", "三张照片的评价");
        review.addProperty("star", 4);
        review.add("img", photos);
        review.addProperty("createdAt", String.valueOf(System.currentTimeMillis()));
        comments.add(review);
        try {
            MainActivity main = main().get();
            clickRow(main.findViewById(R.id.horHot), "洁净家政服务");
            Activity shop = follow(main).get();
            click(shop, R.id.ivShop);
            assertEquals("1/1", follow(shop).get().getTitle().toString());

            Activity good = tapBanner(main, "GoodDetailActivity", "p1");
            ListView lvComment = good.findViewById(R.id.lvComment);
            View row = rowOf(lvComment, "三张照片的评价");
            ((AdapterView<?>) row.findViewById(R.id.lvPicture)).performItemClick(null, 1, 1);
            Activity viewer = follow(good).get();
            assertEquals("2/3", viewer.getTitle().toString());
            ViewPager pager = viewer.findViewById(uk.co.senab.photoview.sample.R.id.view_pager);
            pager.setCurrentItem(2);
            assertEquals("3/3", viewer.getTitle().toString());
        } finally {
            comments.remove(review);
        }
    }

    // ---- rules ----

    @Test
    public void pushActionTargetsOrderThroughMainOrMessagesAndIgnoresTheRest() {
        JPushAction order = JPushAction.fromJson("{\"type\":\"order\",\"value\":\"o9\",\"orderType\":\"service\"}");
        Intent intent = order.outApp(RuntimeEnvironment.getApplication());
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(MainActivity.TabPosition.Order, intent.getSerializableExtra("SP_KEY_SHOP_CART"));
        assertEquals("o9", intent.getStringExtra("EXTRA_KEY_VALUE"));
        assertEquals("service", intent.getStringExtra("EXTRA_KEY_TYPE"));
        assertEquals(MessageActivity.class.getName(), JPushAction.fromJson("{\"type\":\"message\"}")
                .outApp(RuntimeEnvironment.getApplication()).getComponent().getClassName());
        assertNull(JPushAction.fromJson("{\"type\":\"order\"}").outApp(RuntimeEnvironment.getApplication()));
        assertNull(new JPushAction().outApp(RuntimeEnvironment.getApplication()));
        assertNull(JPushAction.fromJson("not json"));
    }

    @Test
    public void pricesRoundHalfUpToTwoPlacesAndTimesFormatOrPassThrough() throws Exception {
        assertEquals("¥12.50", StringUtil.getPrice(12.5));
        assertEquals("¥2.68", StringUtil.getPrice(2.675));
        assertEquals("¥0.13", StringUtil.getPrice(0.125));
        assertEquals("~¥99.90", StringUtil.getMaxPrice(99.9f));
        assertEquals("1099.0", StringUtil.double2String(1099, 1));
        long millis = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2024-03-05 08:09:10").getTime();
        assertEquals("2024-03-05 08:09", StringUtil.processTime(millis));
        assertEquals("2024-03-05 08:09:10", StringUtil.processTime(" " + millis, "yyyy-MM-dd HH:mm:ss"));
        assertEquals("", StringUtil.processTime("", "yyyy"));
        assertEquals("昨天", StringUtil.processTime("昨天", "yyyy"));
    }

    @Test
    public void settingsCacheRoundTripsSerializedObjectsUntilDeleted() {
        Profile profile = new Profile();
        profile.profile = new User();
        profile.profile.userId = "hj-u";
        profile.profile.name = "缓存用户";
        SettingsManager.saveLoginUser(profile);
        assertEquals("缓存用户", SettingsManager.getLoginUser().profile.name);
        SettingsManager.setSelectProduct(new ArrayList<>(Arrays.asList("p1", "p2")));
        assertEquals(Arrays.asList("p1", "p2"), SettingsManager.getSelectProduct());
        SettingsManager.destroyLogin();
        assertNull(SettingsManager.getLoginUser());
        assertTrue(FileUtil.writeSerializableForDefaultPath("hj.cache", null));
        assertNull(FileUtil.readSerializableFromDefaultPath("hj.cache"));
        assertNull(FileUtil.readSerializableFromDefaultPath("never-written.cache"));
    }

    // ---- helpers ----

    private static void swipeLeft(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 250, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 300, 0));
        Host.settle();
    }

    /** Taps the row of the list that shows the text. */
    private static void clickRow(AdapterView<?> list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (Host.texts(row).toString().contains(text)) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                Host.settle();
                return;
            }
        }
        throw new AssertionError(text + " not in the list");
    }

    /** Hands the finished child's result back to the screen that asked for it. */
    private static void back(Activity parent, Activity child) {
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
        Host.settle();
    }

    /** Taps each banner page until one opens the screen for the related id. */
    private static Activity tapBanner(Activity main, String screen, String id) throws Exception {
        ViewPager pager = main.findViewById(com.calnenix.android.advertiseview.R.id.view_advertise_viewPager);
        for (int turn = 0; turn < 3; turn++) {
            pager.setCurrentItem(pager.getCurrentItem() + 2, false);
            for (int i = 0; i < pager.getChildCount(); i++) {
                pager.getChildAt(i).performClick();
                Intent next = shadowOf(main).getNextStartedActivity();
                if (next != null && next.getComponent().getClassName().endsWith(screen) && id.equals(target(next))) {
                    return Host.start(next).get();
                }
            }
        }
        throw new AssertionError("no banner opens " + screen + " " + id);
    }

    private static String target(Intent next) {
        Product product = (Product) next.getSerializableExtra("EXTRA_KEY_PRODUCT");
        return product != null ? product.id : next.hasExtra("EXTRA_KEY_SHOP")
                ? next.getStringExtra("EXTRA_KEY_SHOP") : next.getStringExtra("WebViewUrl");
    }

    private static String addAddress(Activity activity, String name, double lat, double lng) {
        final String[] id = new String[1];
        APIManager.buildAPI(activity).addAddress(lng, lat, "男", name, "张先生", "13800001111", "深圳市", "1号",
                new Callback<RequestResult<Address>>() {
                    @Override
                    public void success(RequestResult<Address> result, Response response) {
                        id[0] = result.data.id;
                    }

                    @Override
                    public void failure(RetrofitError error) {
                    }
                });
        Host.settle();
        return id[0];
    }

    /** Drags the list down from its top (1) or up from its end (-1) and lets go. */
    private static void drag(View view, int direction) {
        long t = SystemClock.uptimeMillis();
        float from = view.getHeight() / 2f - direction * view.getHeight() / 4f, to = from + direction * view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, (from + to) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, to, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, to, 0));
        Host.settle();
    }

    private static View rowOf(AdapterView<?> list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (Host.texts(row).toString().contains(text)) {
                return row;
            }
        }
        throw new AssertionError(text + " not in the list");
    }

    private static String loaded(Activity web) {
        return shadowOf((WebView) ((ViewGroup) web.findViewById(R.id.flContentLayout)).getChildAt(0)).getLastLoadedUrl();
    }

    /** Sends the broadcast the push service sends for a push with these extras. */
    private static void push(String action, String extra, String title) {
        Intent intent = new Intent(action).addCategory(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra(JPushInterface.EXTRA_EXTRA, extra).putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, title);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        Host.settle();
    }

    @SuppressWarnings("unchecked")
    private static <T> T store(String field) throws Exception {
        Field store = server().getClass().getDeclaredField("store");
        store.setAccessible(true);
        Object data = store.get(server());
        Field f = data.getClass().getDeclaredField(field);
        f.setAccessible(true);
        return (T) f.get(data);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static String submitStoreOrder(Activity activity, String product, String address) {
        HashMap body = new HashMap();
        body.put("type", "store");
        body.put("goods", Collections.singletonList(Map.of("id", product, "count", 2)));
        body.put("addressId", address);
        body.put("beginTime", "2030-01-01 9:00:00");
        final String[] id = new String[1];
        APIManager.buildAPI(activity).submitOrder(body, new Callback<RequestResult<Order>>() {
            @Override
            public void success(RequestResult<Order> result, Response response) {
                id[0] = result.data.id;
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
        Host.settle();
        return id[0];
    }
}

