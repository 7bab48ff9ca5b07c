/*
 * Drives the collections screen end to end under Robolectric, against the HTTP server that setUp
 * starts and with user 1 logged in. The single test first collects question 1 through the answer
 * screen's button and post 1 through a direct addCollection GET. It then opens CollectionActivity
 * with the int extra id 1, the way the profile row does, checks both tab labels and waits for each
 * list to load from the server. Next it clicks one row in each list and inspects the intent that
 * was started. Finally it collects a second post on the server only and checks that a pull gesture
 * brings it into the list.
 */
package com.a007.robot.icanhelp.profileActivity.Collection;

import static com.a007.robot.icanhelp.TestSupport.nextStarted;
import static com.a007.robot.icanhelp.TestSupport.waitFor;
import static com.a007.robot.icanhelp.profileActivity.ProfileTest.get;
import static com.a007.robot.icanhelp.profileActivity.ProfileTest.open;
import static com.a007.robot.icanhelp.profileActivity.ProfileTest.text;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.a007.robot.icanhelp.Adapters.FriendCommunity;
import com.a007.robot.icanhelp.R;
import com.a007.robot.icanhelp.TestSupport;
import com.a007.robot.icanhelp.fragment.comment.CommentListActivity;
import com.a007.robot.icanhelp.profileActivity.recommender.ShowRecommenderQuestionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


/** Collections: question and post tabs, pull to refresh, open */
@RunWith(RobolectricTestRunner.class)
public class CollectionActivityTest {

    /**
     * The server is started before the login, because the login request goes to it.
     */
    @Before
    public void setUp() {
        TestSupport.startServer();
        TestSupport.loginAndOpenMain(TestSupport.PHONE, TestSupport.PASSWORD);
    }

    /**
     * Each test pairs the one startServer from setUp with one stopServer here.
     */
    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    /** what a post's collect button sends */
    private static void collect(int objectId, int type) {
        get("/web_connect/index.php/Home/Android/addCollection?user_id=1&object_id=" + objectId + "&type=" + type);
    }

    /**
     * Asks the adapter for a row view with a null convertView instead of reading a laid-out child,
     * so this works whatever the ListView has drawn so far.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** a finger pulling the list down by 600 pixels and letting go */
    private static void pull(View layout) {
        // t is the gesture's downTime, and every event of the same pull shares it.
        long t = SystemClock.uptimeMillis();
        // The finger goes from y 100 to y 700, a 600 pixel drag down.
        float[] ys = {100, 150, 400, 700};
        for (int i = 0; i < ys.length; i++) {
            // Only the first sample is ACTION_DOWN: i = 0 gives DOWN at y 100 and time t, and i =
            // 3 gives MOVE at y 700 and time t + 60.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, 100, ys[i], 0));
        }
        // Lifting the finger at t + 100, at the last y of 700, ends the gesture.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 700, 0));
    }

    @Test
    public void collectedQuestionsAndPostsAreListedRefreshedAndOpened() {
        // the answer screen's collect button
        ShowRecommenderQuestionActivity answerScreen = open(ShowRecommenderQuestionActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ShowRecommenderQuestionActivity.class).putExtra("question_id", "1")).get();
        // Clicks the answer screen's own collect button, so question 1 is collected through the
        // app's request.
        answerScreen.findViewById(R.id.btn_collect).performClick();
        // The collect request is asynchronous, so the test polls until its success toast appears.
        waitFor("collected", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        // Collects post 1 directly, with type 1, as a post's collect button would.
        collect(1, 1);
        // as the profile row opens it
        CollectionActivity collection = open(CollectionActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CollectionActivity.class).putExtra("id", 1)).get();
        TabLayout tabs = collection.findViewById(R.id.tab_collect);
        assertEquals("问题收藏", tabs.getTabAt(0).getText().toString());
        assertEquals("动态收藏", tabs.getTabAt(1).getText().toString());

        ListView questions = collection.findViewById(R.id.list_question_collect);
        // The adapter stays null until the load finishes, so the null check comes before getCount
        // to avoid a NullPointerException while polling.
        waitFor("collected questions", () -> questions.getAdapter() != null && questions.getAdapter().getCount() == 1);
        View question = row(questions, 0);
        assertEquals("学费怎么缴纳？", ((TextView) question.findViewById(R.id.item_question_text)).getText().toString());
        // A question row passes question_id as a String extra, so the assertion below compares it
        // with "1" and not with 1.
        question.performClick();
        Intent answer = nextStarted(collection);
        assertEquals("1", answer.getStringExtra("question_id"));
        // The answer screen is opened with the exact intent the row started, so it is that intent
        // that has to carry the id.
        ShowRecommenderQuestionActivity shown = open(ShowRecommenderQuestionActivity.class, answer).get();
        waitFor("the answer", () -> text(shown, R.id.pinchzoomtextview_answer).startsWith("学费可通过"));

        ListView posts = collection.findViewById(R.id.list_community_collect);
        waitFor("collected posts", () -> posts.getAdapter() != null && posts.getAdapter().getCount() == 1);
        // A post row opens CommentListActivity. It passes the id twice: as the int message_id and
        // inside the serialized FriendCommunity.
        row(posts, 0).performClick();
        Intent comments = nextStarted(collection);
        assertEquals(CommentListActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals(1, comments.getIntExtra("message_id", 0));
        assertEquals(1, ((FriendCommunity) comments.getSerializableExtra("friendCom")).getMessage_id());

        // something collected meanwhile shows after a pull
        collect(4, 1);
        pull(collection.findViewById(R.id.refresh_community_collect));
        // The list reaches 2 rows only after the pull has reloaded it from the server.
        waitFor("the refreshed posts", () -> posts.getAdapter().getCount() == 2);
    }
}
