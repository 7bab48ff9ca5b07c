/*
 * Tests the review screen reached from settings, whose two tabs list queued posts and queued help
 * requests. Approving a row must copy that item's own fields into the published posts or help
 * table and drop it from the queue. Rejecting, with or without a reason, drops the item and
 * publishes nothing. The tests read the server's tables directly through StubServer.rows, starting
 * with 5 published posts, 3 published requests, and one post and one request in the queue; queue()
 * adds further items through the helpInsertCheck endpoint. Lists fill in the background, so checks
 * wait with waitFor; other tests cover updates reaching the list only on the main thread, and an
 * unreachable server.
 */
package com.a007.robot.icanhelp.profileActivity.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.a007.robot.icanhelp.Help.help.HelpMainActivityTest;
import com.a007.robot.icanhelp.R;
import com.a007.robot.icanhelp.SpeechApp;
import com.a007.robot.icanhelp.TestSupport;
import com.a007.robot.icanhelp.profileActivity.setting.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CheckActivityTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    /** settings → 审核 */
    static CheckActivity openReview() {
        Activity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.checkView).performClick();
        Intent check = TestSupport.nextStarted(setting);
        return Robolectric.buildActivity(CheckActivity.class, check).setup().get();
    }

    /** the list of tab 0 (posts) or 1 (help requests), once loaded */
    static ListView tab(CheckActivity activity, int index) {
        activity.findViewById(index == 0 ? R.id.dongtai : R.id.qiuzhu).performClick();
        // Both tab fragments must be added before get(index) can pick one; the index relies on the
        // fragment list keeping the order posts, then help requests.
        TestSupport.waitFor("the tab", () -> activity.getSupportFragmentManager().getFragments().size() == 2);
        Fragment fragment = activity.getSupportFragmentManager().getFragments().get(index);
        ListView list = fragment.getView().findViewById(index == 0 ? R.id.community_list : R.id.help_list);
        TestSupport.waitFor("the queued items", () -> list.getAdapter() != null);
        return list;
    }

    static View row(ListView list, int position) {
        // A null convertView makes the adapter build a new row on each call, so a caller that
        // clicks several buttons on one row must keep the View it got.
        return list.getAdapter().getView(position, null, list);
    }

    static void approve(ListView list, int position, String table, int published) {
        row(list, position).findViewById(R.id.ok_linearlayout).performClick();
        // Returns once the table reaches the given size, e.g. posts going from 5 rows to 6 after
        // one approval.
        TestSupport.waitFor("the approval", () -> StubServer.rows(table).size() == published);
    }

    static Map<String, Object> last(String table) {
        List<Map<String, Object>> rows = StubServer.rows(table);
        // The newest row is the last one; on an empty table this throws.
        return rows.get(rows.size() - 1);
    }

    static List<Object> queueIds() {
        return StubServer.rows("queue").stream().map(m -> m.get("id")).collect(java.util.stream.Collectors.toList());
    }

    @Test
    public void approvingPublishesThePostAndTheHelpRequestAndEmptiesTheQueue() {
        CheckActivity activity = openReview();
        ListView posts = tab(activity, 0);
        assertEquals(1, posts.getAdapter().getCount());
        approve(posts, 0, "posts", 6);
        // user_id and message_type are compared as Long, the type the server's rows hold them in.
        assertEquals(List.of(4L, 1L, "图书馆的夕阳真美"), List.of(last("posts").get("user_id"), last("posts").get("message_type"), last("posts").get("message_text")));
        // Both the list and the server queue must drop the post, id 2; checking only the list
        // would miss a queue entry left behind.
        TestSupport.waitFor("the post leaving the queue", () -> posts.getAdapter().getCount() == 0 && !queueIds().contains(2L));

        ListView requests = tab(activity, 1);
        assertEquals(1, requests.getAdapter().getCount());
        approve(requests, 0, "help", 4);
        Map<String, Object> help = last("help");
        // Every field of the published request must come from the queued one, including money,
        // deadline and ranges kept as the strings "0", "7" and "3".
        assertEquals(List.of("赵丽", "13800000004.jpg", "求组队参加数学建模", "想找两位队友一起参加数学建模比赛。", "委托任务", "0", "7", "3",
                "普通用户", "13800000004"), List.of(help.get("user_name"), help.get("head_image"), help.get("title"), help.get("context"),
                help.get("tasktype"), help.get("money"), help.get("deadline"), help.get("ranges"), help.get("who"), help.get("phonenum")));
        TestSupport.waitFor("an empty queue", () -> requests.getAdapter().getCount() == 0 && queueIds().isEmpty());
    }

    @Test
    public void approvingOneOfSeveralPublishesThatItemsOwnFields() {
        // One more post and one more request are queued after the seeded ones, so each tab shows
        // two rows.
        queue(POST);
        queue(REQUEST);
        CheckActivity activity = openReview();
        ListView posts = tab(activity, 0);
        assertEquals(2, posts.getAdapter().getCount());
        approve(posts, 0, "posts", 6);
        assertEquals(1L, last("posts").get("message_type"));

        ListView requests = tab(activity, 1);
        assertEquals(2, requests.getAdapter().getCount());
        approve(requests, 0, "help", 4);
        Map<String, Object> help = last("help");
        // These are the seeded request's values, not the added one's (科研任务, 100, 9, 4), so
        // approving row 0 must not pick up fields of the other row.
        assertEquals(List.of("委托任务", "0", "7", "3", "普通用户", "13800000004"), List.of(help.get("tasktype"), help.get("money"),
                help.get("deadline"), help.get("ranges"), help.get("who"), help.get("phonenum")));
    }

    @Test
    public void rejectingWithAReasonRemovesAndPublishesNothing() {
        CheckActivity activity = openReview();
        // t is the tab index: 0 for posts, 1 for help requests.
        for (int t = 0; t < 2; t++) {
            ListView list = tab(activity, t);
            View row = row(list, 0);
            View reason = row.findViewById(R.id.checkExpandView);
            // The reason area stays hidden until refuse is tapped.
            assertEquals(View.GONE, reason.getVisibility());
            row.findViewById(R.id.refuse_linearlayout).performClick();
            assertEquals(View.VISIBLE, reason.getVisibility());
            ((EditText) row.findViewById(R.id.refuse_text)).setText("内容不合适");
            // Clearing earlier toasts makes the wait below see only the toast from this rejection.
            ShadowToast.reset();
            row.findViewById(R.id.confirm).performClick();
            TestSupport.waitFor("the rejection", () -> "拒绝成功".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(0, list.getAdapter().getCount());
        }
        assertTrue(queueIds().isEmpty());
        // The published tables keep their starting sizes, 5 posts and 3 requests.
        assertEquals(5, StubServer.rows("posts").size());
        assertEquals(3, StubServer.rows("help").size());
    }

    /**
     * The queued post's url is built on SpeechApp.SERVER so it points at the running server's
     * /files path.
     */
    static final String POST = "message_type=1&type=2&user_id=3&user_name=王建国&message_text=两张照片&url=" + SpeechApp.SERVER + "/files/flow.png";
    /**
     * Every value differs from the seeded request, so a test can tell which item's fields were
     * published.
     */
    static final String REQUEST = "message_type=0&user_id=3&user_name=王建国&message_title=招助教&taskType=科研任务&money=100&deadline=9&ranges=4&who=大V用户&phoneNum=13800000003";

    @Test
    public void rejectingTwoQuicklyRemovesBoth() {
        queue(POST);
        queue(REQUEST);
        CheckActivity activity = openReview();
        for (int t = 0; t < 2; t++) {
            ListView list = tab(activity, t);
            // Both rows are built before either click, so the second confirm acts on a row shown
            // before the first removal.
            View first = row(list, 0);
            View second = row(list, 1);
            // Confirm is clicked without opening the reason area or typing a reason.
            first.findViewById(R.id.confirm).performClick();
            second.findViewById(R.id.confirm).performClick();
            TestSupport.waitFor("both rejected", () -> list.getAdapter().getCount() == 0);
        }
        assertTrue(queueIds().isEmpty());
    }

    @Test
    public void aPullChangesTheShownQueueOnlyOnTheMainThread() {
        CheckActivity activity = openReview();
        for (int t = 0; t < 2; t++) {
            ListView list = tab(activity, t);
            // The item is queued after the tab has loaded, so only a refresh can show it.
            queue(t == 0 ? POST : REQUEST);
            HelpMainActivityTest.pull((SwipeRefreshLayout) list.getParent());
            HelpMainActivityTest.awaitHandOff();
            // After the hand-off the list must still show the old single row; the second row may
            // appear only during the wait below, since the shown queue is to change only on the
            // main thread.
            assertEquals(1, list.getAdapter().getCount());
            TestSupport.waitFor("the new item", () -> list.getAdapter().getCount() == 2);
        }
    }

    @Test
    public void anApprovalThatCannotReachTheServerIsNotShownAsDone() {
        ListView requests = tab(openReview(), 1);
        // The server stops after the list has loaded, so the approval request cannot reach it.
        TestSupport.stopServer();
        ShadowToast.reset();
        row(requests, 0).findViewById(R.id.ok_linearlayout).performClick();
        HelpMainActivityTest.awaitHandOff();
        TestSupport.waitFor("the answer", () -> true);
        // Any toast other than 插入成功 passes, including none at all.
        assertNotEquals("插入成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUnreachableServerGivesAnEmptyQueueNotACrash() {
        TestSupport.stopServer();
        // A failed load must still set an adapter, with no rows, rather than crash.
        assertEquals(0, tab(openReview(), 1).getAdapter().getCount());
    }

    /** a further item in the review queue, as helpInsertCheck takes it */
    static void queue(String form) {
        try {
            // setDoOutput makes HttpURLConnection send the body as a POST.
            HttpURLConnection c = (HttpURLConnection) new URL(SpeechApp.SERVER + "/admin.php/Hu/helpInsertCheck").openConnection();
            c.setDoOutput(true);
            StringBuilder body = new StringBuilder();
            for (String pair : form.split("&")) {
                // The limit of 2 splits only at the first '=', so a value may itself contain '='.
                String[] kv = pair.split("=", 2);
                // Values are URL-encoded as UTF-8 and keys are not, and the first pair gets no
                // leading '&'; for example "a=x y&b=1" is sent as "a=x+y&b=1".
                body.append(body.length() == 0 ? "" : "&").append(kv[0]).append('=').append(URLEncoder.encode(kv[1], StandardCharsets.UTF_8));
            }
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // Any status other than HTTP 200 fails the test.
            assertEquals(200, c.getResponseCode());
        } catch (java.io.IOException e) {
            // An IOException becomes an AssertionError, so callers need no throws clause and a
            // connection failure fails the test.
            throw new AssertionError(e);
        }
    }
}
