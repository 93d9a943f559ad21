/*
 * Drives the app under Robolectric from the main screen the way a user does, covering the cart,
 * checkout, addresses, coupons and payment against the test server and a location fixed through a
 * system property. Each test gets a fresh MainActivity controller from main() and usually signs in
 * first. Helpers tap views, follow the activities that were started and feed results back, so each
 * step acts on the screen the step before it opened. Seed data such as prices, coupon rules and
 * service hours comes from the server. One test edits that store and restores it in a finally
 * block.
 */
package com.ralvebex.androidlingshangmen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.google.gson.JsonObject;
import com.ralvebex.androidlingshangmen.activity.MainActivity;
import com.ralvebex.androidlingshangmen.activity.mine.AddressMapActivity;
import com.ralvebex.androidlingshangmen.activity.mine.CouponActivity;
import com.ralvebex.androidlingshangmen.component.AddressView;
import com.ralvebex.androidlingshangmen.component.BaseMapView;
import com.ralvebex.androidlingshangmen.component.GoodView;
import com.ralvebex.androidlingshangmen.dao.ShopCartDao;
import com.ralvebex.androidlingshangmen.manager.SettingsManager;
import com.ralvebex.androidlingshangmen.pojo.Coupon;
import com.ralvebex.androidlingshangmen.pojo.Product;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import stubs.host.Host;

/** Cart, checkout, addresses and payment (jobs 13-16), run from the main screen as a user does. */
public class CartJobsTest extends JobTest {
    /**
     * Kept so tests and helpers can move the main screen through lifecycle steps; main is the
     * activity it controls.
     */
    private ActivityController<MainActivity> mc;
    private MainActivity main;

    @Before
    public void locate() throws Exception {
        // Sets the location reported to the app, as latitude, longitude and address parts
        // separated by commas, before the main screen is built.
        System.setProperty(LocationClient.PROPERTY, "22.5494,114.0665,深圳市,福田区,福中三路,1号");
        mc = main();
        main = mc.get();
    }

    /**
     * Cart totals follow the counts and selections, the last unit asks before deleting, select-all
     * toggles, and checkout with nothing selected is refused.
     */
    @Test
    public void cartCountsSelectsTotalsAndDeletes() throws Exception {
        signIn(mc);
        cart("苹果", "苹果", "香蕉", "薯片");
        assertEquals("¥80.10", text(main, R.id.tvMoney)); // 2 × 29.90 + 12.80 + 7.50
        assertEquals("4", text(main, R.id.tvShopCount));
        // One more apple adds 29.90, so the total is 110.00 before the banana goes.
        click(row(main, "苹果").findViewById(R.id.ivIncrease));
        click(row(main, "香蕉").findViewById(R.id.ivReduce)); // its last one: asks first
        answer("确定删除该商品？");
        assertFalse(screen(main).contains("香蕉"));
        // 110.00 less the 12.80 banana row.
        assertEquals("¥97.20", text(main, R.id.tvMoney));
        // Deselecting the chips leaves 3 × 29.90 = 89.70, and the settle button counts 3.
        click(row(main, "薯片").findViewById(R.id.ivSelect));
        assertEquals("¥89.70", text(main, R.id.tvMoney));
        assertEquals("(3)", text(main, R.id.tvNum));
        // The first tap selects everything again; the second clears every selection.
        click(main, R.id.tvSelectAll);
        assertEquals("¥97.20", text(main, R.id.tvMoney));
        click(main, R.id.tvSelectAll);
        assertEquals("¥0.00", text(main, R.id.tvMoney));
        click(main, R.id.llSettlement);
        toast("请选择商品");
        // Swipe-deleting the chips leaves the 3 apples in the cart count.
        swipeDelete(main.findViewById(R.id.lvShopCart), row(main, "薯片"));
        assertFalse(screen(main).contains("薯片"));
        assertEquals("3", text(main, R.id.tvShopCount));
        // Everything is selected again so the settle screen lists the apples at 3 × 29.90.
        click(main, R.id.tvSelectAll);
        click(main, R.id.llSettlement);
        Activity settle = follow(main).get();
        assertTrue(screen(settle), screen(settle).contains("红富士苹果"));
        assertEquals("¥89.70", text(settle, R.id.tvMoney));
    }

