/*
 * Tests the profile tab and the screens its rows open: personal info editing (gender, school,
 * signature, city, avatar), the status screen, the settings screen and the avatar upload service.
 * Each test logs in against the per-test server and moves between screens by clicking. It checks
 * both the "user" SharedPreferences and what the server reports, which onServer reads back from a
 * new login response. The static helpers open, text and get are public for other tests, and
 * CollectionActivityTest imports them. A test ContentProvider under the MediaStore authority
 * answers the gallery's query when an avatar is picked.
 */
package com.a007.robot.icanhelp.profileActivity;

import static com.a007.robot.icanhelp.TestSupport.nextStarted;
import static com.a007.robot.icanhelp.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.a007.robot.icanhelp.MainActivity;
import com.a007.robot.icanhelp.R;
import com.a007.robot.icanhelp.SpeechApp;
import com.a007.robot.icanhelp.SplashActivity;
import com.a007.robot.icanhelp.TestSupport;
import com.a007.robot.icanhelp.Login.LoginActivity;
import com.a007.robot.icanhelp.Register.CitySelect1Activity;
import com.a007.robot.icanhelp.profileActivity.AskQuestionHistory.AskQuestionActivity;
import com.a007.robot.icanhelp.profileActivity.Collection.CollectionActivity;
import com.a007.robot.icanhelp.profileActivity.blog.BlogActivity;
import com.a007.robot.icanhelp.profileActivity.check.CheckActivity;
import com.a007.robot.icanhelp.profileActivity.setting.SettingActivity;
import com.a007.robot.icanhelp.profileActivity.sigin.SignInStatusActivity;
import com.a007.robot.icanhelp.profileActivity.update.UpdateActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

