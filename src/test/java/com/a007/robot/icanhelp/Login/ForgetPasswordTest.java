/*
 * Tests the two-step password reset. Step 1 checks the phone number, asks the stub server for a
 * code and accepts only the matching code, which starts step 2. Step 2 checks that the two
 * passwords match, sends the reset and finishes on success. The main test then uses
 * LoginActivityTest.logIn to show the old password is refused and the new one accepted. The last
 * test builds step 2 directly with a phone the server refuses.
 */
package com.a007.robot.icanhelp.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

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

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordTest {
    private static final String PHONE = "13800000004";

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    private static void type(android.app.Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void resetsPasswordAndLogsInWithTheNewOne() {
        ForgetPasswordActivity1 step1 = Robolectric.buildActivity(ForgetPasswordActivity1.class).setup().get();
        type(step1, R.id.text_user_phone, PHONE);
        Button get = step1.findViewById(R.id.button_get_verify_code);
        get.performClick();
        TestSupport.waitFor("the code", () -> StubServer.verifyCode(PHONE) != null);
        // Once the code is requested, the button is disabled and its text starts a countdown from
        // 60 seconds.
        assertFalse(get.isEnabled());
        assertEquals("60秒后重新获取", get.getText().toString());

        // The test types whichever of 000000 and 111111 differs from the issued code, so this
        // entry is always wrong.
        type(step1, R.id.verify_code, "000000".equals(StubServer.verifyCode(PHONE)) ? "111111" : "000000");
        step1.findViewById(R.id.button_next_step).performClick();
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());

        // the code the SMS would bring; 下一步 is tapped until the app holds the code too
        type(step1, R.id.verify_code, StubServer.verifyCode(PHONE));
        // A one-element array lets the lambda keep the started intent, since a local variable
        // captured by a lambda must be effectively final.
        Intent[] next = new Intent[1];
        TestSupport.waitFor("step 2", () -> {
            step1.findViewById(R.id.button_next_step).performClick();
            // getNextStartedActivity removes the intent it returns, so the intent it finds is kept
            // in next[0].
            return (next[0] = shadowOf(step1).getNextStartedActivity()) != null;
        });

        ForgetPasswordActivity2 step2 = Robolectric.buildActivity(ForgetPasswordActivity2.class, next[0]).setup().get();
        type(step2, R.id.text_password_new, "newpass");
        // A confirmation one letter short is refused on the spot; the toast is read without
        // waiting.
        type(step2, R.id.text_password_confirm, "newpas");
        step2.findViewById(R.id.button_confirm_password).performClick();
        assertEquals("两次密码不同", ShadowToast.getTextOfLatestToast());
        type(step2, R.id.text_password_confirm, "newpass");
        step2.findViewById(R.id.button_confirm_password).performClick();
        TestSupport.waitFor("the reset", step2::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());

        // Login with the old password must be refused first, before the new password is tried.
        LoginActivityTest.logIn(PHONE, "abc123");
        TestSupport.waitFor("the old password refused", () -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        Intent main = TestSupport.nextStarted(LoginActivityTest.logIn(PHONE, "newpass"));
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    }

    @Test
    public void refusesEmptyOrMalformedPhoneAndEmptyCode() {
        ForgetPasswordActivity1 step1 = Robolectric.buildActivity(ForgetPasswordActivity1.class).setup().get();
        Button get = step1.findViewById(R.id.button_get_verify_code);
        get.performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        type(step1, R.id.text_user_phone, "12800000004");
        get.performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        // A malformed number leaves the button enabled, with no countdown started.
        assertTrue(get.isEnabled());
        step1.findViewById(R.id.button_next_step).performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resetRefusedByTheServerStaysOnTheScreen() {
        // Step 2 reads the phone from the "phone" extra. With this number the server refuses the
        // reset, so the screen stays open and shows the failure toast.
        Intent intent = new Intent().putExtra("phone", "13900000009");
        ForgetPasswordActivity2 step2 = Robolectric.buildActivity(ForgetPasswordActivity2.class, intent).setup().get();
        type(step2, R.id.text_password_new, "newpass");
        type(step2, R.id.text_password_confirm, "newpass");
        step2.findViewById(R.id.button_confirm_password).performClick();
        // The test waits for any toast first, then checks which one it is.
        TestSupport.waitFor("the answer", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("密码修改失败", ShadowToast.getTextOfLatestToast());
        assertFalse(step2.isFinishing());
    }
}