    /**
     * Store checkout with a remark, a count changed on the goods list and an out-of-stock item
     * removed at submit; the order then waits for payment while the removed item stays in the
     * cart.
     */
    @Test
    public void storeCheckoutDropsUnavailableGoodsAndSubmits() throws Exception {
        signIn(mc);
        cart("啤酒", "五粮液", "香蕉");
        Activity settle = checkout("赵一");
        click(settle, R.id.llRemark);
        ActivityController<? extends Activity> remark = follow(settle);
        type(remark.get(), R.id.edtRemark, "放门口");
        click(remark.get(), R.id.headerRightText);
        result(settle, remark.get());
        click(settle, R.id.llMult);
        ActivityController<? extends Activity> goods = follow(settle);
        // Raises the banana to 2, as the total below shows.
        click(row(goods.get(), "香蕉").findViewById(R.id.ivIncrease));
        goods.get().finish();
        result(settle, goods.get());
        assertEquals("¥1183.60", text(settle, R.id.tvMoney)); // 59 + 1099 + 2 × 12.80
        click(settle, R.id.tvSubmit); // 五粮液 is out of stock
        View unable = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(String.join(",", Host.texts(unable)).contains("五粮液"));
        // Removing the unavailable item takes 1099 off: 1183.60 − 1099 = 84.60.
        click(byText(unable, "移除失效商品"));
        assertEquals("¥84.60", text(settle, R.id.tvMoney)); // under ¥99: the ¥10 coupon is dropped
        click(settle, R.id.tvSubmit);
        toast("下单成功，等待支付");
        Activity pay = follow(settle).get();
        // The pay screen prints the total without trailing zeros.
        assertEquals("¥84.6", text(pay, R.id.tvTotal));
        // The order list shows the new unpaid order at its two-decimal total.
        click(main, R.id.tvOrder);
        assertTrue(screen(main), screen(main).contains("等待付款") && screen(main).contains("¥84.60"));
        click(main, R.id.tvShopCart);
        // Only the ordered goods leave the cart; the removed out-of-stock item is still there.
        String cart = screen(main);
        assertTrue(cart, cart.contains("五粮液") && !cart.contains("香蕉") && !cart.contains("啤酒"));
    }

