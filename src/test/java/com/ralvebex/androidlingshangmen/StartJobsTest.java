package com.ralvebex.androidlingshangmen;

import static org.junit.Assert.assertTrue;

import com.ralvebex.androidlingshangmen.activity.MainActivity;
import com.ralvebex.androidlingshangmen.manager.LoginManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartJobsTest extends JobTest {
    @Test
    public void smsSignInKeepsTheSession() throws Exception {
        MainActivity main = main().get();
        signIn();
        assertTrue(LoginManager.getInstance(main).getLoginSession().length() > 0);
        assertTrue(screen(main), screen(main).contains("首页"));
    }
}
