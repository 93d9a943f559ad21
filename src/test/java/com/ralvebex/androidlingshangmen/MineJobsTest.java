/*
 * Exercises the Mine tab: points and exchange, coupons at checkout, message read marks, favourites
 * tabs, merchant applications and settings. Each test starts from the main activity, signed in
 * through mainSignedIn or logIn. It taps through screens, with follow picking up each started
 * screen and back or toMain returning to the main one. The checks are on texts, toasts, dialogs
 * and list row counts. Some tests first set up server state through api() calls that are awaited
 * before the UI is touched, and offline runs make a request fail so that the following pull shows
 * whether that page is retried. The private helpers at the end build a checkout, read a favourites
 * page, edit one merchant field, and submit then reopen an application.
 */
package com.ralvebex.androidlingshangmen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import com.ralvebex.androidlingshangmen.activity.MainActivity;
import com.ralvebex.androidlingshangmen.api.RequestResult;
import com.ralvebex.androidlingshangmen.manager.LoginManager;
import com.ralvebex.androidlingshangmen.pojo.BaseModel;
import com.ralvebex.androidlingshangmen.pojo.NewList;
import com.ralvebex.androidlingshangmen.pojo.Order;
import com.ralvebex.androidlingshangmen.pojo.Product;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.host.Host;

/** Jobs 22-27: points, coupons, messages, favourites, merchant application, settings. */
public class MineJobsTest extends JobTest {
    /** The merchant form's text rows and what a user types into each. */
    private static final Object[][] FIELDS = {{R.id.llName, "王五保洁"}, {R.id.llCompany, "深圳王五保洁有限公司"},
            {R.id.llServiceNum, "0755-1234567"}, {R.id.llMaster, "王五"}, {R.id.llCall, "13711112222"},
            {R.id.llEmail, "w5@example.com"}, {R.id.llQQ, "12345"}, {R.id.llWeChat, "wangwu"}, {R.id.llBank, "工商银行"},
            {R.id.llPerson, "王五"}, {R.id.llAccount, "6222000011112222"}, {R.id.llAbout, "专业保洁"}};

    // ---- 22 points and level, exchanging points for balance ----

    @Test
    public void pointsLevelAndExchange() throws Exception {
        ActivityController<MainActivity> main = main();
        logIn(main, ZHANG, "123456");
        // The starting points and balance are kept so the end of the test can check the exchanges
        // against them.
        int points = Integer.parseInt(text(main.get(), R.id.tvPoint));
        double balance = Double.parseDouble(text(main.get(), R.id.tvMoney));
        String level = text(main.get(), R.id.tvGrade);
        click(main.get(), R.id.llGrade);
        ActivityController<? extends Activity> grade = follow(main.get());
        assertEquals("张三", text(grade.get(), R.id.tvName));
        assertEquals(level, text(grade.get(), R.id.tvLevel));
        assertEquals(String.valueOf(points), text(grade.get(), R.id.tvIntegral));

        for (int row : new int[]{1, 0}) { // 500 points for 5 yuan, then 100 for 1
            click(grade.get(), R.id.llGrade);
            Activity exchange = follow(grade.get()).get();
            // The exchange screen states the rate, 100 points to 1 yuan, which the expected
            // deductions below rely on.
            assertTrue(screen(exchange), screen(exchange).contains("100积分等于1元"));
            tapRow(exchange, R.id.lvExchange, row);
            click(exchange, R.id.tvExchange);
            // Two dialogs follow each exchange: a confirmation, then a success alert whose
            // dismissal finishes the exchange screen.
            confirm();
            alert(row == 1 ? "已成功兑换500积分" : "已成功兑换100积分");
            confirm();
            assertTrue(exchange.isFinishing());
            // Pausing and resuming the grade screen makes it show the new records; Host.settle
            // lets the pending work run before the checks.
            grade.pause().resume();
            Host.settle();
        }
        // (?s) lets .* cross line breaks, so the pattern needs the record heading followed by at
        // least two 积分兑换余额 rows, one per exchange.
        assertTrue(screen(grade.get()), screen(grade.get()).matches("(?s).*积分记录\n积分兑换余额\n.*\n积分兑换余额\n.*"));

        main.pause().resume();
        Host.settle();
        // 500 + 100 points were spent, so points drop by 600 and the balance rises by 5 + 1 = 6
        // yuan; the balance is compared within 0.001 because it is parsed as a double.
        assertEquals(String.valueOf(points - 600), text(main.get(), R.id.tvPoint));
        assertEquals(balance + 6, Double.parseDouble(text(main.get(), R.id.tvMoney)), 0.001);
    }

