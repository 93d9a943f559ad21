/*
 * Drives the app under Robolectric as a user would, through the guide, the main tabs, the delivery
 * address, the home feed, the update check, push notifications, web pages and the photo viewer. It
 * also checks push routing, price and time formatting and the settings cache directly. The tests
 * lean on JobTest's helpers, which start the activity a screen asked for, deliver results and let
 * pending work settle between steps. Some tests edit the replacement server's store in place or
 * swap Picasso's singleton by reflection, and they undo this in finally blocks so that later tests
 * see the seed data. Banner checks go through tapBanner, which turns the advertise pager and
 * clicks pages until one starts the wanted screen.
 */
package com.ralvebex.androidlingshangmen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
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
import com.ralvebex.androidlingshangmen.manager.SettingsManager;
import com.ralvebex.androidlingshangmen.pojo.Category;
import com.ralvebex.androidlingshangmen.pojo.Order;
import com.ralvebex.androidlingshangmen.pojo.Product;
import com.ralvebex.androidlingshangmen.pojo.Profile;
import com.ralvebex.androidlingshangmen.pojo.User;
import com.ralvebex.androidlingshangmen.receiver.JPushAction;
import com.ralvebex.androidlingshangmen.util.FileUtil;
import com.ralvebex.androidlingshangmen.util.StringUtil;
import com.squareup.picasso.Picasso;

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
import java.util.List;
import java.util.Map;

import cn.jpush.android.api.JPushInterface;
import stubs.host.Host;
import uk.co.senab.photoview.PhotoView;

public class HomeJobsTest extends JobTest {
    /**
     * Location fix handed to the stub through the stub.location property: latitude, longitude,
     * then city, district, road and number parts, the same coordinates JobTest.address() uses by
     * default.
     */
    private static final String FIX = "22.5431,114.0579,深圳市,福田区,深南大道,6008号";
    /**
     * Home header title expected from the fix: the four place parts of FIX joined with no
     * separator.
     */
    private static final String LOCATED = "深圳市福田区深南大道6008号";

    @Before
    public void locate() {
        // Set before every test so each main screen starts from the same fix; JobTest's @After
        // clears the property again.
        System.setProperty("stub.location", FIX);
    }

