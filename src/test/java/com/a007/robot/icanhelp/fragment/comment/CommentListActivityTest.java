/*
 * Robolectric tests for the comment screen of a post, run against the stub server that TestSupport
 * starts before each test. openPost logs user 1 in and opens 李梅's posts in ReadBlogActivity. It
 * then taps one of her two posts and builds CommentListActivity from the intent that the tap
 * started. The tests check the post header, the loaded comments and their authors' names and
 * faces, adding a comment, a post with no comments, a recycled row, and a send that fails because
 * the server is down. Results stored on the server are checked afterwards with serverGet.
 */
package com.a007.robot.icanhelp.fragment.comment;

import static com.a007.robot.icanhelp.TestSupport.PASSWORD;
import static com.a007.robot.icanhelp.TestSupport.PHONE;
import static com.a007.robot.icanhelp.TestSupport.loginAndOpenMain;
import static com.a007.robot.icanhelp.TestSupport.nextStarted;
import static com.a007.robot.icanhelp.TestSupport.serverGet;
import static com.a007.robot.icanhelp.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.a007.robot.icanhelp.R;
import com.a007.robot.icanhelp.TestSupport;
import com.a007.robot.icanhelp.profileActivity.ReadBlogActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CommentListActivityTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    /** user 1 opens 李梅's posts and taps the one at position */
    static CommentListActivity openPost(int position) {
        loginAndOpenMain(PHONE, PASSWORD);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReadBlogActivity.class)
                .putExtra("id", "2").putExtra("name", "李梅").putExtra("faceImage", "13800000002.jpg");
        Activity read = Robolectric.buildActivity(ReadBlogActivity.class, intent).setup().get();
        ListView posts = read.findViewById(R.id.list_read_blog);
        // Her list must hold exactly two posts, so the position passed in can only be 0 or 1.
        waitFor("her posts", () -> posts.getAdapter() != null && posts.getAdapter().getCount() == 2);
        // A row built with a null convertView is clicked directly, so the click handler runs
        // without any layout pass.
        posts.getAdapter().getView(position, null, posts).performClick();
        // Robolectric only records the intent an activity starts, so the comment screen is built
        // by hand from the intent that the ReadBlogActivity click left behind.
        return Robolectric.buildActivity(CommentListActivity.class, nextStarted(read)).setup().get();
    }

    static String text(View view, int id) {
        // Fails with a ClassCastException if the id is not a TextView, and with a
        // NullPointerException if nothing under the view has that id.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void commentsShowTheirAuthorsAndANewOneIsAdded() {
        CommentListActivity comments = openPost(1);
        // The header of the post at position 1 shows its message text, read from the whole window
        // rather than from the list.
        assertEquals("今天去财务处报销，很顺利！", text(comments.getWindow().getDecorView(), R.id.friend_message_text));
        ListView list = comments.findViewById(R.id.comment_listview);
        waitFor("the comments", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        View first = list.getAdapter().getView(0, null, list);
        View second = list.getAdapter().getView(1, null, list);
        // Authors' names arrive after the comment rows exist, so the check waits for them instead
        // of reading them straight away.
        waitFor("the commenters' names", () -> text(first, R.id.friend_name).equals("张三") && text(second, R.id.friend_name).equals("王建国"));
        waitFor("a commenter's face", () -> ((ImageView) first.findViewById(R.id.friend_image)).getDrawable() != null);
        assertEquals("恭喜恭喜", text(first, R.id.friend_message_text));
        assertEquals(View.GONE, comments.findViewById(R.id.no_comment).getVisibility());

        EditText edit = comments.findViewById(R.id.comment_edit);
        edit.setText("谢谢大家");
        comments.findViewById(R.id.commentsave).performClick();
        waitFor("the comment toast", () -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
        // Once the toast has shown, the list has grown from 2 to 3 rows and the input box has been
        // cleared.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("", edit.getText().toString());
        // openPost(1) opened message 1, so the new comment must be stored on the server under that
        // id.
        assertTrue(serverGet("/android_connect/get_all_comments.php?message_id=1").contains("\"comment\":\"谢谢大家\""));
    }

    @Test
    public void postWithoutCommentsSaysSoAndAnEmptyCommentIsNotSent() throws Exception {
        CommentListActivity comments = openPost(0);
        // The post at position 0 shows its author's name in the header.
        assertEquals("李梅", text(comments.getWindow().getDecorView(), R.id.friend_name));
        waitFor("the no-comment text", () -> comments.findViewById(R.id.no_comment).getVisibility() == View.VISIBLE);

        // The input box is left empty, so the send is expected to do nothing.
        comments.findViewById(R.id.commentsave).performClick();
        // The 500 ms of real time lets any background request finish, and idling then runs
        // whatever it posted to the main looper, so the missing toast is meaningful.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("评论成功".equals(ShadowToast.getTextOfLatestToast()));
        // The post at position 0 is message 3, and it still has no stored comment.
        assertFalse(serverGet("/android_connect/get_all_comments.php?message_id=3").contains("commentMessage"));
    }

    @Test
    public void aRecycledRowShowsOnlyItsOwnCommentsAuthor() throws Exception {
        ListView list = openPost(1).findViewById(R.id.comment_listview);
        waitFor("the comments", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // the row is scrolled over to the second comment before the first one's author arrives
        View row = list.getAdapter().getView(0, null, list);
        // Passing row as convertView reuses the same view for position 1, so an author lookup
        // started for position 0 could still land in it.
        list.getAdapter().getView(1, row, list);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Runs main-looper tasks one at a time for up to 15 s until a name appears, and sleeps 5
        // ms whenever the looper is idle so that background threads can post their results.
        for (long end = System.currentTimeMillis() + 15000; text(row, R.id.friend_name).isEmpty() && System.currentTimeMillis() < end; ) {
            if (looper.isIdle()) Thread.sleep(5); else looper.runOneTask();
        }
        // Only the second comment's author may end up in the reused row.
        assertEquals("王建国", text(row, R.id.friend_name));
    }

    @Test
    public void noServerLeavesTheCommentsInPlace() throws Exception {
        CommentListActivity comments = openPost(1);
        ListView list = comments.findViewById(R.id.comment_listview);
        waitFor("the comments", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // With the server stopped, the author lookup started by the next getView and the send both
        // fail.
        TestSupport.stopServer();
        list.getAdapter().getView(0, null, list);
        ((EditText) comments.findViewById(R.id.comment_edit)).setText("谢谢大家");
        comments.findViewById(R.id.commentsave).performClick();
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        // The failed send adds no row and leaves the typed text in the box.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("谢谢大家", ((EditText) comments.findViewById(R.id.comment_edit)).getText().toString());
    }
}