    @Test
    public void exchangeNeedsAChoiceAndEnoughPoints() throws Exception {
        ActivityController<MainActivity> main = mainSignedIn();
        click(main.get(), R.id.tvMine);
        // A fresh account starts at Lv1 with no points, 500 short of Lv2.
        assertEquals("Lv1", text(main.get(), R.id.tvGrade));
        click(main.get(), R.id.llGrade);
        Activity grade = follow(main.get()).get();
        assertEquals("距升级至Lv2还需500积分", text(grade, R.id.tvLevelDesc));
        click(grade, R.id.llGrade);
        Activity exchange = follow(grade).get();

        // Exchanging before any row is chosen still asks for confirmation, then refuses with a
        // toast.
        click(exchange, R.id.tvExchange);
        confirm();
        assertEquals("请选择兑换积分类型", ShadowToast.getTextOfLatestToast());
        tapRow(exchange, R.id.lvExchange, 0);
        click(exchange, R.id.tvExchange);
        confirm();
        // Row 0 costs 100 points, more than the 0 this account has, so the screen stays open and
        // nothing changes.
        alert("积分不足");
        assertFalse(exchange.isFinishing());
        main.pause().resume();
        Host.settle();
        assertEquals("0", text(main.get(), R.id.tvPoint));
        assertEquals("0.00", text(main.get(), R.id.tvMoney));
    }

    // ---- 23 coupons: the list, and choosing one at checkout ----

    @Test
    public void couponsListAndChooseAtCheckout() throws Exception {
        ActivityController<MainActivity> main = mainSignedIn();
        click(main.get(), R.id.tvMine);
        // The badge count on the Mine tab matches the four rows of the coupon list.
        assertEquals("4", text(main.get(), R.id.tvCount));
        click(main.get(), R.id.llCoupon);
        Activity coupons = follow(main.get()).get();
        ListView list = coupons.findViewById(R.id.lvCoupon);
        assertEquals(4, list.getCount());
        // The list opened from Mine only shows coupons; it has no use button, unlike the chooser
        // at checkout.
        assertFalse(screen(coupons).contains("确定使用"));
        assertTrue(screen(coupons), screen(coupons).contains("¥20.00\n满100.00元可用\n服务券  洁净家政服务"));

        ActivityController<? extends Activity> checkout = checkout(main, 3);
        // With 3 apples in the cart, checkout starts with the 5 yuan coupon already applied.
        assertEquals("5.0元优惠券", text(checkout.get(), R.id.tvCoupon));
        // Raising the quantity to 4 gives 4 × 29.90 = 119.60 before the discount.
        click(checkout.get(), R.id.ivIncrease);
        assertEquals("¥114.60", text(checkout.get(), R.id.tvOrderMoney)); // 4 × 29.90 less ¥5
        click(checkout.get(), R.id.llCoupon);
        Activity choose = follow(checkout.get()).get();
        // The checkout chooser lists 2 coupons, not the 4 the account holds.
        assertEquals(2, ((ListView) choose.findViewById(R.id.lvCoupon)).getCount());
        tapRow(choose, R.id.lvCoupon, 0);
        click(choose, R.id.headerRightText);
        back(checkout, choose);
        // The 10 yuan coupon replaces the 5 yuan one: 119.60 - 10.00 = 109.60.
        assertEquals("10.0元优惠券", text(checkout.get(), R.id.tvCoupon));
        assertEquals("-¥10.00", text(checkout.get(), R.id.tvDiscount));
        assertEquals("¥109.60", text(checkout.get(), R.id.tvOrderMoney)); // only the chosen coupon comes off
    }

