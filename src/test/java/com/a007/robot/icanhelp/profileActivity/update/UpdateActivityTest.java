/*
 * Tests the update check started from settings. The screen asks the server for the newest version
 * and offers an update in a dialog when it is newer than the installed versionCode 1. It then
 * downloads the package to a fixed path on external storage while a progress dialog shows, starts
 * the installer and closes. The download continues a shorter partial file from where it stopped
 * but replaces one longer than the package. A server gone before or during the download, a cut-off
 * response or an unwritable folder must each end in an error dialog whose button closes the
 * screen; setUp logs in and sets up a mounted card with room before each test.
 */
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
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;

import stubserver.StubServer;

/** Update check from the settings screen */
@RunWith(RobolectricTestRunner.class)
public class UpdateActivityTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
        TestSupport.loginAndOpenMain(TestSupport.PHONE, TestSupport.PASSWORD);
        // the device: a mounted card with room to spare
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers 100000 blocks as total, free and available for the storage directory, so a
        // free-space check sees ample room.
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
        // The UpdateActivity is built from the Intent that the 检查更新 tap started.
        return open(UpdateActivity.class, nextStarted(setting)).get();
    }

    private static AlertDialog latestAlert() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** an answer dialog is up, not the checking one that shows while the request runs */
    private static boolean answerShown() {
        // ProgressDialog is itself an AlertDialog, so it is excluded explicitly; otherwise the
        // checking dialog would count as the answer.
        return latestAlert() != null && latestAlert().isShowing() && !(latestAlert() instanceof ProgressDialog);
    }

    /** where the package is downloaded to, its folder made */
    private static File apkFile() {
        File apk = new File(Environment.getExternalStorageDirectory(), "com.a007.robot.icanhelp/成电财宝.apk");
        // mkdirs lets a test place a partial file there before the download, and lets the
        // unwritable-package test swap the folder for a file.
        apk.getParentFile().mkdirs();
        return apk;
    }

    /** opens the update, waits for its dialog and taps 现在升级 (before runs first) */
    private static UpdateActivity download(Runnable before) {
        UpdateActivity update = openUpdate();
        waitFor("the update dialog", UpdateActivityTest::answerShown);
        // The message must match exactly, including its leading and trailing spaces.
        assertEquals("  我们为您准备好了新的更新版本哦  ", shadowOf(latestAlert()).getMessage().toString());
        // before runs while the dialog is up, between the version check and the download, so a
        // test can break the server at that point.
        before.run();
        latestAlert().getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // 现在升级
        // Runs the work the click posted to the main looper before the caller checks the outcome.
        shadowOf(Looper.getMainLooper()).idle();
        return update;
    }

    /** an error dialog with this title shows; its button closes the screen */
    private static void failsWith(UpdateActivity update, String title) {
        waitFor("the error dialog", UpdateActivityTest::answerShown);
        assertEquals(title, shadowOf(latestAlert()).getTitle().toString());
        // The error dialog's positive button must close the screen.
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(update.isFinishing());
    }

    @Test
    public void newerVersionDownloadsResumingFromTheFileAndStartsTheInstall() throws IOException {
        byte[] served = get("/app/icanhelp.apk");
        File apk = apkFile();
        // an earlier download stopped after 100 bytes: they stay, the rest is fetched from there
        byte[] kept = new byte[100];
        Files.write(apk.toPath(), kept);

        UpdateActivity update = download(() -> { });
        // At this point the newest dialog is the download's progress dialog.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());

        Intent install = nextStarted(update);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The installer is asked to view the file with the APK MIME type.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(Uri.fromFile(apk), install.getData());
        // The progress ends at 100.
        assertEquals(100, progress.getProgress());
        // Bytes 0 to 99 stay the 100 kept zero bytes and bytes from 100 on come from the served
        // package, so for a package of N bytes only N minus 100 are fetched.
        byte[] expected = Arrays.copyOf(kept, served.length);
        System.arraycopy(served, 100, expected, 100, served.length - 100);
        assertArrayEquals(expected, Files.readAllBytes(apk.toPath()));
        assertTrue(update.isFinishing());
    }

    @Test
    public void aLongerPackageLeftFromAnOlderUpdateIsReplaced() throws IOException {
        byte[] served = get("/app/icanhelp.apk");
        File apk = apkFile();
        // The leftover is 100 bytes longer than the package, so it cannot be resumed; the file
        // must end up exactly the served bytes.
        Files.write(apk.toPath(), new byte[served.length + 100]);
        UpdateActivity update = download(() -> { });
        assertEquals(Uri.fromFile(apk), nextStarted(update).getData());
        assertArrayEquals(served, Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void downloadWithTheServerGoneShowsTheNetworkError() {
        // The version check succeeds, and the server stops only before 现在升级 is tapped, so just the
        // download fails.
        failsWith(download(TestSupport::stopServer), "网络错误");
    }

    @Test
    public void downloadCutOffMidwayShowsTheNetworkError() throws IOException {
        // Port 0 lets the system pick a free port, and the socket is closed when the test ends.
        try (ServerSocket cut = new ServerSocket(0)) {
            new Thread(() -> {
                try (Socket s = cut.accept()) {
                    s.getInputStream().read(new byte[4096]);
                    // Announces a chunked body and a first chunk of hex 64, that is 100, bytes.
                    s.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n64\r\n".getBytes());
                    // Sends those 100 bytes, then the socket closes without the final zero-length
                    // chunk, so the body ends early.
                    s.getOutputStream().write(new byte[100]);
                } catch (IOException ignored) {
                }
            }).start();
            // Points the server's version row at this socket so the download goes there.
            StubServer.rows("version").get(0).put("apkDownUrl", "http://127.0.0.1:" + cut.getLocalPort() + "/app/icanhelp.apk");
            failsWith(download(() -> { }), "网络错误");
        }
    }

    @Test
    public void packageThatCannotBeWrittenShowsAnError() throws IOException {
        // a file stands where the package's folder should be
        File folder = apkFile().getParentFile();
        // The folder is removed and a plain file is created under its name, so the package cannot
        // be written inside it.
        folder.delete();
        folder.createNewFile();
        // A storage failure uses the title 错误, not the network error title.
        failsWith(download(() -> { }), "错误");
    }

    @Test
    public void sameVersionSaysNoUpdateAndCloses() {
        // the installed app is already version 2, the stand-in's version
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionCode = 2;
        // The installed versionCode is now 2, the same as the server's, so no update is offered.
        UpdateActivity update = openUpdate();
        // With no update the screen only shows a toast and finishes, so finishing is what the wait
        // needs.
        waitFor("the answer", update::isFinishing);
        assertEquals("亲，没有更新哦", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serverDownShowsTheNetworkErrorDialog() {
        TestSupport.stopServer();
        // Here the version request itself fails, before any dialog offers an update.
        failsWith(openUpdate(), "网络错误");
    }
}
