/*
 * Tests the app's handler for the push service's notification-opened broadcast. send broadcasts
 * that action with an extra JSON string, runs the main looper so the receiver gets it, and returns
 * the intent the app started, or null. open builds the activity for that intent. Type "1" opens
 * QuestionDetailActivity and keeps the question in the "questionPushed" preferences, and type "0"
 * opens Help_message_detail. A missing extra, text that is not JSON, or JSON lacking a field the
 * tests leave out starts nothing.
 */
package com.a007.robot.icanhelp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.a007.robot.icanhelp.Adapters.Help_message_detail;
import com.a007.robot.icanhelp.profileActivity.AnswerPush.QuestionDetailActivity;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyReceiverTest {

    /** the push service broadcasts that the user opened a notification with this extra JSON; the screen it starts */
    static Intent send(String extra) {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).putExtra(JPushInterface.EXTRA_EXTRA, extra));
        // The broadcast is delivered on the main looper, so the looper is idled before looking for
        // a started activity.
        shadowOf(Looper.getMainLooper()).idle();
        // The started activity is read from the application, because the receiver has no activity
        // of its own.
        return shadowOf(app).getNextStartedActivity();
    }

    static Activity open(String extra) {
        Intent started = send(extra);
        try {
            // The class comes from the intent itself, so the test gets whichever screen the
            // receiver chose and checks it with instanceof afterwards.
            return Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aQuestionPushOpensTheQuestionAndSubmitClosesIt() {
        Activity activity = open("{\"type\":\"1\",\"id\":\"2\",\"name\":\"李梅\",\"face_image\":\"13800000002.jpg\","
                + "\"time\":\"2017-03-20 10:00:00\",\"question\":\"学费可以分期交吗\"}");
        assertTrue(activity instanceof QuestionDetailActivity);
        assertEquals("李梅", text(activity, R.id.quser_name));
        assertEquals("2017-03-20 10:00:00", text(activity, R.id.quser_time));
        assertEquals("学费可以分期交吗", text(activity, R.id.quser_question));
        activity.findViewById(R.id.quser_submit).performClick();
        // Submitting on the question screen finishes it.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anOpenedQuestionIsKeptInItsPreferences() {
        open("{\"type\":\"1\",\"id\":\"2\",\"name\":\"李梅\",\"face_image\":\"13800000002.jpg\","
                + "\"time\":\"2017-03-20 10:00:00\",\"question\":\"学费可以分期交吗\"}");
        android.content.SharedPreferences kept = RuntimeEnvironment.getApplication().getSharedPreferences("questionPushed", Context.MODE_PRIVATE);
        // The JSON "id" arrives as the string "2" and is kept as the int 2.
        assertEquals(2, kept.getInt("user_id", 0));
        assertEquals("学费可以分期交吗", kept.getString("question", null));
    }

    @Test
    public void anyOtherPushOpensTheHelpRequest() {
        Activity activity = open("{\"type\":\"0\",\"head_image\":\"13800000003.jpg\",\"user_name\":\"王建国\","
                + "\"time\":\"2017-03-11 14:20:00\",\"title\":\"招募数据整理助手\",\"context\":\"整理问卷数据\"}");
        assertTrue(activity instanceof Help_message_detail);
        assertEquals("王建国", text(activity, R.id.detailname));
        assertEquals("2017-03-11 14:20:00", text(activity, R.id.detailtime));
        assertEquals("招募数据整理助手", text(activity, R.id.detailtitle));
        assertEquals("整理问卷数据", text(activity, R.id.detailcontext));
    }

    @Test
    public void aPushWithoutJsonOpensNothing() {
        // Both a missing extra and a plain string that is not JSON leave nothing started.
        assertNull(send(null));
        assertNull(send("学费"));
    }

    @Test
    public void aPushMissingADetailOpensNothing() {
        // Type "1" without id or face_image, and type "0" with only a name and a title, each start
        // nothing.
        assertNull(send("{\"type\":\"1\",\"name\":\"李梅\",\"time\":\"2017-03-20 10:00:00\",\"question\":\"学费可以分期交吗\"}"));
        assertNull(send("{\"type\":\"0\",\"user_name\":\"王建国\",\"title\":\"招募数据整理助手\"}"));
    }
}