    @Test
    public void couponBelowItsConditionCannotBeChosen() throws Exception {
        ActivityController<MainActivity> main = mainSignedIn();
        ActivityController<? extends Activity> checkout = checkout(main, 1);
        // One apple (29.90) leaves checkout with no coupon applied and a toast on opening.
        assertEquals("暂无优惠劵可用", ShadowToast.getTextOfLatestToast());
        click(checkout.get(), R.id.llCoupon);
        Activity choose = follow(checkout.get()).get();
        assertEquals(2, ((ListView) choose.findViewById(R.id.lvCoupon)).getCount());
        // Row 1 does not become a choice, so confirming asks the user to pick a coupon and the
        // chooser stays open.
        tapRow(choose, R.id.lvCoupon, 1);
        click(choose, R.id.headerRightText);
        assertEquals("请选择使用的优惠券", ShadowToast.getTextOfLatestToast());
        assertFalse(choose.isFinishing());
    }

    // ---- 24 messages with read marks ----

    @Test
    public void messagesWithReadMarks() throws Exception {
        ActivityController<MainActivity> main = mainSignedIn();
        click(main.get(), R.id.tvMine);
        click(main.get(), R.id.ivMessage);
        Activity messages = follow(main.get()).get();
        // An unread message shows a ● line just above its title.
        assertTrue(screen(messages), screen(messages).contains("●\n端午节配送安排"));
        tapRow(messages, R.id.lvMessage, 1);
        Activity detail = follow(messages).get();
        assertEquals("端午节配送安排", text(detail, R.id.tvTitle));
        assertTrue(text(detail, R.id.tvContent).startsWith("节日期间配送时间为09:00-20:00"));
        // Opening a message clears its mark on the list behind it; the other messages keep theirs.
        assertFalse(screen(messages).contains("●\n端午节配送安排"));
        assertTrue(screen(messages).contains("●\n平台公告"));

        // Reopening the list from the main screen shows that the read mark was kept, while 注册成功 is
        // still unread.
        click(main.get(), R.id.ivMessage);
        String again = screen(follow(main.get()).get());
        assertFalse(again.contains("●\n端午节配送安排"));
        assertTrue(again.contains("●\n注册成功"));
    }

    @Test
    public void readMarksBelongToTheUserWhoRead() throws Exception {
        ActivityController<MainActivity> main = mainSignedIn();
        click(main.get(), R.id.tvMine);
        click(main.get(), R.id.ivMessage);
        Activity messages = follow(main.get()).get();
        // Row 2 is 平台公告; reading it clears its mark for this user.
        tapRow(messages, R.id.lvMessage, 2);
        assertFalse(screen(messages).contains("●\n平台公告"));

        // A different account signs in and still sees 平台公告 as unread.
        signIn(main);
        click(main.get(), R.id.ivMessage);
        assertTrue(screen(follow(main.get()).get()).contains("●\n平台公告"));
    }