    /**
     * Pays one order by balance after WeChat and Alipay attempts fail; the SMS code check rejects
     * a wrong code and accepts the one the server sent.
     */
    @Test
    public void payByWalletWithSmsCodeWhileWechatAndAlipayStayUnpaid() throws Exception {
        logIn(mc, ZHANG, "123456"); // the seed account with a balance
        cart("薯片");
        // The last four digits of a new mobile make the contact name unique for each run, so the
        // address row can be found by name.
        Activity settle = checkout("周四" + newMobile().substring(7));
        click(settle, R.id.tvSubmit);
        Activity pay = follow(settle).get();
        assertEquals("¥13.5", text(pay, R.id.tvTotal)); // 7.50 and 6.00 delivery under ¥49
        click(pay, R.id.llWechat);
        click(pay, R.id.tvPay);
        // The WeChat pay entry screen is started from the queued intent and finishes at once after
        // reporting failure.
        Activity wechat = Host.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).get();
        assertTrue(wechat.isFinishing());
        toast("支付失败");
        // Clears toasts so the next check sees the Alipay failure and not the WeChat one.
        ShadowToast.reset();
        click(pay, R.id.llAlipay);
        click(pay, R.id.tvPay);
        toast("支付失败");
        // A failed payment keeps the pay screen open for another method.
        assertFalse(pay.isFinishing());
        click(pay, R.id.llScore);
        click(pay, R.id.tvPay);
        Activity validate = follow(pay).get();
        until(() -> !validate.findViewById(R.id.tvSend).isEnabled()); // the code is sent on opening
        assertTrue(text(validate, R.id.tvTitle).contains("138****0000"));
        // Picks a code that differs from the one just sent.
        type(validate, R.id.edtValidate, "000000".equals(server().lastSmsCode(ZHANG)) ? "111111" : "000000");
        click(validate, R.id.tvPay);
        alert("验证码错误");
        type(validate, R.id.edtValidate, server().lastSmsCode(ZHANG));
        click(validate, R.id.tvPay);
        toast("下单成功,等待接单");
        // Back on the main screen, which opens the paid order's detail.
        toMain(mc, validate);
        Activity detail = follow(main).get();
        assertTrue(screen(detail), screen(detail).contains("等待商家接单"));
    }

    /**
     * Service goods: a package sets the count, the count cannot drop below it, a shop with no
     * service days offers none, and a time slot must be picked.
     */
    @Test
    public void serviceCheckoutShowsPackageCountAndTotal() throws Exception {
        signIn(mc);
        Activity results = searchResults(main, "擦玻璃");
        Activity detail = openProduct(results, R.id.lvGoods, "擦玻璃");
        click(detail, R.id.tvAddShop);
        // The add button opens a package popup; its submit goes straight to the settle screen.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        click(popup.findViewById(R.id.tvSubmit));
        Activity settle = follow(detail).get();
        GoodView good = settle.findViewById(R.id.llGoodView);
        assertEquals("4", text(settle, R.id.tvNum)); // package k5: 4 panes at ¥15
        assertEquals("¥60.00", text(settle, R.id.tvMoney));
        click(good.findViewById(R.id.ivReduce)); // not below the package's count
        assertEquals("4", text(settle, R.id.tvNum));
        // One more pane adds 15: 5 × 15 = 75.
        click(good.findViewById(R.id.ivIncrease));
        assertEquals("¥75.00", text(settle, R.id.tvMoney));
        // Edits the server's seed store in place; the finally block restores days so later steps
        // and tests see the shop's hours.
        JsonObject hours = JobTest.<JsonObject>store("seed").getAsJsonObject("serviceTimes");
        int days = hours.get("days").getAsInt();
        hours.addProperty("days", 0); // a shop with no service days open
        try {
            click(settle, R.id.llTime);
            Activity none = follow(settle).get();
            assertEquals(0, ((AdapterView<?>) none.findViewById(R.id.lvDay)).getAdapter().getCount());
            none.finish();
        } finally {
            hours.addProperty("days", days);
        }
        click(settle, R.id.llTime);
        ActivityController<? extends Activity> time = follow(settle);
        // Choosing tomorrow without a slot is refused.
        tapRow(time.get(), R.id.lvDay, 1);
        click(time.get(), R.id.tvSubmit);
        toast("请选择上门服务时间");
        AdapterView<?> slots = time.get().findViewById(R.id.gvTime);
        View free = slots.getChildAt(0);
        // Scanning from the last child down leaves free at the first slot not marked 已约满; if all
        // are full it stays at child 0.
        for (int i = slots.getChildCount() - 1; i >= 0; i--) { // a slot tomorrow not yet booked up
            free = Host.texts(slots.getChildAt(i)).contains("已约满") ? free : slots.getChildAt(i);
        }
        tap(slots, free);
        click(time.get(), R.id.tvSubmit);
        result(settle, time.get());
        // The slot label begins with its start time as HH:mm, which the settle screen shows with
        // seconds added.
        String start = Host.texts(free).get(0).substring(0, 5);
        assertTrue(text(settle, R.id.tvServiceTime).endsWith(" " + start + ":00"));
        click(settle, R.id.llTime); // opens on today again, so tomorrow's slot is not kept
        Activity again = follow(settle).get();
        // Submitting with no slot leaves the picker open.
        click(again, R.id.tvSubmit);
        assertFalse(again.isFinishing());
    }

    /**
     * Address book: the empty-name check, a map screen closed before locating stops its client,
     * two new addresses, an edit that picks the place again, and a swipe delete that still holds
     * after reloading.
     */
    @Test
    public void addressesAddEditWithMapAndDelete() throws Exception {
        signIn(mc);
        click(main, R.id.tvMine);
        click(main, R.id.llAddress);
        ActivityController<? extends Activity> lc = follow(main);
        Activity list = lc.get();
        click(list, R.id.headerRightText);
        Activity edit = follow(list).get();
        click(edit, R.id.headerRightText);
        alert("姓名不能为空");
        // the map closed before its first fix stops locating
        click(edit, R.id.llAddress);
        // Runs the map screen through its whole lifecycle at once, before any location fix can
        // arrive.
        Activity map = Robolectric.buildActivity(AddressMapActivity.class, shadowOf(edit).getNextStartedActivity())
                .create().start().resume().pause().stop().destroy().get();
        // Lets pending posted work run before the client is checked.
        Host.settle();
        assertFalse(locating(map));
        edit.finish();
        newAddress(lc, "钱二", "莲花山");
        newAddress(lc, "孙三", "欢乐谷");
        assertTrue(screen(list).contains("钱二") && screen(list).contains("孙三"));
        click(addressRow(list, "钱二").findViewById(R.id.ivEdit));
        ActivityController<? extends Activity> ec = follow(list);
        type(ec.get(), R.id.edtName, "钱二二");
        pickOnMap(ec, "世界之窗", false); // done without tapping a row: the top hit, not the old place renamed
        assertEquals("南山区深南大道9037号世界之窗", text(ec.get(), R.id.tvDelivery));
        click(ec.get(), R.id.headerRightText);
        toast("修改地址成功");
        // Pause and resume make the list load again, so the edit is read back rather than only
        // shown.
        lc.pause().resume();
        Host.settle();
        assertTrue(screen(list).contains("钱二二") && screen(list).contains("世界之窗"));
        swipeDelete(list.findViewById(R.id.lvAllowPlace), addressRow(list, "孙三"));
        toast("删除地址成功");
        assertFalse(screen(list).contains("孙三"));
        // A second reload shows the deletion holds beyond the current view.
        lc.pause().resume();
        Host.settle();
        assertFalse(screen(list).contains("孙三"));
        assertTrue(screen(list).contains("钱二二"));
    }

    /**
     * The cart DAO used directly: counts and totals come only from rows with a quantity, and
     * selected totals ignore ids that have no row.
     */
    @Test
    public void cartDaoCountsRealRowsAndOnlySelectedOnes() {
        ShopCartDao dao = ShopCartDao.getInstance(main);
        Product a = product("pa", "store", 2.5), b = product("pb", "store", 10);
        dao.increaseItem(a);
        dao.increaseItem(a);
        dao.increaseItem(b);
        dao.toShopCartProduct(product("pc", "store", 99)); // a looked-up product gets a row of 0
        // pc's row of 0 is not listed: 2 rows, 3 items, and 2 × 2.5 + 10 = 15.
        assertEquals(2, dao.allItems().size());
        assertEquals(3, dao.totalCount());
        assertEquals(15.0, dao.totalPrice(), 1e-9);
        SettingsManager.setSelectProduct(new ArrayList<>(Arrays.asList("pb", "pc", "gone")));
        // Of the selected ids only pb has a row: 1 item, 10.0.
        assertEquals(1, dao.getSelectTotalCount());
        assertEquals(10.0, dao.getSelectTotalPrice(), 1e-9);
        dao.decreaseItem(b); // the last one: the row and its selection go
        assertEquals(null, dao.findProductById("pb"));
        assertEquals(Arrays.asList("pc", "gone"), SettingsManager.getSelectProduct());
        // pa goes from 2 to 1.
        dao.decreaseItem(a);
        assertEquals(1, dao.findProductById("pa").count);
        // removeItem drops the row whatever its count.
        dao.removeItem("pa");
        assertEquals(0, dao.totalCount());
        dao.increaseItem(a); // added again after removal: starts over at 1
        assertEquals(1, dao.totalCount());
    }

    /**
     * A coupon can be selected only once the total reaches its threshold, and confirming without a
     * pick is refused.
     */
    @Test
    public void couponSelectableOnlyWhenTheTotalReachesItsCondition() throws Exception {
        signIn(mc); // new accounts get store coupons of ¥5 from ¥49 and ¥10 from ¥99
        for (double total : new double[]{0, 48.99, 49, 99}) {
            // The flag extra is false only for the 0 total.
            Activity coupons = Host.start(new Intent(main, CouponActivity.class).putExtra("EXTRA_KEY_INT", total > 0)
                    .putExtra("total", total)).get();
            ListView list = coupons.findViewById(R.id.lvCoupon);
            String selectable = "";
            View five = null;
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                boolean shown = row.findViewById(R.id.ivCouponSelect).getVisibility() == View.VISIBLE;
                // A row is clickable exactly when its select mark shows.
                assertEquals(shown, row.isClickable());
                selectable += shown ? text(row, R.id.tvCouponDiscount) : "";
                five = text(row, R.id.tvCouponDiscount).equals("¥5.00") ? row : five;
            }
            // Under 49 none can be picked; from 49 below 99 only ¥5; from 99 both, with ¥10 listed
            // first.
            assertEquals("total " + total, total < 49 ? "" : total < 99 ? "¥5.00" : "¥10.00¥5.00", selectable);
            // At exactly 49 the screen refuses to confirm with nothing picked, then returns the ¥5
            // coupon once it is picked.
            if (total == 49) {
                click(coupons, R.id.headerRightText);
                toast("请选择使用的优惠券");
                click(five);
                click(coupons, R.id.headerRightText);
                assertEquals(5.0, ((Coupon) shadowOf(coupons).getResultIntent().getSerializableExtra("EXTRA_KEY_COUPON")).discount, 0);
            }
        }
    }

    // ---- helpers: the user's taps ----

    static GoodView row(Activity activity, String title) {
        // The first GoodView whose title contains the text; the match is partial, so 苹果 finds
        // 红富士苹果.
        for (GoodView view : find(activity.getWindow().getDecorView(), GoodView.class)) {
            if (((TextView) view.findViewById(R.id.tvTitle)).getText().toString().contains(title)) {
                return view;
            }
        }
        throw new AssertionError("no " + title + " in " + screen(activity));
    }

    static AddressView addressRow(Activity activity, String name) {
        for (AddressView view : find(activity.getWindow().getDecorView(), AddressView.class)) {
            // Matches a whole text of the row, not part of one.
            if (Host.texts(view).contains(name)) {
                return view;
            }
        }
        throw new AssertionError("no " + name + " in " + screen(activity));
    }

    /** Drags the row left until its menu shows, then taps the menu's 删除 (and confirms if asked). */
    static void swipeDelete(ListView list, View content) {
        // content is the layer that slides; its parent is the list row that holds the menu.
        View row = (View) content.getParent();
        // Starts at 80% of the list's width on the row's middle and drags 300 px to the left.
        drag(list, list.getWidth() * 0.8f, row.getTop() + row.getHeight() / 2f, -300, 0);
        assertTrue("row not opened", content.getTranslationX() < 0);
        // The latest alert is compared before and after the tap, so a confirm is answered only
        // when the tap opened one.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        click(byText(row, "删除"));
        if (ShadowAlertDialog.getLatestAlertDialog() != before) {
            confirm();
        }
    }

    /** From the cart tab to a checkout with a new address picked and a delivery hour chosen. */
    Activity checkout(String name) throws Exception {
        click(main, R.id.llSettlement);
        Activity settle = follow(main).get();
        click(settle, R.id.llPlace);
        ActivityController<? extends Activity> pick = follow(settle);
        newAddress(pick, name, "莲花山");
        tapRow(pick.get(), R.id.lvAllowPlace, name);
        result(settle, pick.get());
        assertTrue(screen(settle), screen(settle).contains(name));
        // Submitting before a time is chosen must be refused first; the time dialog's 确定 then
        // accepts its preset choice.
        click(settle, R.id.tvSubmit);
        toast("请选择时间");
        click(settle, R.id.llTime);
        click(byText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));
        return settle;
    }

    /** Adds one of each found product per word to the cart, then opens the cart tab from the results. */
    void cart(String... words) throws Exception {
        // Needs at least one word, or results is still null when the cart button is tapped.
        Activity results = null;
        for (String word : words) {
            results = searchResults(main, word);
            // Adds the first row whose title contains the word.
            click(row(results, word).findViewById(R.id.tvAddShop));
        }
        click(results, R.id.relShopCart);
        // Returns to the main screen, which opens on the cart tab.
        toMain(mc, results);
    }

    /** On an address list: 新增地址, the form, a place picked on the map, 保存; the list reloads. */
    static void newAddress(ActivityController<? extends Activity> list, String name, String place) throws Exception {
        click(list.get(), R.id.headerRightText);
        ActivityController<? extends Activity> edit = follow(list.get());
        type(edit.get(), R.id.edtName, name);
        // Every address gets the same valid phone, so only name and place tell them apart.
        type(edit.get(), R.id.edtPhone, "13512345678");
        type(edit.get(), R.id.edtDetail, "1栋101");
        pickOnMap(edit, place, true);
        click(edit.get(), R.id.headerRightText);
        toast("新增地址成功");
        // Pause and resume reload the list so the new row can be found.
        list.pause().resume();
        Host.settle();
    }

    /** Whether the map screen's location client still asks for fixes. */
    private static boolean locating(Activity map) throws Exception {
        // Reads the map view's private mLocClient field by reflection.
        Field client = BaseMapView.class.getDeclaredField("mLocClient");
        client.setAccessible(true);
        return ((LocationClient) client.get(find(map.getWindow().getDecorView(), BaseMapView.class).get(0))).isStarted();
    }

    static void pickOnMap(ActivityController<? extends Activity> form, String place, boolean tapRow) throws Exception {
        click(form.get(), R.id.llAddress);
        ActivityController<? extends Activity> map = follow(form.get());
        type(map.get(), R.id.etSearchAddress, place);
        click(map.get(), R.id.tvSearch);
        // When tapRow is false, confirming leaves the search's top result as the place.
        if (tapRow) {
            tapRow(map.get(), R.id.lvListView, 0);
        }
        click(map.get(), R.id.headerRightText);
        result(form.get(), map.get());
    }
}
