/*
 * Checks SplashActivity's start-up login with a phone and password stored in the "user"
 * SharedPreferences. A seeded account leads to MainActivity, with the server's profile written
 * into those preferences. A wrong stored password, or a stopped server, leads to LoginActivity
 * with its own toast for each case.
 */
package com.a007.robot.icanhelp;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.a007.robot.icanhelp.Login.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;

/** Start with a stored user: auto-login, or back to LoginActivity. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void setUp() {
        // Each test starts with the seed accounts the server answers logins with.
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    private String startsFromSplash() {
        // Building the splash starts its login; nextStarted waits up to 15 seconds for the screen
        // it opens.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        return TestSupport.nextStarted(splash).getComponent().getClassName();
    }

    @Test
    public void storedUserLogsInToMain() {
        // storeUser writes id -1, so the id checked below can only come from the server's answer.
        TestSupport.storeUser("13800000002", "123456");
        assertEquals(MainActivity.class.getName(), startsFromSplash());
        SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE);
        assertEquals(2, sp.getInt("id", 0));
        assertEquals("李梅", sp.getString("realName", ""));
        assertEquals("0", sp.getString("gender", ""));
        // The followed users are kept as a string set.
        assertEquals(new HashSet<>(Arrays.asList("1", "3")), sp.getStringSet("attention", null));
        assertEquals(3, sp.getInt("signinStatus", 0));
    }

    @Test
    public void wrongStoredPasswordOrNoServerGoesToLogin() {
        // The stored password no longer matches, so the server refuses the login.
        TestSupport.storeUser(TestSupport.PHONE, "changed");
        assertEquals(LoginActivity.class.getName(), startsFromSplash());
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());

        // With no server the request itself fails, which gives a different toast from a refused
        // password.
        TestSupport.stopServer();
        TestSupport.storeUser(TestSupport.PHONE, TestSupport.PASSWORD);
        assertEquals(LoginActivity.class.getName(), startsFromSplash());
        assertEquals("登录失败，请检查网络", ShadowToast.getTextOfLatestToast());
    }
}
