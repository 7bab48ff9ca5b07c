/*
 * Tests the login screen. logIn builds a LoginActivity, types the two fields and taps the button.
 * It returns the activity so a test can read the toast or the screen that was started. A
 * successful login starts MainActivity, whose static fields are checked once it is set up. A
 * refusal leaves the login screen open with nothing started.
 */
package com.a007.robot.icanhelp.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.a007.robot.icanhelp.MainActivity;
import com.a007.robot.icanhelp.R;
import com.a007.robot.icanhelp.Register.RegisterActivity1;
import com.a007.robot.icanhelp.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    /** types phone and password on a LoginActivity and taps 登录 */
    static LoginActivity logIn(String phone, String password) {
        // Each call builds a fresh activity, so one test can try several logins without text left
        // over from the last one.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_phoneNum)).setText(phone);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        return login;
    }

    @Test
    public void logsInAndOpensMain() {
        Intent main = TestSupport.nextStarted(logIn("13800000003", "654321"));
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The static fields are checked only after MainActivity has been set up from the started
        // intent.
        Robolectric.buildActivity(MainActivity.class, main).setup();
        assertEquals(3, MainActivity.userID);
        assertEquals("王建国", MainActivity.RealName);
        assertEquals("13800000003", MainActivity.PhoneNum);
        assertEquals("13800000003.jpg", MainActivity.FaceImageName);
        assertEquals("教师", MainActivity.job);
        // setAtten is compared as a set of strings, here holding a single id.
        assertEquals(new HashSet<>(Arrays.asList("1")), MainActivity.setAtten);
    }

    @Test
    public void refusesEmptyFieldsAndWrongPassword() {
        // Empty fields are refused at once, so the toast is read right after the click, with no
        // wait.
        logIn("", "123456");
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        logIn(TestSupport.PHONE, "");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());

        LoginActivity login = logIn(TestSupport.PHONE, "654321");
        // A wrong password needs the server's answer, so the test waits for the toast. After it,
        // no screen has been started and login is not finishing.
        TestSupport.waitFor("the refusal", () -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void linksOpenRegisterAndForgottenPassword() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_register).performClick();
        // getNextStartedActivity removes the intent it returns, so the second check sees only the
        // intent for the forgotten-password screen.
        assertEquals(RegisterActivity1.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        login.findViewById(R.id.login_forget_password).performClick();
        assertEquals(ForgetPasswordActivity1.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