    @Test
    public void firstLaunchShowsGuideThenSwipeOpensMainAndLaterStartsSkipIt() throws Exception {
        Activity guide = launch().get();
        ViewPager pager = guide.findViewById(R.id.activity_intro_mViewPager);
        // The guide has three pages, so reaching its end takes a jump to index 2.
        assertEquals(3, pager.getAdapter().getCount());
        // A left drag of 300 px from x=400 on page 0 only turns to page 1; the guide must stay
        // open.
        drag(pager, 400, 300, -300, 0);
        assertFalse("a swipe on the first page only turns it", guide.isFinishing());
        pager.setCurrentItem(2);
        Host.settle();
        assertEquals(R.drawable.ic_guide3, shadowOf(((ImageView) pager.getChildAt(pager.getChildCount() - 1)
                .findViewById(R.id.ivPager)).getDrawable()).getCreatedFromResId());
        // The same left drag on the last page has no page to turn to, so it finishes the guide and
        // starts the main screen.
        drag(pager, 400, 300, -300, 0);
        assertTrue(guide.isFinishing());
        Activity main = follow(guide).get();
        // getNextStartedActivity removes what it returns, and follow already took the main intent,
        // so null here means the swipe started it exactly once.
        assertNull("one main screen for the whole swipe", shadowOf(guide).getNextStartedActivity());
        assertTrue(screen(main), screen(main).contains("首页"));

        // The first-launch flag is set now, so the launcher finishes without inflating the pager
        // and goes straight to MainActivity.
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
        // The cart badge is hidden while the cart is empty.
        assertEquals(View.GONE, main.findViewById(R.id.tvShopCount).getVisibility());

        // Each tab changes the shared header: the cart shows a title and hides search, the order
        // tab retitles it and asks a signed-out user to log in, and the Mine tab hides it.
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
        // From the product page the cart button asks for MainActivity, which toMain redelivers to
        // the running main screen through newIntent.
        click(good, R.id.tvShopCart);
        toMain(ctl, good);
        // The badge is read after a pause and resume, as when the main screen comes back to the
        // front.
        ctl.pause().resume();
        Host.settle();
        // Two adds of the same product give a badge of 2, not two cart rows.
        assertEquals("2", text(main, R.id.tvShopCount));
        assertTrue(screen(main), screen(main).contains("红富士苹果 5斤装"));

        // The first back press only shows the toast; the second, sent right after, finishes the
        // screen.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再点一次退出应用", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    /** Also guards issue 9 #8 (the chosen address stays after a tab switch) and #3 (places are found). */
    @Test
    public void deliveryAddressFromSavedSearchedOrLocatedShowsInHomeHeader() throws Exception {
        ActivityController<MainActivity> ctl = main();
        MainActivity main = ctl.get();
        click(main, R.id.tvHomeTitle);
        Activity delivery = follow(main).get();
        // Signed out, the delivery screen shows its login layout instead of saved addresses.
        assertEquals(View.VISIBLE, delivery.findViewById(R.id.llLogin).getVisibility());
        signIn(ctl);
        // Both addresses are added through the REST API for the new account, so they appear the
        // next time the delivery screen opens.
        address("世界之窗", 22.540650, 113.979360);
        address("莲花山公园", 22.560710, 114.064350);

        click(main, R.id.tvHomeTitle);
        delivery = follow(main).get();
        assertTrue(screen(delivery), screen(delivery).contains("世界之窗"));
        tapRow(delivery, R.id.lvAddress, "莲花山公园");
        // The delivery screen was started for a result; result waits for it to finish and hands
        // its result to main.
        result(main, delivery);
        assertEquals("莲花山公园", text(main, R.id.tvHomeTitle));
        // Switching away and back must not reset the title to the located address.
        click(main, R.id.tvOrder);
        click(main, R.id.tvHome);
        assertEquals("莲花山公园", text(main, R.id.tvHomeTitle));

        click(main, R.id.tvHomeTitle);
        delivery = follow(main).get();
        EditText search = delivery.findViewById(R.id.edtSearch);
        // An empty keyword only toasts and starts no screen.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
        search.setText("华强北");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Activity places = follow(delivery).get();
        assertTrue(screen(places), screen(places).contains("华强北步行街"));
        tapRow(places, R.id.lvAddress, "华强北步行街");
        // Results chain back twice, places to delivery to main, so main's title shows the place's
        // district, road and name.
        result(delivery, places);
        result(main, delivery);
        assertEquals("福田区华强北路1002号华强北步行街", text(main, R.id.tvHomeTitle));

        click(main, R.id.tvHomeTitle);
        delivery = follow(main).get();
        // The position row picks the current fix, which brings the title back to LOCATED.
        click(delivery, R.id.llPosition);
        result(main, delivery);
        assertEquals(LOCATED, text(main, R.id.tvHomeTitle));
    }

    @Test
    public void homePageOpensBannersCategoriesShopsAndPagesRecommendedProducts() throws Exception {
        // The map is the server's live data, so additions change what the feed serves.
        Map<String, JsonObject> products = store("products");
        // Eleven copies of p104 without packages, ids hj1 to hj11 with prices 1 to 11, give the
        // feed enough rows for a second page.
        for (int i = 1; i <= 11; i++) {
            JsonObject p = products.get("p104").deepCopy();
            p.remove("packages");
            p.addProperty("id", "hj" + i);
            p.addProperty("title", "上门测试服务" + i);
            p.addProperty("price", i);
            products.put("hj" + i, p);
        }
        String secure = "https://127.0.0.1:1"; // an image host on the secure scheme, out of reach here
        products.get("hj1").addProperty("cover", secure + "/images/product/hj1.png");
        JsonObject fruit = HomeJobsTest.<Map<String, JsonObject>>store("categories").get("c1");
        fruit.addProperty("cover", secure + "/images/category/c1.png");
        // From here every Picasso load is recorded; picasso(null) in finally restores the default
        // instance.
        List<String> images = imagesAsked();
        try {
            MainActivity main = main().get();
            // The quick grid and the service grid each hold four tiles.
            assertEquals(4, ((AdapterView<?>) main.findViewById(R.id.gvQuick)).getCount());
            assertEquals(4, ((AdapterView<?>) main.findViewById(R.id.gvService)).getCount());
            String home = screen(main);
            // The hot-shop row shows two of the seeded shops but not the third.
            assertTrue(home, home.contains("洁净家政服务") && home.contains("安心家电维修") && !home.contains("暖心月嫂中心"));

            PullToRefreshListView pull = main.findViewById(R.id.lvHome);
            ListView list = pull.getRefreshableView();
            // The first page holds ten product rows; rowCount leaves out header and footer rows.
            assertEquals(10, rowCount(pull));
            // The next page fails with the server out of reach, and the following pull must fetch
            // that same page rather than skip it.
            offline(() -> pull(pull, true));
            pull(pull, true);
            assertEquals(15, rowCount(pull)); // the page that failed loads on the next pull
            // The last row of the second page is the copy with id hj1, whose cover uses the secure
            // address.
            assertEquals("上门测试服务1", ((Product) list.getItemAtPosition(list.getCount() - 1)).title);
            // covers on the secure scheme are loaded as given, not over plain HTTP
            list.setSelection(list.getCount() - 1);
            Host.settle();
            assertTrue(images.toString(), images.contains(secure + "/images/category/c1.png")
                    && images.contains(secure + "/images/product/hj1.png"));
            // Pulling down refreshes from the first page, so the count drops back to ten.
            pull(pull, false);
            assertEquals(10, rowCount(pull));
            // the reloaded banners start again on the first, and turn back from it to the last
            list.setSelection(0);
            Host.settle();
            ViewPager banners = main.findViewById(com.calnenix.android.advertiseview.R.id.view_advertise_viewPager);
            int first = banners.getCurrentItem();
            // A right drag of 300 px turns back one page, so the index drops by exactly one.
            drag(banners, 100, 50, 300, 0);
            assertEquals(first - 1, banners.getCurrentItem());

            // Tapping the section header row must start nothing.
            tap(pull, byText(main, "为您推荐"));
            assertNull("the header row is no product", shadowOf(main).getNextStartedActivity());
            tapRow(pull, "育儿嫂 月度服务");
            assertEquals("p107", target(shadowOf(main).getNextStartedActivity()));
            tapRow(main, R.id.horHot, "安心家电维修");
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
            // Undo the store edits so later tests see the seed data; the category cover goes back
            // to its relative path.
            for (int i = 1; i <= 11; i++) {
                products.remove("hj" + i);
            }
            fruit.addProperty("cover", "/images/category/c1.png");
            picasso(null);
        }
    }

    @Test
    public void updateCheckOffersNewerVersionWithChangeLogAndStaysQuietWhenCurrent() throws Exception {
        // Opening main runs the update check; by default the stub server reports version 1.1.
        main();
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(offer);
        assertTrue(String.valueOf(shadowOf(offer).getTitle()).contains("发现新版本 1.1"));
        assertTrue(String.valueOf(shadowOf(offer).getMessage()).contains("新增积分兑换余额"));
        // OK on the offer starts a view intent from the application for the 1.1 package on the
        // server.
        confirm();
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(download.getDataString(), download.getDataString().endsWith("/download/app-1.1.apk"));

        // With the server at 1.0 a new main screen shows no dialog, so the latest dialog is still
        // the earlier offer.
        System.setProperty("stub.server.version", "1.0");
        main();
        assertEquals(offer, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void pushOpensItsOrderOrShowsInTheScreenInFront() throws Exception {
        ActivityController<MainActivity> ctl = main();
        MainActivity main = ctl.get();
        signIn(ctl);
        // The order is made through REST for two of p2 at a new address, and its id goes into the
        // push payload.
        String order = storeOrder(address("世界之窗", 22.540650, 113.979360), "p2", 2).id;

        // An opened notification makes the receiver start MainActivity with the order extras,
        // which newIntent hands to the running main screen.
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"type\":\"order\",\"value\":\"" + order
                + "\",\"orderType\":\"store\"}", "订单已发货");
        ctl.newIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        Host.settle();
        // Main forwards one more MainActivity intent, which toMain redelivers; after the pause,
        // the next started screen is the order detail.
        toMain(ctl, main);
        ctl.pause();
        Activity detail = follow(main).get();
        assertTrue(screen(detail), screen(detail).contains("云南香蕉 3斤"));

        // A received message push while the detail screen is in front shows a dialog, and OK opens
        // the messages screen from it.
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"type\":\"message\"}", "新的优惠活动");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("新的优惠活动", String.valueOf(shadowOf(dialog).getMessage()));
        confirm();
        assertEquals(MessageActivity.class, follow(detail).get().getClass());
    }

    @Test
    public void webPageOpensForFollowUsAndBannerLinks() throws Exception {
        MainActivity main = main().get();
        click(main, R.id.tvMine);
        click(main, R.id.llFollow);
        Activity follow = follow(main).get();
        assertTrue(screen(follow), screen(follow).contains("关注我们"));
        // Follow-us loads the server's about page at the port it listens on.
        assertEquals("https://127.0.0.1:" + server().port() + "/pages/about.html", loaded(follow));

        click(main, R.id.tvHome);
        Activity banner = tapBanner(main, "WebViewActivity", "https://127.0.0.1:" + server().port() + "/pages/about.html");
        assertTrue(screen(banner), screen(banner).contains("广告详情"));
        assertTrue(loaded(banner).endsWith("/pages/about.html"));
    }

    @Test
    public void photoViewerPagesThroughShopAndReviewPhotos() throws Exception {
        // The list is the server's live comment data; the added review with three photos for p1 is
        // removed in finally.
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
            tapRow(main, R.id.horHot, "洁净家政服务");
            Activity shop = follow(main).get();
            click(shop, R.id.ivShop);
            Activity photo = follow(shop).get();
            // The shop has one photo, so the viewer's title reads 1/1.
            assertEquals("1/1", photo.getTitle().toString());
            // saving the photo shown leaves the shown one whole
            ImageView shown = find(photo.getWindow().getDecorView(), PhotoView.class).get(0);
            // Wait until the placeholder drawable has been replaced by the loaded photo before
            // saving.
            until(() -> shadowOf(shown.getDrawable()).getCreatedFromResId() != uk.co.senab.photoview.sample.R.drawable.img_default);
            shadowOf(photo).clickMenuItem(uk.co.senab.photoview.sample.R.id.menuSave);
            toast("保存成功");
            // The bitmap still shown must not be recycled by the save.
            assertFalse(((BitmapDrawable) shown.getDrawable()).getBitmap().isRecycled());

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
        // An order push with a value and an order type routes to main's Order tab and carries both
        // as extras.
        JPushAction order = JPushAction.fromJson("{\"type\":\"order\",\"value\":\"o9\",\"orderType\":\"service\"}");
        Intent intent = order.outApp(RuntimeEnvironment.getApplication());
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(MainActivity.TabPosition.Order, intent.getSerializableExtra("SP_KEY_SHOP_CART"));
        assertEquals("o9", intent.getStringExtra("EXTRA_KEY_VALUE"));
        assertEquals("service", intent.getStringExtra("EXTRA_KEY_TYPE"));
        assertEquals(MessageActivity.class.getName(), JPushAction.fromJson("{\"type\":\"message\"}")
                .outApp(RuntimeEnvironment.getApplication()).getComponent().getClassName());
        // An order push without a value, an empty action and text that is not JSON all give null.
        assertNull(JPushAction.fromJson("{\"type\":\"order\"}").outApp(RuntimeEnvironment.getApplication()));
        assertNull(new JPushAction().outApp(RuntimeEnvironment.getApplication()));
        assertNull(JPushAction.fromJson("not json"));
    }

    @Test
    public void pricesRoundHalfUpToTwoPlacesAndTimesFormatOrPassThrough() throws Exception {
        assertEquals("¥12.50", StringUtil.getPrice(12.5));
        // 2.675 and 0.125 are halves in decimal, but a double stores 2.675 slightly below the
        // half, so these pin rounding up as written.
        assertEquals("¥2.68", StringUtil.getPrice(2.675));
        assertEquals("¥0.13", StringUtil.getPrice(0.125));
        // The max price carries a leading tilde.
        assertEquals("~¥99.90", StringUtil.getMaxPrice(99.9f));
        assertEquals("1099.0", StringUtil.double2String(1099, 1));
        long millis = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2024-03-05 08:09:10").getTime();
        // The long form drops seconds.
        assertEquals("2024-03-05 08:09", StringUtil.processTime(millis));
        // A leading space in a millisecond string is tolerated; empty text stays empty and other
        // text passes through unchanged.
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
        // The saved user reads back through the settings cache until destroyLogin clears it.
        SettingsManager.saveLoginUser(profile);
        assertEquals("缓存用户", SettingsManager.getLoginUser().profile.name);
        SettingsManager.setSelectProduct(new ArrayList<>(Arrays.asList("p1", "p2")));
        assertEquals(Arrays.asList("p1", "p2"), SettingsManager.getSelectProduct());
        SettingsManager.destroyLogin();
        assertNull(SettingsManager.getLoginUser());
        // Writing null succeeds and reads back as null, the same as a file that was never written.
        assertTrue(FileUtil.writeSerializableForDefaultPath("hj.cache", null));
        assertNull(FileUtil.readSerializableFromDefaultPath("hj.cache"));
        assertNull(FileUtil.readSerializableFromDefaultPath("never-written.cache"));
    }

    // ---- helpers ----

    /** Taps each banner page until one opens the screen for the related id. */
    private static Activity tapBanner(Activity main, String screen, String id) throws Exception {
        ViewPager pager = main.findViewById(com.calnenix.android.advertiseview.R.id.view_advertise_viewPager);
        for (int turn = 0; turn < 3; turn++) {
            // Jumps two pages ahead without animation on each of three turns, so pages beyond the
            // ones laid out at first also get clicked.
            pager.setCurrentItem(pager.getCurrentItem() + 2, false);
            for (int i = 0; i < pager.getChildCount(); i++) {
                pager.getChildAt(i).performClick();
                // Taking the queued intent clears it, so a click that opens some other screen does
                // not hide the next one.
                Intent next = shadowOf(main).getNextStartedActivity();
                if (next != null && next.getComponent().getClassName().endsWith(screen) && id.equals(target(next))) {
                    return Host.start(next).get();
                }
            }
        }
        // After three turns with no match, the test fails naming the screen and id.
        throw new AssertionError("no banner opens " + screen + " " + id);
    }

    /** Records the address of each image the app asks Picasso to load from now on. */
    private static List<String> imagesAsked() throws Exception {
        List<String> asked = new ArrayList<>();
        // The transformer runs for every request Picasso makes, so the list fills as images are
        // asked for after this returns.
        picasso(new Picasso.Builder(RuntimeEnvironment.getApplication()).requestTransformer(request -> {
            asked.add(request.uri.toString());
            return request;
        }).build());
        return asked;
    }

    /** Sets the Picasso that Picasso.with hands out; null makes it build its default again. */
    private static void picasso(Picasso picasso) throws Exception {
        // Picasso.with hands out this static field, so setting it by reflection replaces the
        // instance every caller gets.
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, picasso);
    }

    private static String target(Intent next) {
        Product product = (Product) next.getSerializableExtra("EXTRA_KEY_PRODUCT");
        // A product id when the intent carries a product, else the shop id, else the web URL,
        // which is null when none of these is present.
        return product != null ? product.id : next.hasExtra("EXTRA_KEY_SHOP")
                ? next.getStringExtra("EXTRA_KEY_SHOP") : next.getStringExtra("WebViewUrl");
    }

    private static String loaded(Activity web) {
        // The page's WebView is the first child of the content frame; its shadow reports the last
        // URL it was asked to load.
        return shadowOf((WebView) ((ViewGroup) web.findViewById(R.id.flContentLayout)).getChildAt(0)).getLastLoadedUrl();
    }

    /** Sends the broadcast the push service sends for a push with these extras. */
    private static void push(String action, String extra, String title) {
        // Addressed to the app's own package as a category, with the payload JSON and the title as
        // the push service's extras.
        Intent intent = new Intent(action).addCategory(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra(JPushInterface.EXTRA_EXTRA, extra).putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, title);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // Settle so that the receiver's work has run before the caller checks what it started or
        // showed.
        Host.settle();
    }
}
