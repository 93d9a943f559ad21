package com.ralvebex.androidlingshangmen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvebex.androidlingshangmen.activity.MainActivity;
import com.ralvebex.androidlingshangmen.activity.login.RegisterActivity;
import com.ralvebex.androidlingshangmen.dao.ShopCartDao;
import com.ralvebex.androidlingshangmen.dao.KeywordDao;
import com.ralvebex.androidlingshangmen.manager.LoginManager;
import com.ralvebex.androidlingshangmen.manager.SettingsManager;

import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.host.Host;
import stubs.server.MockServer;

/**
 * Base of the job tests: each test runs the app as a user does, under Robolectric against the
 * replacement server started once in this JVM. The app's singletons outlive a test's application,
 * so they are dropped before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {
    private static final AtomicInteger MOBILES = new AtomicInteger();

    @Before
    public void connect() throws Exception {
        for (Class<?> type : new Class<?>[]{LoginManager.class, ShopCartDao.class, KeywordDao.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        SettingsManager.destroy();
        SettingsManager.init(RuntimeEnvironment.getApplication());
        Host.connect();
    }

    protected static MockServer server() {
        return Host.server();
    }

    /** A mobile number no other test has used, so each test makes its own account. */
    protected static String newMobile() {
        return String.format("177%08d", (System.nanoTime() / 1000 + MOBILES.incrementAndGet()) % 100000000);
    }

    /** Starts the launcher as the home screen does; later starts go straight to the main screen. */
    protected static ActivityController<? extends Activity> launch() throws Exception {
        return Host.launch();
    }

    /** Starts the activity the given one asked for last, as Android would. */
    protected static ActivityController<? extends Activity> follow(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
        }
        return Host.start(next);
    }

    protected static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    protected static void click(View view) {
        view.performClick();
        Host.settle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String screen(Activity activity) {
        return String.join("\n", Host.texts(activity.getWindow().getDecorView()));
    }

    /** Signs a new account in by SMS code through the app's own screen, as a user does. */
    protected static String signIn() throws Exception {
        String mobile = newMobile();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class)
                .putExtra("REGISTER_OR_FORGET", 3);
        Activity register = Host.start(intent).get();
        type(register, R.id.edtPhone, mobile);
        click(register, R.id.tvSend);
        type(register, R.id.edtValidate, server().lastSmsCode(mobile));
        click(register, R.id.tvNext);
        return mobile;
    }

    /** Opens the main screen from the launcher after the guide has been seen once. */
    protected static ActivityController<MainActivity> main() throws Exception {
        SettingsManager.setFirstLauchDone();
        Activity launcher = launch().get();
        @SuppressWarnings("unchecked")
        ActivityController<MainActivity> main = (ActivityController<MainActivity>) follow(launcher);
        return main;
    }
}
