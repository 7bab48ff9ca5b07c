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

    /**
     * in place of the stand-in, a server on its address that answers path with the JSON answer and
     * anything else with 404; the caller stops it
     */
    public static com.sun.net.httpserver.HttpServer serveOnly(String path, String answer) throws java.io.IOException {
        stopServer();
        com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(
                new java.net.InetSocketAddress(URI.create(SpeechApp.SERVER).getPort()), 0);
        server.createContext(path, x -> {
            byte[] body = answer.getBytes("UTF-8");
            x.sendResponseHeaders(200, body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        server.start();
        return server;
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

    /** the stand-in's answer to a GET of SpeechApp.SERVER + pathAndQuery, as text */
    public static String serverGet(String pathAndQuery) {
        try (java.util.Scanner s = new java.util.Scanner(new java.net.URL(SpeechApp.SERVER + pathAndQuery).openStream(), "UTF-8")) {
            return s.useDelimiter("\\A").next();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** a finger dragging the view down from its top, then lifting */
    public static void pullDown(android.view.View view) {
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 50, 10, 0));
        for (int y = 40; y <= 800; y += 40) {
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, 50, 800, 0));
    }

    /**
     * plays the front camera of a register_layout1 screen: its surface appears, the camera finds
     * faces ten times after 拍照 is tapped, then hands in a JPEG; waits until the photo shows (and
     * the hidden preview's surface goes)
     */
    public static void takePhoto(Activity activity) {
        android.view.SurfaceView surface = activity.findViewById(R.id.myPhotoSurview1);
        org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        for (android.view.SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        android.hardware.Camera camera = com.a007.robot.icanhelp.Register.CameraInterface.getInstance().getCameraDevice();
        camera.getParameters().set("max-num-detected-faces-hw", 1);
        activity.findViewById(R.id.takePhoto_new).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.hardware.Camera.FaceDetectionListener faces = org.robolectric.util.ReflectionHelpers.getField(camera, "mFaceListener");
        for (int i = 0; i < 10; i++) {
            faces.onFaceDetection(new android.hardware.Camera.Face[]{new android.hardware.Camera.Face()}, camera);
        }
        shadowOf(Looper.getMainLooper()).idle();
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, jpeg);
        android.hardware.Camera.PictureCallback picture = org.robolectric.util.ReflectionHelpers.getField(
                com.a007.robot.icanhelp.Register.CameraInterface.getInstance(), "mJpegPictureCallback");
        picture.onPictureTaken(jpeg.toByteArray(), camera);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1500));
        if (surface.getVisibility() != android.view.View.VISIBLE) {
            for (android.view.SurfaceHolder.Callback callback : holder.getCallbacks()) {
                callback.surfaceDestroyed(holder);  // a hidden SurfaceView loses its surface
            }
        }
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
