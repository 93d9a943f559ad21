/*
 * Tests for the Mine tab, the profile editor and the wallet screens: each test builds the main
 * screen through helpers from JobTest, taps views by id, follows the activities each tap starts,
 * and checks texts, toasts, dialogs and the login user kept by SettingsManager. Answers from the
 * server arrive only when Host.settle runs the main looper until the server is idle. The last two
 * helpers reach into the recharge screen's handler so that a test can fire the Alipay pay listener
 * itself.
 */
package com.ralvebex.androidlingshangmen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.ralvebex.androidlingshangmen.activity.MainActivity;
import com.ralvebex.androidlingshangmen.activity.WebViewActivity;
import com.ralvebex.androidlingshangmen.activity.login.LoginActivity;
import com.ralvebex.androidlingshangmen.activity.mine.CollectActivity;
import com.ralvebex.androidlingshangmen.activity.mine.CouponActivity;
import com.ralvebex.androidlingshangmen.activity.mine.GradeActivity;
import com.ralvebex.androidlingshangmen.activity.mine.MessageActivity;
import com.ralvebex.androidlingshangmen.activity.mine.SettingActivity;
import com.ralvebex.androidlingshangmen.activity.mine.UserInfoActivity;
import com.ralvebex.androidlingshangmen.activity.mine.WalletActivity;
import com.ralvebex.androidlingshangmen.activity.mine.WithdrawActivity;
import com.ralvebex.androidlingshangmen.activity.shopCart.SelectAddressActivity;
import com.ralvebex.androidlingshangmen.api.RequestResult;
import com.ralvebex.androidlingshangmen.manager.SettingsManager;
import com.ralvebex.androidlingshangmen.pojo.BaseModel;
import com.ralvebex.androidlingshangmen.pojo.Order;
import com.ralvebex.androidlingshangmen.pojo.Profile;
import com.ralvebex.androidlingshangmen.pojo.User;
import com.ralvebex.androidlingshangmen.pojo.Wallet;
import com.ralvebex.androidlingshangmen.util.AlipayUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;

import stubs.host.Host;

/** Jobs 19 to 21: the Mine page, the profile and the wallet. */
public class WalletJobsTest extends JobTest {