    /** Pages of messages and of points records load once each: a failed pull-up is not skipped, a return loads page 1 afresh. */
    @Test
    public void messagesAndPointsRecordsPageOnce() throws Exception {
        ActivityController<MainActivity> main = main();
        logIn(main, ZHANG, "123456");
        String address = address();
        // Eleven completed orders give more than one page of 10 messages and of points records.
        for (int i = 0; i < 11; i++) {
            // each order paid and completed leaves a message and a points record
            Order order = storeOrder(address, "p4", 1);
            pay(order);
            JobTest.<RequestResult<BaseModel>>await(cb -> api().confirmOrder(order.id, cb));
        }
        click(main.get(), R.id.ivMessage);
        PullToRefreshBase<ListView> messages = follow(main.get()).get().findViewById(R.id.lvMessage);
        // The second page's size is asked of the server directly, so the expected row count does
        // not depend on what the account held before.
        int second = JobTest.<RequestResult<NewList>>await(cb -> api().listMessage(2, cb)).data.list.size();
        // The first pull-up fails while offline; the next one must load page 2 again rather than
        // skip to page 3, giving 10 + second rows.
        offline(() -> pull(messages, true));
        pull(messages, true);
        assertEquals(10 + second, rowCount(messages));

        click(main.get(), R.id.llGrade);
        ActivityController<? extends Activity> grade = follow(main.get());
        PullToRefreshBase<ListView> records = grade.get().findViewById(R.id.lvRecord);
        pull(records, true);
        // A pull-up on the points records brings the count past the first page of 10.
        assertTrue(rowCount(records) > 10);
        grade.pause().resume(); // back from the exchange screen
        Host.settle();
        // On resume the records list reloads page 1 afresh instead of keeping the extra rows.
        assertEquals(10, rowCount(records));
    }

    // ---- 25 favourites: all, goods and services ----

    @Test
    public void favouritesInTheirTabs() throws Exception {
        ActivityController<MainActivity> main = mainSignedIn();
        // Nine favourites set through the API, plus the two added through the UI below, make 11,
        // one more than a page of 10.
        for (String id : new String[]{"p2", "p3", "p4", "p5", "p6", "p7", "p8", "p102", "p103"})
            JobTest.<RequestResult<Product>>await(cb -> api().collectionProduct(id, cb));
        click(main.get(), R.id.tvHome);
        click(openProduct(searchResults(main.get(), "苹果"), R.id.lvGoods, "红富士苹果 5斤装"), R.id.tvCollect);
        click(openProduct(main.get(), R.id.lvHome, "日常保洁 家庭清洁"), R.id.tvCollect);
        click(main.get(), R.id.tvMine);
        click(main.get(), R.id.llCollect);
        Activity collect = follow(main.get()).get();
        ViewPager pager = collect.findViewById(R.id.fixedViewPager);

        // Tab 0 shows the goods and the service favourites together.
        assertTrue(page(collect, 0).contains("红富士苹果 5斤装") && page(collect, 0).contains("日常保洁 家庭清洁"));
        View all = collect.findViewById(R.id.lvCollect);
        assertEquals(10, rowCount(all));
        offline(() -> pull(all, true));
        pull(all, true);
        assertEquals(11, rowCount(all)); // the page that failed loads on the next pull
        // The goods tab moves the pager to item 1 and marks itself selected; that page shows goods
        // only.
        click(collect, R.id.tvGood);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(collect.findViewById(R.id.tvGood).isSelected());
        assertTrue(page(collect, 1).contains("红富士苹果 5斤装"));
        assertFalse(page(collect, 1).contains("日常保洁"));
        // The services tab moves to item 2, which shows the service and no goods.
        click(collect, R.id.tvService);
        assertEquals(2, pager.getCurrentItem());
        assertTrue(page(collect, 2).contains("日常保洁 家庭清洁"));
        assertFalse(page(collect, 2).contains("红富士苹果"));
    }

    // ---- 26 merchant application ----

