package com.a007.robot.icanhelp.profileActivity.update;

import static com.a007.robot.icanhelp.TestSupport.nextStarted;
import static com.a007.robot.icanhelp.TestSupport.waitFor;
import static com.a007.robot.icanhelp.profileActivity.ProfileTest.get;
import static com.a007.robot.icanhelp.profileActivity.ProfileTest.open;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.a007.robot.icanhelp.R;
import com.a007.robot.icanhelp.TestSupport;
import com.a007.robot.icanhelp.profileActivity.setting.SettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

/** Update check from the settings screen (issue 8 job 3) */
@RunWith(RobolectricTestRunner.class)
public class UpdateActivityTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
        TestSupport.loginAndOpenMain(TestSupport.PHONE, TestSupport.PASSWORD);
        // the device: a mounted card with room to spare
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    /** settings → 检查更新, as the user reaches it (the installed versionCode is 1) */
    private static UpdateActivity openUpdate() {
        SettingActivity setting = open(SettingActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                SettingActivity.class).putExtra("one", "1")).get();
        setting.findViewById(R.id.updateView).performClick();
        return open(UpdateActivity.class, nextStarted(setting)).get();
    }

    private static AlertDialog latestAlert() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** an answer dialog is up, not the checking one that shows while the request runs */
    private static boolean answerShown() {
        return latestAlert() != null && latestAlert().isShowing() && !(latestAlert() instanceof ProgressDialog);
    }

    @Test
    public void newerVersionDownloadsResumingFromTheFileAndStartsTheInstall() throws IOException {
        byte[] served = get("/app/icanhelp.apk");
        File apk = new File(Environment.getExternalStorageDirectory(), "com.a007.robot.icanhelp/成电财宝.apk");
        apk.getParentFile().mkdirs();
        // an earlier download stopped after 100 bytes: they stay, the rest is fetched from there
        byte[] kept = new byte[100];
        Files.write(apk.toPath(), kept);

        UpdateActivity update = openUpdate();
        waitFor("the update dialog", UpdateActivityTest::answerShown);
        assertEquals("  我们为您准备好了新的更新版本哦  ", shadowOf(latestAlert()).getMessage().toString());
        latestAlert().getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // 现在升级
        shadowOf(Looper.getMainLooper()).idle();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());

        Intent install = nextStarted(update);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals(100, progress.getProgress());
        byte[] expected = Arrays.copyOf(kept, served.length);
        System.arraycopy(served, 100, expected, 100, served.length - 100);
        assertArrayEquals(expected, Files.readAllBytes(apk.toPath()));
        assertTrue(update.isFinishing());
    }

    @Test
    public void sameVersionSaysNoUpdateAndCloses() {
        // the installed app is already version 2, the stand-in's version
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionCode = 2;
        UpdateActivity update = openUpdate();
        waitFor("the answer", update::isFinishing);
        assertEquals("亲，没有更新哦", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serverDownShowsTheNetworkErrorDialog() {
        TestSupport.stopServer();
        UpdateActivity update = openUpdate();
        waitFor("the error dialog", UpdateActivityTest::answerShown);
        assertEquals("网络错误", shadowOf(latestAlert()).getTitle().toString());
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(update.isFinishing());
    }
}
