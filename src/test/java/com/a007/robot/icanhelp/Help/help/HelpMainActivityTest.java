/*
 * Tests the help tab's screen, whose pager holds four request lists. openHelp logs in, clicks the
 * help tab on the main screen and builds the started activity. page reads each list by reflection,
 * titles reads their Help_Message items, and pull drags a SwipeRefreshLayout to start a reload.
 * publishOnServer adds a request directly through the server's HTTP endpoint, so a reload has
 * something new to show. awaitHandOff and awaitUnlooped sleep on the test thread instead of
 * running the main looper, so a test can look at the screen before a background answer is applied.
 * HelpPublishTest reuses openHelp, page, awaitUnlooped and pull.
 */
package com.a007.robot.icanhelp.Help.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.a007.robot.icanhelp.Adapters.Help_Message;
import com.a007.robot.icanhelp.Adapters.Help_message_detail;
import com.a007.robot.icanhelp.R;
import com.a007.robot.icanhelp.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HelpMainActivityTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    /** logs the user in and opens the help tab, waiting for the first load */
    public static Help_Main_Activity openHelp(String phone, String password) {
        return show(helpIntent(phone, password));
    }

    /**
     * The help tab starts an activity rather than swapping a fragment. The intent it starts is
     * what show builds.
     */
    static Intent helpIntent(String phone, String password) {
        Activity main = TestSupport.loginAndOpenMain(phone, password).get();
        main.findViewById(R.id.tab_help).performClick();
        return TestSupport.nextStarted(main);
    }

    static Help_Main_Activity show(Intent help) {
        Help_Main_Activity activity = Robolectric.buildActivity(Help_Main_Activity.class, help).setup().get();
        // An adapter on page 2 is taken as the sign the first load is done. The failed-load test
        // shows an adapter is set even when the load fails.
        TestSupport.waitFor("the help lists", () -> page(activity, 2).getAdapter() != null);
        return activity;
    }

    /** the list on page n (1..4), as the pager holds it */
    public static ListView page(Help_Main_Activity activity, int n) {
        try {
            // The field name is built from n, so an n outside 1..4 raises NoSuchFieldException,
            // which is rethrown as an AssertionError.
            java.lang.reflect.Field f = Help_Main_Activity.class.getDeclaredField("listView" + n);
            f.setAccessible(true);
            return (ListView) f.get(activity);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Every adapter item is cast to Help_Message, so any other item type throws here.
            titles.add(((Help_Message) list.getAdapter().getItem(i)).gettitle());
        }
        return titles;
    }

    @Test
    public void studentSeesTheFourListsNewestFirstOpensOneAndPullsNewOnes() {
        Help_Main_Activity activity = openHelp(TestSupport.PHONE, TestSupport.PASSWORD);
        // Each list is newest first. Page 2 holds all three known requests, and pages 1, 3 and 4
        // hold subsets of them.
        assertEquals(List.of("帮忙代取快递", "求借高数笔记"), titles(page(activity, 1)));
        assertEquals(List.of("帮忙代取快递", "招募数据整理助手", "求借高数笔记"), titles(page(activity, 2)));
        assertEquals(List.of("帮忙代取快递", "求借高数笔记"), titles(page(activity, 3)));
        assertEquals(List.of("招募数据整理助手"), titles(page(activity, 4)));

        // text2 is the tab for page 2. Position 1 is the second title on it.
        activity.findViewById(R.id.text2).performClick();
        ListView all = page(activity, 2);
        // performItemClick needs a row view, and getView with a null convertView builds one. The
        // position and the id passed are both 1.
        all.performItemClick(all.getAdapter().getView(1, null, all), 1, 1);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Help_message_detail.class.getName(), detail.getComponent().getClassName());
        Activity shown = Robolectric.buildActivity(Help_message_detail.class, detail).setup().get();
        assertEquals("王建国", text(shown, R.id.detailname));
        assertEquals("2017-03-11 14:20:00", text(shown, R.id.detailtime));
        assertEquals("招募数据整理助手", text(shown, R.id.detailtitle));
        assertEquals("课题组需要两名同学帮忙整理财务调查问卷数据。", text(shown, R.id.detailcontext));

        // a request published meanwhile shows after a pull on the list
        publishOnServer("新的求助", "科研任务", "大V用户");
        pull((SwipeRefreshLayout) page(activity, 2).getParent());
        // The reload is posted 2 seconds after the pull, as the next test notes, so the main
        // looper's clock is advanced by that much.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The pull yields 4 rows on page 2: the three earlier ones plus the new one, which comes
        // first as the newest. Page 4 also gets it, while page 1 stays at 2.
        TestSupport.waitFor("the refreshed list", () -> page(activity, 2).getAdapter().getCount() == 4);
        assertEquals("新的求助", titles(page(activity, 2)).get(0));
        assertEquals("新的求助", titles(page(activity, 4)).get(0));
        assertEquals(2, page(activity, 1).getAdapter().getCount());
    }

    @Test
    public void aPullChangesTheShownListsOnlyOnTheMainThread() {
        Help_Main_Activity activity = openHelp(TestSupport.PHONE, TestSupport.PASSWORD);
        publishOnServer("新的求助", "科研任务", "大V用户");
        SwipeRefreshLayout layout = (SwipeRefreshLayout) page(activity, 2).getParent();
        pull(layout);
        while (layout.isRefreshing()) {
            shadowOf(Looper.getMainLooper()).runOneTask();  // up to the reload the pull starts 2 s later
        }
        // With the main looper not run, the background answer is queued but not applied, so page 2
        // still shows 3 rows. Only the later wait sees 4.
        awaitHandOff();
        assertEquals(3, page(activity, 2).getAdapter().getCount());
        TestSupport.waitFor("the refreshed list", () -> page(activity, 2).getAdapter().getCount() == 4);
    }

    @Test
    public void aFailedFirstLoadShowsTheEmptyPagesAndSaysSo() {
        // The intent is taken while the server is up, because logging in needs it. The server is
        // stopped before the help screen's first load.
        Intent help = helpIntent(TestSupport.PHONE, TestSupport.PASSWORD);
        TestSupport.stopServer();
        Help_Main_Activity activity = show(help);
        // A failed load still leaves an adapter, but an empty one. It also stops the refresh
        // spinner and shows the 请检查网络 toast.
        assertEquals(0, page(activity, 1).getAdapter().getCount());
        assertFalse(((SwipeRefreshLayout) page(activity, 1).getParent()).isRefreshing());
        assertEquals("请检查网络", ShadowToast.getTextOfLatestToast());
    }

    /** waits, without running the main looper, until a background load hands the main thread its answer */
    public static void awaitHandOff() {
        // The main looper stops being idle once a task is posted to it, which is taken here as the
        // background load's answer arriving.
        awaitUnlooped(() -> !shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** waits, without running the main looper, until the condition holds, and a moment more */
    public static void awaitUnlooped(java.util.function.BooleanSupplier condition) {
        // The loop polls every 20 ms and gives up after 15 seconds without failing, so the
        // caller's own assertion reports the problem. Either way it then sleeps another 300 ms.
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
            Thread.sleep(300);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void aTeacherSeesTheBigVRequestsOnTheFirstPage() {
        Help_Main_Activity activity = openHelp("13800000003", "654321");
        // For this account page 1 shows a different subset than it does for the student: the one
        // request alone.
        assertEquals(List.of("招募数据整理助手"), titles(page(activity, 1)));
    }

    @Test
    public void afterTheMenuOnPageThreeClosesEachTabStillOpensItsOwnPage() {
        Help_Main_Activity activity = openHelp(TestSupport.PHONE, TestSupport.PASSWORD);
        ViewPager pager = activity.findViewById(R.id.vPager);
        activity.findViewById(R.id.text3).performClick();
        View menu = ((View) page(activity, 3).getParent().getParent()).findViewById(R.id.fab4);
        View expand = menu.findViewById(com.getbase.floatingactionbutton.R.id.fab_expand_menu_button);
        expand.performClick();
        activity.findViewById(R.id.text1).performClick();
        // Pager items count from 0, so page 3 is item 2 and page 4 is item 3.
        assertEquals(2, pager.getCurrentItem());
        expand.performClick();
        activity.findViewById(R.id.text4).performClick();
        assertEquals(3, pager.getCurrentItem());
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** a request the review has let through, as insert_help_message.php stores it */
    static void publishOnServer(String title, String taskType, String who) {
        try {
            // Values are URL-encoded as UTF-8 because the names and titles are not ASCII. The
            // fields travel in the query string even though the method is POST.
            String url = com.a007.robot.icanhelp.SpeechApp.SERVER + "/android_connect/insert_help_message.php?user_name="
                    + enc("李梅") + "&head_image=13800000002.jpg&title=" + enc(title) + "&context=" + enc("内容")
                    + "&tasktype=" + enc(taskType) + "&money=1&deadline=1&ranges=1&who=" + enc(who) + "&phonenum=13800000002";
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
            c.setRequestMethod("POST");
            // getResponseCode sends the request, and only a 200 answer is accepted.
            assertEquals(200, c.getResponseCode());
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    static String enc(String s) {
        // URLEncoder.encode with a Charset argument needs Java 10 or later.
        return java.net.URLEncoder.encode(s, java.nio.charset.StandardCharsets.UTF_8);
    }

    /** drags the list down far enough to refresh */
    public static void pull(SwipeRefreshLayout layout) {
        // All events share one timestamp. The down is at y=10, then 25 moves in 40-pixel steps go
        // from 40 to 1000, and the up is at 1000.
        long t = android.os.SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 40; y <= 1000; y += 40) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 1000, 0));
        // the spinner's settling animation ends: Robolectric's animation runner does not tell the view
        try {
            java.lang.reflect.Field circle = SwipeRefreshLayout.class.getDeclaredField("mCircleView");
            circle.setAccessible(true);
            // onAnimationEnd is a protected method declared on View. It is looked up on View.class
            // because getDeclaredMethod ignores inherited methods, and the circle view is a
            // subclass.
            java.lang.reflect.Method end = View.class.getDeclaredMethod("onAnimationEnd");
            end.setAccessible(true);
            end.invoke(circle.get(layout));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