    @Test
    public void merchantApplicationSubmitted() throws Exception {
        // Set before the screens start; the address picked later in the map is expected in 福田区,
        // one of the names this value holds.
        System.setProperty("stub.location", "22.5431,114.0579,深圳市,福田区,深南大道,6008号");
        ActivityController<MainActivity> main = mainSignedIn();
        click(main.get(), R.id.tvMine);
        click(main.get(), R.id.llEnter);
        // The join choice is made in a dialog; tvServiceJoin opens the service-merchant form.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tvServiceJoin));
        ActivityController<? extends Activity> join = follow(main.get());
        click(join.get(), R.id.tvSubmit);
        // An empty form is refused first over the missing cover image.
        assertEquals("请上传封面图", ShadowToast.getTextOfLatestToast());

        addPhoto(join.get(), R.id.horCover);
        addPhoto(join.get(), R.id.horLicense);
        addPhoto(join.get(), R.id.horLegal);
        // Each row is filled through its own edit screen, using the values in FIELDS.
        for (Object[] field : FIELDS) edit(join, (Integer) field[0], (String) field[1]);
        edit(join, R.id.llOver, "深圳市");

        click(join.get(), R.id.llShopType);
        ActivityController<? extends Activity> types = follow(join.get());
        // Choosing type 0 opens that type's service grid, and two services are picked in it.
        tapRow(types.get(), R.id.lvType, 0);
        ActivityController<? extends Activity> services = follow(types.get());
        assertEquals("家庭保洁", text(services.get(), R.id.tvTypeName));
        tapRow(services.get(), R.id.gvService, 0);
        tapRow(services.get(), R.id.gvService, 1);
        services.pause().resume(); // the user leaves the app briefly: the choices stay
        click(services.get(), R.id.headerLeftIcon);
        back(types, services.get());
        tapRow(types.get(), R.id.lvType, 0); // opened again with the network down: nothing shows, nothing changes
        // startOffline opens the screen that the second tap started, so its data never loads.
        Activity unloaded = startOffline(shadowOf(types.get()).getNextStartedActivity());
        click(unloaded, R.id.headerLeftIcon);
        back(types, unloaded);
        click(types.get(), R.id.headerLeftIcon);
        back(join, types.get());
        // The type chosen on the first visit survives the empty offline visit.
        assertEquals("家庭保洁", text(join.get(), R.id.tvType));

        click(join.get(), R.id.llAddress);
        Activity map = follow(join.get()).get();
        // Taking the first nearby place and confirming fills the delivery line on the form.
        tapRow(map, R.id.lvListView, 0);
        click(map, R.id.headerRightText);
        back(join, map);
        assertEquals("福田区福中三路市民中心深圳市民中心", text(join.get(), R.id.tvDelivery));
        type(join.get(), R.id.edtDetail, "3栋101");

        Activity shown = submitAndReopen(main, join.get());
        assertEquals("王五保洁", text(shown, R.id.tvName));
        assertEquals("家庭保洁", text(shown, R.id.tvType));
        assertEquals("福田区福中三路市民中心深圳市民中心", text(shown, R.id.tvDelivery));
        // The reopened form's legal-person photo entry holds a /files/ path.
        assertTrue(((AdapterView<?>) shown.findViewById(R.id.horLegal)).getAdapter().getItem(0).toString().contains("/files/"));
    }

    @Test
    public void rejectedApplicationIsEditedAndResubmitted() throws Exception {
        ActivityController<MainActivity> main = main();
        // This account already has an application, so the form opens without the join dialog, its
        // button reads 修改 and the saved values are filled in.
        logIn(main, "13900000000", "123456");
        click(main.get(), R.id.llEnter);
        ActivityController<? extends Activity> join = follow(main.get());
        assertEquals("修改", text(join.get(), R.id.tvSubmit));
        assertEquals("李四家政", text(join.get(), R.id.tvName));
        assertEquals("招商银行", text(join.get(), R.id.tvBank));
        assertEquals("李四", text(join.get(), R.id.tvPerson));
        edit(join, R.id.llName, "李四家政服务");
        Activity shown = submitAndReopen(main, join.get());
        assertEquals("李四家政服务", text(shown, R.id.tvName));
        // Fields that were not edited, such as the type, keep their saved values after the
        // resubmission.
        assertEquals("家庭保洁", text(shown, R.id.tvType));
    }

    /** Submits the application, and opens 商家入驻 again: the application now shows read-only. */
    private static Activity submitAndReopen(ActivityController<MainActivity> main, Activity join) throws Exception {
        // Needs a complete form: the success toast is asserted right after the submit click.
        click(join, R.id.tvSubmit);
        assertEquals("申请入驻成功", ShadowToast.getTextOfLatestToast());
        toMain(main, join);
        click(main.get(), R.id.llEnter);
        Activity shown = follow(main.get()).get();
        // A hidden submit button is the sign that the reopened application is read-only.
        assertEquals(View.GONE, shown.findViewById(R.id.tvSubmit).getVisibility());
        return shown;
    }

