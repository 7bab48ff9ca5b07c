/*
 * Tests publishing a help request. openPublish reaches the publish screen through the help tab's
 * floating menu, and fill and choices set up the form. publish taps the button and returns the row
 * the stub server's "queue" table gained. Each test then checks that row, the row in "pushes" and
 * the tags left on JPushInterface. The third test destroys the screen before the answer arrives,
 * to show the request still reaches the server.
 */
package com.a007.robot.icanhelp.Help;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import com.a007.robot.icanhelp.Help.help.Help_Main_Activity;
import com.a007.robot.icanhelp.Help.help.HelpMainActivityTest;
import com.a007.robot.icanhelp.R;
import com.a007.robot.icanhelp.TestSupport;

import cn.jpush.android.api.JPushInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HelpPublishTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    /** from the help tab's floating menu to the publish screen */
    static ActivityController<Help_publish> openPublish(String phone, String password) {
        Help_Main_Activity help = HelpMainActivityTest.openHelp(phone, password);
        // The page-1 list sits two parents below the view that holds the floating menu, so the
        // menu buttons are found from there. The expand button is clicked before
        // help_floatbutton1.
        View page = (View) HelpMainActivityTest.page(help, 1).getParent().getParent();
        page.findViewById(com.getbase.floatingactionbutton.R.id.fab_expand_menu_button).performClick();
        page.findViewById(R.id.help_floatbutton1).performClick();
        Intent publish = TestSupport.nextStarted(help);
        assertEquals(Help_publish.class.getName(), publish.getComponent().getClassName());
        return Robolectric.buildActivity(Help_publish.class, publish).setup();
    }

    /**
     * The view with this id has to be an EditText, or the cast throws.
     */
    static void fill(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** picks the task type; the choices the second spinner then offers */
    static List<String> choices(Activity activity, String taskType) {
        Spinner types = activity.findViewById(R.id.spinner1);
        Spinner who = activity.findViewById(R.id.spinner2);
        // Every position whose item equals taskType is selected, so with duplicates the last one
        // wins. With no match the selection stays as it was, and the wait below never sees its
        // expected count.
        for (int i = 0; i < types.getCount(); i++) {
            if (types.getItemAtPosition(i).equals(taskType)) types.setSelection(i);
        }
        // The second spinner's choices follow the task type, so the wait expects 2 items for 委托任务
        // and 1 for any other type.
        TestSupport.waitFor("the second spinner", () -> who.getAdapter() != null
                && who.getAdapter().getCount() == (taskType.equals("委托任务") ? 2 : 1));
        SpinnerAdapter adapter = who.getAdapter();
        List<String> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) items.add(adapter.getItem(i).toString());
        return items;
    }

    static Map<String, Object> publish(Activity activity) {
        // The rows are counted before the tap so the new row can be found by size. With 3 rows
        // before, 4 are expected, and the last one is returned.
        int before = StubServer.rows("queue").size();
        activity.findViewById(R.id.publish_button).performClick();
        // The condition asks for exactly one push row in total, so the helper suits a single
        // publish per test.
        TestSupport.waitFor("the published request", () -> activity.isFinishing() && StubServer.rows("pushes").size() == 1);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        List<Map<String, Object>> queue = StubServer.rows("queue");
        assertEquals(before + 1, queue.size());
        return queue.get(queue.size() - 1);
    }

    @Test
    public void aStudentPublishesARequestForReviewAndPush() {
        Activity activity = openPublish(TestSupport.PHONE, TestSupport.PASSWORD).get();
        fill(activity, R.id.publish_title, "求一份实验报告模板");
        fill(activity, R.id.publish_context, "财务实验课需要模板");
        // With 科研任务 the second spinner offers a single choice.
        assertEquals(List.of("大V用户"), choices(activity, "科研任务"));
        View extra = activity.findViewById(R.id.expandView);
        // The money, deadline and range fields are hidden until expand_button is clicked.
        assertEquals(View.GONE, extra.getVisibility());
        activity.findViewById(R.id.expand_button).performClick();
        assertEquals(View.VISIBLE, extra.getVisibility());
        fill(activity, R.id.publish_money, "50");
        fill(activity, R.id.publish_deadline, "5");
        fill(activity, R.id.publish_range, "2");

        Map<String, Object> queued = publish(activity);
        // The stub returns whole numbers as Long, so the expected values are written 0L, 1L and so
        // on. assertEquals with an Integer would fail.
        assertEquals(0L, queued.get("message_type"));
        assertEquals(1L, queued.get("user_id"));
        assertEquals("张三", queued.get("realName"));
        assertEquals("13800000001.jpg", queued.get("faceImage"));
        assertEquals("13800000001", queued.get("phoneNum"));
        assertEquals("求一份实验报告模板", queued.get("message_title"));
        assertEquals("财务实验课需要模板", queued.get("message_text"));
        assertEquals("科研任务", queued.get("taskType"));
        assertEquals("大V用户", queued.get("who"));
        // Money, deadline and range are typed as text and come back stored as the numbers 50, 5
        // and 2.
        assertEquals(List.of(50L, 5L, 2L), List.of(queued.get("money"), queued.get("deadline"), queued.get("ranges")));
        Map<String, Object> push = StubServer.rows("pushes").get(0);
        assertEquals("求一份实验报告模板", push.get("title"));
        assertEquals("大V用户", push.get("who"));
        // After this publish the device's tag set holds only 普通用户, not the who value the request
        // carried.
        assertEquals(Set.of("普通用户"), JPushInterface.getTags());
    }

    @Test
    public void aTeachersRequestTagsBigVAndAnEmptyRangeIsOne() {
        // A second account from the stub's data; its publish ends with the other tag, 大V用户.
        Activity activity = openPublish("13800000003", "654321").get();
        fill(activity, R.id.publish_title, "招助教");
        // With 委托任务 there are two choices, and the untouched first one, 普通用户, is what gets queued.
        assertEquals(List.of("普通用户", "大V用户"), choices(activity, "委托任务"));
        // Two clicks toggle the extra fields open and shut, so money, deadline and range are left
        // empty.
        activity.findViewById(R.id.expand_button).performClick();
        activity.findViewById(R.id.expand_button).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.expandView).getVisibility());

        Map<String, Object> queued = publish(activity);
        assertEquals("委托任务", queued.get("taskType"));
        assertEquals("普通用户", queued.get("who"));
        // An empty range is queued as 1.
        assertEquals(1L, queued.get("ranges"));
        assertEquals(Set.of("大V用户"), JPushInterface.getTags());
    }

    @Test
    public void leavingBeforeTheAnswerArrivesStillQueuesTheRequest() {
        ActivityController<Help_publish> screen = openPublish(TestSupport.PHONE, TestSupport.PASSWORD);
        fill(screen.get(), R.id.publish_title, "求一份实验报告模板");
        int before = StubServer.rows("queue").size();
        screen.get().findViewById(R.id.publish_button).performClick();
        // awaitUnlooped does not run the main looper, so the queue row can appear while the answer
        // is still undelivered. Destroying the screen at that point shows that the push still
        // follows.
        HelpMainActivityTest.awaitUnlooped(() -> StubServer.rows("queue").size() > before);
        screen.pause().stop().destroy();
        TestSupport.waitFor("the push", () -> StubServer.rows("pushes").size() == 1);
        assertEquals(before + 1, StubServer.rows("queue").size());
    }
}
