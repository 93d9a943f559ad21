/*
 * Drives the login, register, forgotten-password and SMS-login screens from the main activity. The
 * tests check alert texts, LoginManager's login flag and what the main screen shows. The register,
 * forgot and set-password paths all go through the private code helper, which fills in a phone
 * number, reads the SMS code back from the stub server and opens the password screen that follows.
 * A finishing password screen is the tests' sign that the password was accepted. The last test
 * checks Validator.isPhone directly and then the 6-14 character password bound.
 */
package com.ralvebex.androidlingshangmen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.ralvebex.androidlingshangmen.activity.MainActivity;
import com.ralvebex.androidlingshangmen.activity.login.RegisterActivity;
import com.ralvebex.androidlingshangmen.manager.LoginManager;
import com.ralvebex.androidlingshangmen.util.Validator;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.host.Host;

/** Login by password, register, forgotten and set password, login by SMS code (jobs 11-12). */
public class LoginJobsTest extends JobTest {
    /**
     * The orders tab shows this prompt while signed out; the tests check that it is gone once
     * login succeeds.
     */
    private static final String NO_LOGIN = "登录后查看订单";

    @Test
    public void passwordLoginAfterForgottenPasswordRefusesWrongPhoneOrPassword() throws Exception {
        ActivityController<MainActivity> controller = main();
        MainActivity main = controller.get();
        String mobile = signIn(controller); // an account that has no password yet
        click(main, R.id.tvMine);
        click(main, R.id.llSetting);
        // Logging out from settings and returning leaves the main activity signed out, so the
        // forgotten-password flow runs on a logged-out app.
        ActivityController<? extends Activity> settings = follow(main);
        click(settings.get(), R.id.tvExit);
        confirm();
        result(main, settings.get());
        click(main, R.id.tvLogin);
        ActivityController<? extends Activity> login = follow(main);
        click(login.get(), R.id.tvForget);
        Activity forget = follow(login.get()).get();
        Activity next = code(forget, mobile);
        type(next, R.id.edtPw, "secret1");
        click(next, R.id.tvDone);
        until(next::isFinishing); // the password is reset: the screen closes
        // Swapping the leading 1 for a 2 gives an 11-digit number that isPhone refuses (the
        // 23800000000 case below), so the number alert fires before any password check.
        type(login.get(), R.id.edtPhone, "2" + mobile.substring(1));
        click(login.get(), R.id.tvLogin);
        alert("请输入正确的手机号码");
        type(login.get(), R.id.edtPhone, mobile);
        type(login.get(), R.id.edtPw, "secret2");
        click(login.get(), R.id.tvLogin);
        alert("手机号或密码错误");
        // After the wrong password the app is still logged out.
        assertFalse(LoginManager.getInstance(main).isLogin());
        type(login.get(), R.id.edtPw, "secret1");
        click(login.get(), R.id.tvLogin);
        result(main, login.get());
        // The tab names the user after the last four digits of the 11-digit number: for
        // 13800001234, substring(7) is "1234", which gives 用户1234.
        assertEquals("用户" + mobile.substring(7), text(tab(main, "Mine"), R.id.tvName));
    }

    @Test
    public void registerFromOrdersTabThenTheTabShowsOrders() throws Exception {
        MainActivity main = main().get();
        click(main, R.id.tvOrder);
        assertTrue(screen(main).contains(NO_LOGIN));
        click(main, R.id.tvLogin);
        Activity login = follow(main).get();
        click(login, R.id.headerRightText);
        Activity register = follow(login).get();
        click(register, R.id.tvNext);
        alert("请输入手机号码");
        Activity next = code(register, newMobile());
        type(next, R.id.edtPw, "secret1");
        click(next, R.id.tvDone);
        until(next::isFinishing);
        assertTrue(LoginManager.getInstance(main).isLogin());
        assertFalse(screen(main), screen(main).contains(NO_LOGIN));
    }

    @Test
    public void smsLoginFromOrdersTabThenSetPassword() throws Exception {
        MainActivity main = main().get();
        click(main, R.id.tvOrder);
        click(main, R.id.tvLogin);
        Activity login = follow(main).get();
        click(login, R.id.tvSmsLogin);
        Activity sms = follow(login).get();
        // Seven digits fail the length rule, so sending is refused with the number alert.
        type(sms, R.id.edtPhone, "1380000");
        click(sms, R.id.tvSend);
        alert("请输入正确的手机号码");
        String mobile = newMobile();
        type(sms, R.id.edtPhone, mobile);
        click(sms, R.id.tvSend);
        until(() -> !sms.findViewById(R.id.tvSend).isEnabled());
        type(sms, R.id.edtValidate, server().lastSmsCode(mobile));
        click(sms, R.id.tvNext);
        until(sms::isFinishing);
        assertTrue(LoginManager.getInstance(main).isLogin());
        assertFalse(screen(main), screen(main).contains(NO_LOGIN));
        click(main, R.id.tvMine);
        click(main, R.id.llSetting);
        Activity settings = follow(main).get();
        click(settings, R.id.llPassword);
        Activity set = follow(settings).get();
        // The set-password screen is prefilled with the signed-in number and does not let the user
        // edit it.
        assertEquals(mobile, text(set, R.id.edtPhone));
        assertFalse(set.findViewById(R.id.edtPhone).isEnabled());
        Activity next = code(set, mobile);
        type(next, R.id.edtPw, "secret1");
        click(next, R.id.tvDone);
        until(next::isFinishing); // the server took it: back to the main screen
    }

    @Test
    public void phoneAndPasswordLengthRules() throws Exception {
        assertTrue(Validator.isPhone("13800000000"));
        assertFalse(Validator.isPhone("1380000000"));
        assertFalse(Validator.isPhone("138000000001"));
        assertFalse(Validator.isPhone("23800000000"));
        assertFalse(Validator.isPhone("1380000000a"));
        assertFalse(Validator.isPhone(""));
        assertFalse(Validator.isPhone(null));
        // Opens RegisterActivity directly with REGISTER_OR_FORGET set to 1, instead of walking
        // there from the main screen.
        Activity register = Host.start(new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class)
                .putExtra("REGISTER_OR_FORGET", 1)).get();
        Activity next = code(register, newMobile());
        // Five and fifteen characters fall just outside 6-14; each gets the same alert, which is
        // dismissed before the next try.
        for (String refused : new String[]{"12345", "123456789012345"}) {
            type(next, R.id.edtPw, refused);
            click(next, R.id.tvDone);
            assertEquals(refused, "请输入6-14位密码", alert());
            confirm();
        }
        // Fourteen characters is the upper bound and is accepted, so the screen finishes.
        type(next, R.id.edtPw, "12345678901234");
        click(next, R.id.tvDone);
        until(next::isFinishing);
    }

    /** Sends the SMS code, types it in and goes on to the password screen. */
    private static Activity code(Activity screen, String mobile) throws Exception {
        type(screen, R.id.edtPhone, mobile);
        click(screen, R.id.tvSend);
        // Waits for the send button to turn disabled before asking the server for the code, so the
        // code is read only after the send click has been handled.
        until(() -> !screen.findViewById(R.id.tvSend).isEnabled());
        type(screen, R.id.edtValidate, server().lastSmsCode(mobile));
        click(screen, R.id.tvNext);
        // Returns the password screen that the next button starts; callers type and submit the
        // password there.
        return follow(screen).get();
    }
}
