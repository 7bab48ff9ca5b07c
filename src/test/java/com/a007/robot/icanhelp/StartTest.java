package com.a007.robot.icanhelp;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.a007.robot.icanhelp.Login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app started as Android starts it on a fresh install: SpeechApp, then the launcher
 * SplashActivity, which opens LoginActivity since no user is stored. Prints the screen reached.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void freshInstallReachesLogin() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = TestSupport.nextStarted(splash);
        Activity reached = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        System.out.println("Screen reached: " + reached.getClass().getSimpleName());
        assertEquals(LoginActivity.class, reached.getClass());
    }
}