/** Profile tab, personal info, avatar, status and settings */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /** the gallery's media provider: the picked picture's row with its file path */
    public static class Gallery extends ContentProvider {
        /**
         * Must be set before the gallery is queried. While it is null, the single row's DATA
         * column is null.
         */
        static String path;
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            // Unlike FollowingTest's Contacts, this builds a new cursor on every query, so each
            // query starts before its one row.
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            c.addRow(new Object[]{path});
            return c;
        }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    private MainActivity main;

    @Before
    public void setUp() {
        TestSupport.startServer();
        main = TestSupport.loginAndOpenMain(TestSupport.PHONE, TestSupport.PASSWORD).get();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    /**
     * Returns the controller rather than the activity, so callers can pause and resume the screen
     * around activities it starts.
     */
    public static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** a GET to the stand-in, as the app's screens send it */
    public static byte[] get(String path) {
        // Wraps IOException as unchecked, so callers, including the waitFor lambdas here, need no
        // throws clause.
        try (InputStream in = new URL(SpeechApp.SERVER + path).openStream()) {
            return in.readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** a field of the user as a new login returns it */
    static String onServer(String field) {
        String login = new String(get("/admin.php/Index/login?username=" + TestSupport.PHONE
                + "&password=" + TestSupport.PASSWORD), StandardCharsets.UTF_8);
        // The leading .* is greedy, so the last "field":"value" pair in the response wins. For
        // example, "gender":"0" yields "0". If the field is missing, or its value is not a quoted
        // string, the whole response comes back unchanged and comparisons simply fail.
        return login.replaceAll(".*\"" + field + "\":\"([^\"]*)\".*", "$1");
    }

    static SharedPreferences user() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    /** runs the main looper until every AsyncTask started so far has delivered its result */
    public static void waitForAsyncTasks() {
        // A one-element array, because a lambda can only write to effectively final locals.
        boolean[] done = new boolean[1];
        // SERIAL_EXECUTOR runs its tasks one at a time in submission order, so this marker runs
        // only after every task queued on it before.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done[0] = true);
        waitFor("earlier AsyncTasks", () -> done[0]);
    }

    /** opens the profile tab, clicks one of its rows and returns the intent it started */
    private Intent profileRow(int id) {
        // The tab is clicked on every call, so repeated calls work from whichever tab the main
        // screen is showing.
        main.findViewById(R.id.tab_profile).performClick();
        // The tab's rows appear only after the click is handled, so the test waits for the row to
        // exist.
        waitFor("profile tab", () -> main.findViewById(id) != null);
        main.findViewById(id).performClick();
        return nextStarted(main);
    }

    private ActivityController<PersonalInfoActivity> openPersonalInfo() {
        return open(PersonalInfoActivity.class, profileRow(R.id.profileView));
    }

    private static int avatarWidth(ImageView view) {
        Drawable d = view.getDrawable();
        // Returns -1 when the view holds no bitmap (no drawable or a different type), so the
        // avatar wait keeps polling instead of failing on a cast.
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : -1;
    }

    @Test
    public void profileTabShowsUserAndEachRowOpensItsScreen() {
        // rows[i] and screens[i] are parallel arrays: the row at index i must open the screen at
        // the same index.
        int[] rows = {R.id.profileView, R.id.MyBlogView, R.id.signinView, R.id.collectView, R.id.answerView, R.id.settingView};
        Class<?>[] screens = {PersonalInfoActivity.class, BlogActivity.class, SignInStatusActivity.class,
                CollectionActivity.class, AskQuestionActivity.class, SettingActivity.class};
        for (int i = 0; i < rows.length; i++) {
            Intent intent = profileRow(rows[i]);
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            // The collections row passes id as the int 1, and the settings row passes one as the
            // String "1".
            if (rows[i] == R.id.collectView) assertEquals(1, intent.getIntExtra("id", 0));
            if (rows[i] == R.id.settingView) assertEquals("1", intent.getStringExtra("one"));
        }
        assertEquals("张三", text(main, R.id.profileName));
        assertEquals("电子科技大学", text(main, R.id.profileSchool));
        // the seeded avatar on the stand-in is 16 x 16
        waitFor("the avatar", () -> avatarWidth(main.findViewById(R.id.profileimg)) == 16);
    }

    @Test
    public void personalInfoSavesGenderSchoolAndCityLocallyAndOnTheServer() {
        ActivityController<PersonalInfoActivity> c = openPersonalInfo();
        PersonalInfoActivity info = c.get();
        assertEquals("男", text(info, R.id.gender));

        info.findViewById(R.id.genderView).performClick();
        // Item 1 selects 女, which is stored locally as "0".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("女", text(info, R.id.gender));
        assertEquals("0", user().getString("gender", ""));
        waitFor("gender on the stand-in", () -> onServer("gender").equals("0"));

        // school through EditActivity
        info.findViewById(R.id.schoolView).performClick();
        // Pausing before the edit screen opens and resuming after it finishes mirrors the info
        // screen going behind it and coming back. The new school is shown after the resume.
        c.pause();
        EditActivity edit = open(EditActivity.class, nextStarted(info)).get();
        ((EditText) edit.findViewById(R.id.edit_text)).setText("四川大学");
        edit.findViewById(R.id.save).performClick();
        assertTrue(edit.isFinishing());
        c.resume();
        assertEquals("四川大学", text(info, R.id.school));
        waitFor("school on the stand-in", () -> onServer("school").equals("四川大学"));

        pickCity(c);
        assertEquals("四川省成都市武侯区", text(info, R.id.address));
        assertEquals("四川省成都市武侯区", user().getString("city", ""));
        waitFor("city on the stand-in", () -> onServer("city").equals("四川省成都市武侯区"));
    }

    /** picks a city through the picker (四川省 → 成都市 → 武侯区) and comes back to the screen */
    private static void pickCity(ActivityController<PersonalInfoActivity> c) {
        PersonalInfoActivity info = c.get();
        info.findViewById(R.id.addressView).performClick();
        Intent pick = nextStarted(info);
        c.pause();
        CitySelect1Activity city = open(CitySelect1Activity.class, pick).get();
        ListView cities = city.findViewById(R.id.city_select_list);
        // Three clicks on position 0 pick the first entry at the province, city and district
        // levels. Robolectric accepts the null view.
        for (int i = 0; i < 3; i++) {
            cities.performItemClick(null, 0, 0);
        }
        // Delivers the picker's result to the info screen as the system would for a
        // started-for-result activity, with the original pick intent as the request.
        shadowOf(info).receiveResult(pick, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
        c.resume();
    }

    @Test
    public void cityChangeKeepsTheNewGenderOnTheServer() {
        ActivityController<PersonalInfoActivity> c = openPersonalInfo();
        // Gender is changed first, so the city save that follows must not write the old gender "1"
        // back to the server.
        c.get().findViewById(R.id.genderView).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        pickCity(c);
        waitFor("city on the stand-in", () -> onServer("city").equals("四川省成都市武侯区"));
        assertEquals("0", onServer("gender"));
    }

    @Test
    public void editActivitySavesNothingForBlankInput() {
        PersonalInfoActivity info = openPersonalInfo().get();
        info.findViewById(R.id.signatureView).performClick();
        EditActivity edit = open(EditActivity.class, nextStarted(info)).get();
        EditText field = edit.findViewById(R.id.edit_text);
        // A blank value keeps the editor open and leaves the stored signature unchanged. The next
        // value is trimmed before it is saved.
        field.setText("   ");
        edit.findViewById(R.id.save).performClick();
        assertFalse(edit.isFinishing());
        assertEquals("好好学习，天天向上", user().getString("sign", ""));

        field.setText(" 天天向上 ");
        edit.findViewById(R.id.save).performClick();
        assertTrue(edit.isFinishing());
        assertEquals("天天向上", user().getString("sign", ""));
        // The server save runs as an AsyncTask, so the check waits for queued tasks before reading
        // it back.
        waitForAsyncTasks();
        assertEquals("天天向上", onServer("sign"));
    }

    @Test
    public void newAvatarFromCameraOrGalleryIsShownAndUploaded() throws IOException {
        ActivityController<PersonalInfoActivity> c = openPersonalInfo();
        PersonalInfoActivity info = c.get();
        ImageView picture = info.findViewById(R.id.picture);
        // The file the camera path saves to. The upload to the server is later compared byte for
        // byte with this file.
        String saved = Environment.getExternalStorageDirectory() + "/com.a007.robot.icanhelp/pictures/" + TestSupport.PHONE + ".jpg";
        String avatar = "/user_image/" + TestSupport.PHONE + ".jpg";

        // camera: the device hands back a thumbnail in "data"
        info.findViewById(R.id.profileView).performClick();
        // In the avatar dialog, item 0 is the camera and item 1 is the gallery.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = nextStarted(info);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        c.pause();
        // A 30 by 20 thumbnail, so the displayed width of 30 proves that this bitmap is the one
        // shown.
        shadowOf(info).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888)));
        c.resume();
        assertEquals(30, avatarWidth(picture));
        byte[] taken = Files.readAllBytes(Paths.get(saved));
        runUpload();
        waitFor("the camera picture on the stand-in", () -> Arrays.equals(taken, get(avatar)));

        // gallery: the picked row's file is uploaded as it is
        File pickedFile = new File(Environment.getExternalStorageDirectory(), "DCIM/face.jpg");
        pickedFile.getParentFile().mkdirs();
        Files.copy(Paths.get("stubs/server/files/face.jpg"), pickedFile.toPath());
        Uri row = Uri.parse("content://media/external/images/media/7");
        Gallery.path = pickedFile.getPath();
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new Gallery());
        info.findViewById(R.id.profileView).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent gallery = nextStarted(info);
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        c.pause();
        shadowOf(info).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(row));
        c.resume();
        // The gallery file is shown at its own width, 16, so the picture that replaced the 30-wide
        // one is the picked file.
        assertEquals(16, avatarWidth(picture));
        runUpload();
        byte[] picked = Files.readAllBytes(pickedFile.toPath());
        waitFor("the gallery picture on the stand-in", () -> Arrays.equals(picked, get(avatar)));
    }

    /** the system's part: runs the service the activity started */
    private static void runUpload() {
        // Robolectric records started services without running them, so this builds the recorded
        // service with its own intent and runs one start command.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UploadUserImageService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(UploadUserImageService.class, service).create().startCommand(0, 1);
    }

    @Test
    public void avatarUploadIsNotRestartedWithoutItsIntent() {
        Intent upload = new Intent(RuntimeEnvironment.getApplication(), UploadUserImageService.class).putExtra("filepath", "stubs/server/files/face.jpg");
        UploadUserImageService service = Robolectric.buildService(UploadUserImageService.class, upload).create().get();
        // onStartCommand is called again with a null intent only when the service asks to be
        // sticky, as the system does when it restarts such a service. The test passes when no
        // exception is thrown.
        if (service.onStartCommand(upload, 0, 1) == android.app.Service.START_STICKY) {
            service.onStartCommand(null, 0, 2); // the system's part: a sticky service killed with its process comes back without one
        }
    }

    @Test
    public void statusIsStoredShownAndShownAgainOnReopen() {
        Intent intent = profileRow(R.id.signinView);
        SignInStatusActivity status = open(SignInStatusActivity.class, intent).get();
        // seeded status 1
        waitFor("stored status", () -> text(status, R.id.signin).equals("清水河在岗"));
        status.findViewById(R.id.dakaView).performClick();
        // Dialog item 3 shows 出差 and stores status "4" on the server.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        waitFor("new status", () -> text(status, R.id.signin).equals("出差"));
        assertEquals("4", new String(get("/admin.php/Index/getFriendSignStatus?user_id=1")));

        // A second screen, built from the same intent, reads the stored status back.
        SignInStatusActivity again = open(SignInStatusActivity.class, intent).get();
        waitFor("stored status on reopening", () -> text(again, R.id.signin).equals("出差"));
    }

    @Test
    public void userWithoutStatusSees今日未更新() {
        // 赵丽 has never set a status
        TestSupport.loginAndOpenMain("13800000004", "abc123");
        SignInStatusActivity status = Robolectric.buildActivity(SignInStatusActivity.class).setup().get();
        waitForAsyncTasks();
        assertEquals("今日未更新", text(status, R.id.signin));
    }

    @Test
    public void settingsShowVersionOpenUpdateAndReviewAndLogOut() {
        SettingActivity setting = open(SettingActivity.class, profileRow(R.id.settingView)).get();
        assertEquals("当前版本：1", text(setting, R.id.version_text));
        setting.findViewById(R.id.updateView).performClick();
        assertEquals(UpdateActivity.class.getName(), nextStarted(setting).getComponent().getClassName());
        setting.findViewById(R.id.checkView).performClick();
        assertEquals(CheckActivity.class.getName(), nextStarted(setting).getComponent().getClassName());

        // Logging out starts the login screen, finishes settings and empties the "user"
        // preferences. A new splash screen then goes straight to login.
        setting.findViewById(R.id.logoutView).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(setting).getComponent().getClassName());
        assertTrue(setting.isFinishing());
        assertTrue(user().getAll().isEmpty());
        // a restart now goes to the login screen
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }
}