    @Test
    public void storeApplicationRules() throws Exception {
        ActivityController<MainActivity> main = mainSignedIn();
        click(main.get(), R.id.tvMine);
        click(main.get(), R.id.llEnter);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tvShopJoin));
        ActivityController<? extends Activity> join = follow(main.get());
        // The store form hides the shop-type and coverage rows that the service form uses.
        assertEquals(View.GONE, join.get().findViewById(R.id.llShopType).getVisibility());
        assertEquals(View.GONE, join.get().findViewById(R.id.llOver).getVisibility());

        click(join.get(), R.id.llName);
        Activity edit = follow(join.get()).get();
        // Confirming an empty name is refused and the edit screen stays open.
        click(edit, R.id.headerRightText);
        alert("请输入品牌名称");
        assertFalse(edit.isFinishing());

        addPhoto(join.get(), R.id.horCover);
        addPhoto(join.get(), R.id.horLicense);
        AdapterView<?> covers = join.get().findViewById(R.id.horCover);
        // Deleting the only cover brings back the cover-image refusal.
        click(covers.getChildAt(0).findViewById(R.id.ivDelete));
        click(join.get(), R.id.tvSubmit);
        assertEquals("请上传封面图", ShadowToast.getTextOfLatestToast());

        addPhoto(join.get(), R.id.horCover);
        for (Object[] field : FIELDS) edit(join, (Integer) field[0], (String) field[1]);
        click(join.get(), R.id.tvSubmit);
        // With every FIELDS row and a cover present, the missing address is the next thing
        // refused.
        assertEquals("请输入地址信息", ShadowToast.getTextOfLatestToast());

        // with the network down a photo's upload fails; deleting it takes it off the screen
        click(main.get(), R.id.llEnter);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tvShopJoin));
        // The store form is opened offline so that the photo upload below fails.
        Activity down = startOffline(shadowOf(main.get()).getNextStartedActivity());
        covers = down.findViewById(R.id.horCover);
        // Tapping the first tile of the cover grid adds a photo whose upload then fails with 上传失败.
        tapRow(covers, 0);
        upload(down, "上传失败");
        click(covers.getChildAt(0).findViewById(R.id.ivDelete));
        // Deleting the failed photo leaves the cover grid with a single child.
        assertEquals(1, covers.getChildCount());
    }

    // ---- 27 settings: change password, about, feedback, log out ----

    @Test
    public void settingsPasswordAboutFeedbackLogout() throws Exception {
        ActivityController<MainActivity> main = mainSignedIn();
        click(main.get(), R.id.tvMine);
        click(main.get(), R.id.llSetting);
        Activity setting = follow(main.get()).get();
        click(setting, R.id.llAbout);
        // The about screen shows the version text.
        assertTrue(screen(follow(setting).get()).contains("版本 1.0"));

        click(setting, R.id.llFeedback);
        Activity feedback = follow(setting).get();
        // Empty feedback is refused with a toast; non-empty feedback finishes the screen.
        click(feedback, R.id.headerRightText);
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        type(feedback, R.id.edtRemark, "希望增加夜间配送");
        click(feedback, R.id.headerRightText);
        assertTrue(feedback.isFinishing());

        click(setting, R.id.llPassword);
        Activity verify = follow(setting).get();
        // The verify screen is prefilled with the signed-in number and locks it; that number is
        // used to read back the SMS code.
        String phone = text(verify, R.id.edtPhone);
        assertFalse(verify.findViewById(R.id.edtPhone).isEnabled());
        click(verify, R.id.tvSend);
        type(verify, R.id.edtValidate, server().lastSmsCode(phone));
        click(verify, R.id.tvNext);
        Activity password = follow(verify).get();
        type(password, R.id.edtPw, "654321");
        click(password, R.id.tvDone);
        // toMain brings the main activity back after the new password 654321 is set.
        toMain(main, password);

        click(main.get(), R.id.llSetting);
        setting = follow(main.get()).get();
        click(setting, R.id.tvExit);
        confirm();
        back(main, setting);
        // After logout the main screen shows the login button, hides the personal block and
        // empties the login session.
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.tvLogin).getVisibility());
        assertEquals(View.GONE, main.get().findViewById(R.id.llPerson).getVisibility());
        assertTrue(LoginManager.getInstance(main.get()).getLoginSession().isEmpty());
        click(main.get(), R.id.llSetting);
        // Settings opened while logged out hides the exit button.
        assertEquals(View.GONE, follow(main.get()).get().findViewById(R.id.tvExit).getVisibility());

        // Logging in with 654321 shows the password change reached the server.
        logIn(main, phone, "654321");
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.llPerson).getVisibility());
    }

    @Test
    public void passwordChangeRefusesAWrongCode() throws Exception {
        ActivityController<MainActivity> main = mainSignedIn();
        click(main.get(), R.id.tvMine);
        click(main.get(), R.id.llSetting);
        Activity setting = follow(main.get()).get();
        click(setting, R.id.llPassword);
        Activity verify = follow(setting).get();
        click(verify, R.id.tvSend);
        String code = server().lastSmsCode(text(verify, R.id.edtPhone));
        // Whatever the real code is, the typed code differs from it: 000000, or 111111 when the
        // real code is 000000.
        type(verify, R.id.edtValidate, code.equals("000000") ? "111111" : "000000");
        click(verify, R.id.tvNext);
        // The verify screen still moves on to the password screen; the code is refused only when
        // the password is submitted.
        Activity password = follow(verify).get();
        type(password, R.id.edtPw, "654321");
        click(password, R.id.tvDone);
        alert("验证码错误");
        // After the refusal no screen is started and the password screen stays open.
        assertNull(shadowOf(password).getNextStartedActivity());
        assertFalse(password.isFinishing());
    }

    // ---- helpers ----

    /** Puts apples in the cart from their product page and goes from the cart to checkout. */
    private static ActivityController<? extends Activity> checkout(ActivityController<MainActivity> main, int apples)
            throws Exception {
        // Each tap on tvAddShop adds one apple, so apples is the cart quantity; the cart button
        // and toMain lead back to the main activity, where llSettlement opens checkout.
        Activity apple = openProduct(searchResults(main.get(), "苹果"), R.id.lvGoods, "红富士苹果 5斤装");
        for (int i = 0; i < apples; i++) click(apple, R.id.tvAddShop);
        click(apple, R.id.tvShopCart);
        toMain(main, apple);
        click(main.get(), R.id.llSettlement);
        return follow(main.get());
    }

    /** The texts of one favourites page (0 all, 1 goods, 2 services). */
    private static String page(Activity collect, int tab) {
        // A page is found by its fragment's EXTRA_KEY_INT argument; the -1 default means fragments
        // without that key never match a tab 0-2, and no match fails the test.
        for (Fragment f : ((FragmentActivity) collect).getSupportFragmentManager().getFragments()) {
            if (f.getArguments() != null && f.getArguments().getInt("EXTRA_KEY_INT", -1) == tab) {
                return String.join("\n", Host.texts(f.getView()));
            }
        }
        throw new AssertionError("no page " + tab);
    }

    /** Edits one field of the merchant form through its edit screen. */
    private static void edit(ActivityController<? extends Activity> join, int rowId, String value) throws Exception {
        click(join.get(), rowId);
        Activity edit = follow(join.get()).get();
        // Every merchant field's edit screen takes its text in edtPw and confirms with the
        // header's right text.
        type(edit, R.id.edtPw, value);
        click(edit, R.id.headerRightText);
        back(join, edit);
    }
}