    @Test
    public void minePageShowsTheAccountAndOpensItsMenu() throws Exception {
        ActivityController<MainActivity> controller = main();
        MainActivity main = controller.get();
        click(main, R.id.tvMine);
        click(mine(main, R.id.tvLogin));
        // Before sign-in, the login entry starts LoginActivity for a result.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
        String mobile = signIn(controller);
        // The pause and resume, followed by settle, let the Mine tab read again the account that
        // the sign-in stored.
        controller.pause().resume();
        Host.settle();
        // For an 11-digit mobile, substring(7) keeps its last four digits.
        assertEquals("用户" + mobile.substring(7), text(tab(main, "Mine"), R.id.tvName));
        assertEquals("0.00", text(tab(main, "Mine"), R.id.tvMoney));
        assertEquals("0", text(tab(main, "Mine"), R.id.tvPoint));
        assertEquals("Lv1", text(tab(main, "Mine"), R.id.tvGrade));
        assertEquals("4", text(tab(main, "Mine"), R.id.tvCount));

        // entries and screens are parallel arrays of nine each: the view at index i must open the
        // activity at index i.
        int[] entries = {R.id.llPerson, R.id.ivMessage, R.id.llCollect, R.id.llAddress, R.id.llWallet, R.id.llCoupon,
                R.id.llGrade, R.id.llSetting, R.id.llFollow};
        Class<?>[] screens = {UserInfoActivity.class, MessageActivity.class, CollectActivity.class, SelectAddressActivity.class,
                WalletActivity.class, CouponActivity.class, GradeActivity.class, SettingActivity.class, WebViewActivity.class};
        for (int i = 0; i < entries.length; i++) {
            click(mine(main, entries[i]));
            // getNextStartedActivity removes the intent it returns, so each round sees only the
            // start caused by its own click.
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void profileSavesAvatarNicknameSexAndBirthday() throws Exception {
        ActivityController<MainActivity> controller = main();
        MainActivity main = controller.get();
        String mobile = signIn(controller);
        click(main, R.id.tvMine);
        click(mine(main, R.id.llPerson));
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        Activity info = Host.start(request).get();
        assertEquals(mobile, text(info, R.id.tvMobile));

        click(info, R.id.llNickName);
        Intent editRequest = shadowOf(info).getNextStartedActivityForResult().intent;
        Activity edit = Host.start(editRequest).get();
        // A nickname made only of a space is expected to count as empty and raise the alert.
        type(edit, R.id.edtPw, " ");
        click(edit, R.id.headerRightText);
        assertEquals("请输入昵称", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        type(edit, R.id.edtPw, "小王");
        click(edit, R.id.headerRightText);
        result(info, edit);

        click(info, R.id.llSex);
        AlertDialog sex = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 is the second choice, which the later checks expect to be shown as 女 and saved as
        // female.
        shadowOf(sex).clickOnItem(1);
        click(sex.getButton(DialogInterface.BUTTON_POSITIVE));
        click(info, R.id.llBirth);
        DatePickerDialog birth = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so (2100, 0, 1) is the first of January 2100, which
        // lies in the future and must be rejected.
        birth.updateDate(2100, 0, 1);
        click(birth.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("生日不能超过当前时间", ShadowToast.getTextOfLatestToast());
        click(info, R.id.llBirth);
        birth = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month 4 is May, which is why the label below reads 1995-05-20.
        birth.updateDate(1995, 4, 20);
        click(birth.getButton(DialogInterface.BUTTON_POSITIVE));
        click(info, R.id.llAvatar);
        byte[] photo = Files.readAllBytes(upload(info, "上传头像成功").toPath());
        assertEquals("小王|女|1995-05-20", text(info, R.id.tvNickName) + "|" + text(info, R.id.tvSex) + "|" + text(info, R.id.tvBirth));

        click(info, R.id.tvConfirm);
        assertEquals("修改资料成功", ShadowToast.getTextOfLatestToast());
        result(main, info);
        assertEquals("小王", text(tab(main, "Mine"), R.id.tvName));
        User saved = SettingsManager.getLoginUser().profile;
        assertEquals("female 1995-05-20", saved.gender + " " + saved.birthday);
        // The avatar is fetched back from its URL to prove that the upload stored this exact
        // photo.
        try (InputStream in = new URL(saved.avatar).openStream()) {
            assertArrayEquals(photo, in.readAllBytes());
        }
    }

    @Test
    public void walletRechargesWithdrawsAfterBindingWechatAndShowsTheBill() throws Exception {
        ActivityController<MainActivity> controller = main();
        MainActivity main = controller.get();
        logIn(controller, ZHANG, "123456");
        click(main, R.id.tvMine);
        click(mine(main, R.id.llWallet));
        Activity wallet = follow(main).get();
        assertTrue(text(wallet, R.id.tvPrice).startsWith("¥"));

        click(wallet, R.id.llRecharge);
        Activity recharge = follow(wallet).get();
        click(recharge, R.id.llAlipay);
        // Tapping Alipay with an empty amount shows an alert, and confirm() dismisses it before
        // the next try.
        assertEquals("请输入充值金额", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        confirm();
        // A lone dot is not a number either, so the same alert is expected.
        type(recharge, R.id.etPrice, ".");
        click(recharge, R.id.llAlipay);
        alert("请输入充值金额");
        type(recharge, R.id.etPrice, "20");
        click(recharge, R.id.llAlipay);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        // The toast is reset so that the WeChat check cannot pass on the Alipay toast still in
        // place.
        ShadowToast.reset();
        click(recharge, R.id.llWechat);
        // The WeChat way starts its activity from the application context, so the intent is taken
        // from the application shadow and run with Host.start.
        Host.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());

        click(wallet, R.id.llDeposit);
        ActivityController<? extends Activity> bind = follow(wallet);
        click(bind.get(), R.id.llBind);
        Host.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The bind screen learns the binding result only after this pause and resume followed by a
        // settle.
        bind.pause().resume();
        Host.settle();
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        Activity withdraw = follow(bind.get()).get();
        String account = text(withdraw, R.id.tvName);
        assertTrue(account, account.matches("微信用户.+的微信账号"));
        click(withdraw, R.id.tvWithdraw);
        assertEquals("请输入提现金额", ShadowToast.getTextOfLatestToast());
        type(withdraw, R.id.etMoney, "0.5");
        click(withdraw, R.id.tvWithdraw);
        // answer() accepts the confirm dialog; the dialog that follows shows the amount exactly as
        // it was typed.
        answer("确定提现？");
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals("¥0.5", ((TextView) done.findViewById(R.id.tvMoney)).getText().toString());
        click(done.findViewById(R.id.tvOk));
        assertEquals(MainActivity.class.getName(), shadowOf(withdraw).getNextStartedActivity().getComponent().getClassName());

        click(wallet, R.id.llRecord);
        Activity records = follow(wallet).get();
        // Row 0 is expected to be the withdrawal made just above, recorded as -0.5 against the
        // bound account.
        tapRow(records, R.id.lvWallet, 0);
        Activity bill = follow(records).get();
        assertEquals("-0.5 提现到微信 等待处理 " + account,
                text(bill, R.id.tvMoney) + " " + text(bill, R.id.tvType) + " " + text(bill, R.id.tvStatus) + " " + text(bill, R.id.tvAccount));

        // opened with the network down, the screen never got the WeChat name; the withdrawal still shows its result
        Activity unnamed = startOffline(new Intent(wallet, WithdrawActivity.class));
        type(unnamed, R.id.etMoney, "0.3");
        click(unnamed, R.id.tvWithdraw);
        answer("确定提现？");
        assertEquals("¥0.3", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvMoney)).getText().toString());
    }

    /** Issue 9 #1: when Alipay reports a top-up paid, the screen goes back to the main screen. */
    @Test
    public void paidRechargeGoesBackToTheMainScreen() throws Exception {
        MainActivity main = mainSignedIn().get();
        click(main, R.id.tvMine);
        click(mine(main, R.id.llWallet));
        Activity wallet = follow(main).get();
        click(wallet, R.id.llRecharge);
        Activity recharge = follow(wallet).get();
        type(recharge, R.id.etPrice, "30");
        AlipayUtil.PayListener listener = alipayListener(recharge);
        // getNextStartedActivity pops one intent per call, so this empty loop drains every start
        // queued so far.
        while (shadowOf(recharge).getNextStartedActivity() != null) {
            // only what the listener starts is looked at below
        }
        // The listener is called directly, as if Alipay had reported the payment done.
        listener.onPaySuccess();
        assertEquals("充值成功", ShadowToast.getTextOfLatestToast());
        Intent back = shadowOf(recharge).getNextStartedActivity();
        // A null intent becomes "nothing" so that the failure names the missing start instead of
        // throwing on getComponent.
        assertEquals(MainActivity.class.getName(), back == null ? "nothing" : back.getComponent().getClassName());
        // CLEAR_TOP must be set so that going back to MainActivity drops the wallet screens above
        // it.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    /** The wallet lists the first page of bills; pulling up the bills adds the second page to the rows shown. */
    @Test
    public void walletRecordsShowTheSecondPage() throws Exception {
        ActivityController<MainActivity> controller = main();
        MainActivity main = controller.get();
        logIn(controller, ZHANG, "123456");
        String address = address();
        // Six rounds leave twelve bills, two more than the ten rows a page holds, so a second page
        // exists.
        for (int i = 0; i < 6; i++) {
            // each order paid and cancelled leaves two bills: the payment and its refund
            Order order = storeOrder(address, "p4", 1);
            pay(order);
            RequestResult<BaseModel> cancelled = await(cb -> api().cancelOrder(order.id, cb));
            assertTrue(cancelled.succeeded);
        }
        click(main, R.id.tvMine);
        click(mine(main, R.id.llWallet));
        Activity wallet = follow(main).get();
        click(wallet, R.id.llRecord);
        ListView recent = wallet.findViewById(R.id.lvWallet);
        assertEquals(10, recent.getCount() - recent.getHeaderViewsCount()); // the wallet shows page 1
        Activity records = follow(wallet).get();
        PullToRefreshBase<ListView> list = records.findViewById(R.id.lvWallet);
        // Before the pull, only page 1's ten rows are listed.
        assertEquals(10, rowCount(list));
        pull(list, true);
        // After the pull, the two bills of page 2 are added, giving more than ten rows.
        assertTrue(rowCount(list) > 10);
    }

    /** The Mine page's level follows total points over the configured ranges; its balance rounds half up to cents. */
    @Test
    public void minePagePicksLevelFromPointsAndRoundsBalance() throws Exception {
        MainActivity main = main().get();
        click(main, R.id.tvMine);
        // Each case is points, expected level, balance, expected text. 2.675 and 1.005 are held as
        // doubles just below those values, so 2.68 and 1.01 come out only if the rounding works on
        // the decimal value, and -1.005 to -1.01 shows that halves round away from zero.
        Object[][] cases = {{0, "Lv1", 0.0, "0.00"}, {499, "Lv1", 2.675, "2.68"}, {500, "Lv2", 1.005, "1.01"},
                {9999, "Lv4", 1e7, "10000000.00"}, {10000, "Lv4", 0.125, "0.13"}, {-1, "Lv0", -1.005, "-1.01"}};
        for (Object[] c : cases) {
            Profile profile = new Profile();
            profile.profile = new User();
            profile.profile.userId = "u-rule";
            profile.wallet = new Wallet();
            profile.wallet.totalCredit = (Integer) c[0];
            profile.wallet.balance = (Double) c[2];
            // A new login user is saved for each case, with only userId, total credit and balance
            // set.
            SettingsManager.saveLoginUser(profile);
            // Going to Home and back to Mine makes the tab read the saved user again.
            click(main, R.id.tvHome);
            click(main, R.id.tvMine);
            assertEquals(c[1] + " " + c[3], text(tab(main, "Mine"), R.id.tvGrade) + " " + text(tab(main, "Mine"), R.id.tvMoney));
        }
    }

    /**
     * Finds a view inside the Mine tab's own view tree, not the whole activity.
     */
    private static View mine(MainActivity main, int id) {
        return tab(main, "Mine").findViewById(id);
    }

    /**
     * Taps the Alipay way and keeps back the Alipay stand-in's answer that AlipayUtil posts to the
     * screen, returning the listener the screen gave AlipayUtil, which that answer carries.
     */
    private static AlipayUtil.PayListener alipayListener(Activity screen) throws Exception {
        // A one-slot array lets the anonymous handler below store the task it catches.
        Runnable[] kept = new Runnable[1];
        // Activity.runOnUiThread posts through this private handler when it is called off the main
        // thread, so swapping it lets the test see AlipayUtil's posts.
        Field handler = Activity.class.getDeclaredField("mHandler");
        handler.setAccessible(true);
        handler.set(screen, new Handler(Looper.getMainLooper()) {
            @Override
            public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
                // Only tasks whose class is AlipayUtil or one nested in it are held back;
                // returning true reports them as queued without ever running them, while all other
                // messages are sent as usual.
                if (msg.getCallback() != null && msg.getCallback().getClass().getName().startsWith(AlipayUtil.class.getName())) {
                    kept[0] = msg.getCallback();
                    return true;
                }
                return super.sendMessageAtTime(msg, uptimeMillis);
            }
        });
        click(screen, R.id.llAlipay);
        // The listener is dug out of the held task's fields, so the test can fire success without
        // any real payment.
        return (AlipayUtil.PayListener) carried(kept[0]);
    }

    /**
     * Searches an object's declared fields, including private and captured ones, for the first
     * value that is a PayListener. It steps into a field's value only when that value's class name
     * starts with AlipayUtil's, and it returns null when nothing matches.
     */
    private static Object carried(Object task) throws IllegalAccessException {
        for (Field field : task.getClass().getDeclaredFields()) {
            field.setAccessible(true);
            Object value = field.get(task);
            if (value instanceof AlipayUtil.PayListener) return value;
            Object inner = value != null && value.getClass().getName().startsWith(AlipayUtil.class.getName()) ? carried(value) : null;
            if (inner != null) return inner;
        }
        return null;
    }
}
