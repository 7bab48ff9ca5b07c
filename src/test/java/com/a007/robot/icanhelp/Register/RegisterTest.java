/*
 * Drives the five registration screens under Robolectric against a StubServer restarted for each
 * test. registersNewAccountWithPhoto goes through every screen in turn. next() waits for the
 * intent each screen starts, checks its target class and builds that activity from it, so the
 * extras a screen passes on reach the following one. The other tests each build a single screen
 * with a hand-made UserInfo extra, under the key that screen reads, and check only that screen's
 * refusals. The rows the server stores and a final login show that the entered data was sent.
 */
package com.a007.robot.icanhelp.Register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.a007.robot.icanhelp.Login.LoginActivity;
import com.a007.robot.icanhelp.Login.UserInfo;
import com.a007.robot.icanhelp.MainActivity;
import com.a007.robot.icanhelp.R;
import com.a007.robot.icanhelp.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    /**
     * Phone number registered by the full pass, then looked up among the server's users rows and
     * used to log in; it differs from TestSupport.PHONE, which step5RefusalStays uses.
     */
    private static final String PHONE = "13900000005";

    @Before
    public void setUp() {
        // Restarting with the seed data means an account registered by an earlier test is gone
        // again.
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    /**
     * setText changes the field as typing would, and the screens react to it without a click, as
     * step 1's tick after typing shows.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        // Works for EditText fields too, since EditText is a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void waitForToast(String text) {
        // Needed when the toast follows a server answer on a background thread; the check runs
        // after each idle of the main looper, for up to 15 seconds.
        TestSupport.waitFor(text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** the screen the given one starts next, opened with its intent */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // nextStarted keeps idling the main looper until the activity reports a started intent.
        Intent intent = TestSupport.nextStarted(from);
        // Fails here with a clear message when a screen opened some other activity, rather than
        // later while building the wrong class.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building from the started intent hands over its extras; setup() runs the screen through
        // create, start and resume.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void pick(ListView list, String item) {
        // The picker reuses one list for every level, so each call searches whatever level is
        // showing now, by equals on the adapter's items.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (item.equals(list.getAdapter().getItem(i))) {
                // No row view is passed; position and id are both i.
                list.performItemClick(null, i, i);
                return;
            }
        }
        // The wanted name is not on the level the list shows.
        throw new AssertionError("no " + item);
    }

    /**
     * Builds the UserInfo a single-screen test passes in, with a fixed password and a face image
     * named phone + ".jpg".
     */
    private static UserInfo user(String name, String jobNum, String phone) {
        UserInfo user = new UserInfo();
        user.setRealName(name);
        user.setJobNum(jobNum);
        user.setPhoneNum(phone);
        user.setPassword("pw5555");
        user.setFaceImage(phone + ".jpg");
        return user;
    }

    @Test
    public void registersNewAccountWithPhoto() {
        CameraInterface.lastPhoto = null;  // no photo yet, as in a new process
        RegisterActivity1 s1 = Robolectric.buildActivity(RegisterActivity1.class).setup().get();
        ((Spinner) s1.findViewById(R.id.spinner1)).setSelection(1);
        // The spinner's selection callback is delivered through the main looper, so it must run
        // before the label is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Spinner position 1 turns the number label into a student-number label; the same choice
        // later shows as job 学生 on step 5.
        assertEquals("学    号：", text(s1, R.id.gonghao));
        type(s1, R.id.realName_new, "刘洋");
        type(s1, R.id.jobNumm_new, "2016005");
        // The roster check answers from the server on a background thread; the isMatch tick turns
        // visible once the pair matches, and the success toast comes with it.
        TestSupport.waitFor("the tick", () -> s1.findViewById(R.id.isMatch).getVisibility() == View.VISIBLE);
        assertEquals("姓名和工号匹配成功", ShadowToast.getTextOfLatestToast());
        s1.findViewById(R.id.nextTip2).performClick();

        RegisterActivity2 s2 = next(s1, RegisterActivity2.class);
        type(s2, R.id.phoneNum_new, PHONE);
        type(s2, R.id.password_new, "pw5555");
        type(s2, R.id.passwordconfirmReg_new, "pw5555");
        // The code shown on screen is typed back exactly.
        type(s2, R.id.register_yanzheng, text(s2, R.id.yanzhengText2));
        assertEquals(View.VISIBLE, s2.findViewById(R.id.isMatch2).getVisibility());
        s2.findViewById(R.id.nextTip3).performClick();

        RegisterActivity3 s3 = next(s2, RegisterActivity3.class);
        // Choosing female is what the stored gender "0" below reflects.
        s3.findViewById(R.id.female_new).performClick();
        type(s3, R.id.idNum_new, "510104199805050024");
        s3.findViewById(R.id.tv_city1_new).performClick();
        // The click starts the picker at once, so the intent is read without waiting.
        Intent pickCity = shadowOf(s3).getNextStartedActivity();
        CitySelect1Activity picker = Robolectric.buildActivity(CitySelect1Activity.class, pickCity).setup().get();
        ListView list = picker.findViewById(R.id.city_select_list);
        // Each pick moves the same list one level down: province, then city, then district.
        pick(list, "四川省");
        pick(list, "成都市");
        pick(list, "武侯区");
        // After the district the picker sets result code 8.
        assertEquals(8, shadowOf(picker).getResultCode());
        // receiveResult calls s3's onActivityResult with the picker's result, as Android would
        // when the picker returns.
        shadowOf(s3).receiveResult(pickCity, 8, shadowOf(picker).getResultIntent());
        // The three names are joined with no separator.
        assertEquals("四川省成都市武侯区", text(s3, R.id.tv_city1_new));
        type(s3, R.id.schoolReg_new, "电子科技大学");
        s3.findViewById(R.id.nextTip4).performClick();

        RegisterActivity4 s4 = next(s3, RegisterActivity4.class);
        s4.findViewById(R.id.nextTip1).performClick();
        // The next button refuses to move on before a photo exists, which is why lastPhoto was
        // cleared at the start.
        assertEquals("还未拍照", ShadowToast.getTextOfLatestToast());
        // takePhoto acts as the front camera: faces found, then a JPEG handed in; the photo view
        // turns visible afterwards.
        TestSupport.takePhoto(s4);
        assertEquals(View.VISIBLE, s4.findViewById(R.id.myPhoto_new).getVisibility());
        s4.findViewById(R.id.nextTip1).performClick();

        RegisterActivity5 s5 = next(s4, RegisterActivity5.class);
        // These values were entered on steps 1 and 2 and reached step 5 through the intent extras
        // of every screen in between.
        assertEquals("刘洋", text(s5, R.id.realName_reg5));
        assertEquals("学生", text(s5, R.id.job_reg5));
        assertEquals(PHONE, text(s5, R.id.phoneNum_reg5));
        s5.findViewById(R.id.register_reg5).performClick();
        assertEquals(LoginActivity.class.getName(), TestSupport.nextStarted(s5).getComponent().getClassName());

        // get() throws if no stored row has this phone number, failing the test.
        Map<String, Object> stored = StubServer.rows("users").stream()
                .filter(u -> PHONE.equals(u.get("phoneNum"))).findFirst().get();
        assertEquals("刘洋", stored.get("realName"));
        assertEquals("学生", stored.get("job"));
        assertEquals("0", stored.get("gender"));
        assertEquals("510104199805050024", stored.get("idNum"));
        assertEquals("四川省成都市武侯区", stored.get("city"));
        assertEquals("电子科技大学", stored.get("school"));
        // The photo was uploaded and is served under the phone number plus ".jpg".
        assertTrue(TestSupport.serverGet("/user_image/" + PHONE + ".jpg").length() > 0);

        // A fresh login with the new credentials reaching MainActivity shows the account is
        // usable.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_phoneNum, PHONE);
        type(login, R.id.login_password, "pw5555");
        login.findViewById(R.id.login_button).performClick();
        assertEquals(MainActivity.class.getName(), TestSupport.nextStarted(login).getComponent().getClassName());
    }

    @Test
    public void step1ChecksTheRoster() {
        RegisterActivity1 s1 = Robolectric.buildActivity(RegisterActivity1.class).setup().get();
        // With both fields empty, the check refuses at once, with no server call.
        s1.findViewById(R.id.yanzheng).performClick();
        assertEquals("姓名和工号(学号)为必填项，请不要为空", ShadowToast.getTextOfLatestToast());

        // a matched pair no longer holds once the name is changed
        type(s1, R.id.realName_new, "刘洋");
        type(s1, R.id.jobNumm_new, "2016005");
        // Wait for the tick first, so the later refusal comes from the name change, not from an
        // unfinished check.
        TestSupport.waitFor("the tick", () -> s1.findViewById(R.id.isMatch).getVisibility() == View.VISIBLE);
        type(s1, R.id.realName_new, "陈静");
        s1.findViewById(R.id.nextTip2).performClick();
        assertEquals("姓名和工号(学号)不匹配,请修改", ShadowToast.getTextOfLatestToast());
        // Refusal means no activity was started.
        assertNull(shadowOf(s1).getNextStartedActivity());

        type(s1, R.id.realName_new, "张三");
        type(s1, R.id.jobNumm_new, "2016001");
        // This pair already has an account on the server; the screen says so and leaves the tick
        // hidden.
        waitForToast("已经注册，请直接登录");
        assertEquals(View.INVISIBLE, s1.findViewById(R.id.isMatch).getVisibility());

        type(s1, R.id.realName_new, "陈静");
        type(s1, R.id.jobNumm_new, "2016099");
        // An unknown pair, checked on request by the server.
        s1.findViewById(R.id.yanzheng).performClick();
        waitForToast("姓名和工号(学号)不匹配,请修改");
        // Clears the earlier toast so the next assertion sees only the one raised by the click
        // below.
        ShadowToast.reset();
        s1.findViewById(R.id.nextTip2).performClick();
        assertEquals("姓名和工号(学号)不匹配,请修改", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(s1).getNextStartedActivity());
    }

    @Test
    public void step2ChecksPhonePasswordsAndCode() {
        // Step 2 reads the "userInfo" extra; the phone is left empty because this step enters it.
        Intent intent = new Intent().putExtra("userInfo", user("刘洋", "2016005", ""));
        RegisterActivity2 s2 = Robolectric.buildActivity(RegisterActivity2.class, intent).setup().get();
        // Ten digits, one fewer than PHONE; the latest toast is the phone error even though the
        // confirmation is still empty.
        type(s2, R.id.phoneNum_new, "1390000000");
        type(s2, R.id.password_new, "pw5555");
        s2.findViewById(R.id.nextTip3).performClick();
        assertEquals("手机号码不符合规则", ShadowToast.getTextOfLatestToast());
        type(s2, R.id.phoneNum_new, PHONE);
        // The confirmation differs from the password by one character.
        type(s2, R.id.passwordconfirmReg_new, "pw555");
        s2.findViewById(R.id.nextTip3).performClick();
        assertEquals("两次输入的密码不同，请重新输入", ShadowToast.getTextOfLatestToast());
        type(s2, R.id.passwordconfirmReg_new, "pw5555");
        String code = text(s2, R.id.yanzhengText2);
        // The upper-cased copy is refused, which relies on an exact comparison and on the shown
        // code containing lower-case letters.
        type(s2, R.id.register_yanzheng, code.toUpperCase());
        s2.findViewById(R.id.nextTip3).performClick();
        assertEquals("验证码输入错误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(s2).getNextStartedActivity());
    }

    @Test
    public void step3ChecksIdNumberOrSkips() {
        // Step 3 reads the "userInfo2" extra.
        Intent intent = new Intent().putExtra("userInfo2", user("刘洋", "2016005", PHONE));
        RegisterActivity3 s3 = Robolectric.buildActivity(RegisterActivity3.class, intent).setup().get();
        // All fields are still empty.
        s3.findViewById(R.id.nextTip4).performClick();
        assertEquals("请填写完整信息", ShadowToast.getTextOfLatestToast());

        // Its last digit differs from the valid 510104199805050024 used in the full pass, so only
        // the check digit is wrong.
        type(s3, R.id.idNum_new, "510104199805050025");
        City city = new City();
        city.setProvince("四川省");
        city.setCity("绵阳市");
        city.setDistrict("涪城区");
        s3.findViewById(R.id.tv_city1_new).performClick();
        // Answers the city click the way the picker would: result code 8 and a City under "city".
        shadowOf(s3).receiveResult(shadowOf(s3).getNextStartedActivity(), 8, new Intent().putExtra("city", city));
        type(s3, R.id.schoolReg_new, "电子科技大学");
        s3.findViewById(R.id.nextTip4).performClick();
        // Everything else is filled, so the ID number alone causes the refusal.
        assertEquals("身份证号码不符合规则", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(s3).getNextStartedActivity());

        // Skipping goes to step 4 with no checks and sets the static RegisterActivity3.jump flag.
        s3.findViewById(R.id.jump_tip).performClick();
        assertEquals(RegisterActivity4.class.getName(), shadowOf(s3).getNextStartedActivity().getComponent().getClassName());
        assertTrue(RegisterActivity3.jump);
    }

    @Test
    public void step5RefusalStays() {
        // Step 5 reads the "userInfo4" extra; TestSupport.PHONE is a seeded account, so the server
        // refuses the registration.
        Intent intent = new Intent().putExtra("userInfo4", user("陈静", "2016006", TestSupport.PHONE));
        RegisterActivity5 s5 = Robolectric.buildActivity(RegisterActivity5.class, intent).setup().get();
        s5.findViewById(R.id.register_reg5).performClick();
        // The refusal arrives from the server, so this waits for the toast.
        waitForToast("注册失败，该用户已注册或不在名单中");
        // After a refusal the screen neither finishes nor opens another screen.
        assertFalse(s5.isFinishing());
        assertNull(shadowOf(s5).getNextStartedActivity());
    }
}
