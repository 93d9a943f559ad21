package com.ralvebex.androidlingshangmen;

import android.app.Activity;
import com.ralvebex.androidlingshangmen.activity.LaunchActivity;
import com.ralvebex.androidlingshangmen.activity.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void launches() {
        Activity a = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        System.out.println("LAUNCH " + a);
        Activity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("MAIN " + m);
    }
}
