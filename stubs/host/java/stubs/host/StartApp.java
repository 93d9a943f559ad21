package stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

import com.ralvebex.androidlingshangmen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start: runs the app as a user starts it, on Robolectric (its host) against the replacement
 * server. It opens the launcher, saves a PNG of the guide, swipes past its last page, and saves a
 * PNG of the main screen with the server's data, printing the texts on each screen.
 * Run it with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Host.connect();
        File dir = new File(System.getProperty("start.dir", "target/start"));
        Activity launcher = Host.launch().get();
        show(launcher, new File(dir, "1-launch.png"));

        ViewPager pager = launcher.findViewById(R.id.activity_intro_mViewPager);
        if (pager != null) {
            pager.setCurrentItem(pager.getAdapter().getCount() - 1);
            Host.settle();
            long now = SystemClock.uptimeMillis();
            pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 400, 300, 0));
            pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 250, 300, 0));
            pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, 300, 0));
        }
        Intent next = shadowOf(launcher).getNextStartedActivity();
        show(Host.start(next).get(), new File(dir, "2-main.png"));
    }

    private static void show(Activity activity, File png) throws Exception {
        System.out.println("== " + activity.getClass().getSimpleName() + " -> " + Host.png(activity, png).getAbsolutePath());
        for (String text : Host.texts(activity.getWindow().getDecorView())) {
            System.out.println("   " + text);
        }
    }
}
