package com.a007.robot.icanhelp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.URI;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Test helpers: the stand-in server on the address of SpeechApp.SERVER, waiting while the main
 * looper runs, and a seeded user's login through SplashActivity.
 */
public final class TestSupport {
    /** seeded accounts (stubs/server/stubserver/seed.txt) */
    public static final String PHONE = "13800000001";
    public static final String PASSWORD = "123456";

    private TestSupport() {
    }

    /** starts the stand-in afresh, with its seed data */
    public static void startServer() {
        StubServer.restart(URI.create(SpeechApp.SERVER).getPort());
    }

    public static void stopServer() {
        StubServer.stop();
    }

    /** runs the main looper until the condition holds (background threads answer meanwhile) */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** the next activity that the given one started, waiting for it */
    public static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        waitFor("an activity started by " + activity.getClass().getSimpleName(),
                () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** stores a user as a former login would, so that SplashActivity logs in with it */
    public static void storeUser(String phone, String password) {
        RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).edit()
                .putInt("id", -1).putString("phoneNum", phone).putString("password", password).commit();
    }

    /** logs the seeded user in through SplashActivity and opens the MainActivity it starts */
    public static ActivityController<MainActivity> loginAndOpenMain(String phone, String password) {
        storeUser(phone, password);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent main = nextStarted(splash);
        if (!MainActivity.class.getName().equals(main.getComponent().getClassName())) {
            fail("login did not open MainActivity but " + main.getComponent().getClassName());
        }
        return Robolectric.buildActivity(MainActivity.class, main).setup();
    }
}
