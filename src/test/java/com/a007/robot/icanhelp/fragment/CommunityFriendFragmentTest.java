/*
 * Tests MainActivity's community tab after the seeded user logs in through SplashActivity. A
 * pull-down gesture on list_friends loads the followed users' posts from the server, newest first.
 * Each row is laid out by content: video, image grid or plain text. Every test restarts the server
 * with seed data and empties the static MainActivity.friendCommunityArrayList. That list outlives
 * the activities, and the last test shows posts still land in it after MainActivity is destroyed.
 */
package com.a007.robot.icanhelp.fragment;

import static com.a007.robot.icanhelp.TestSupport.PASSWORD;
import static com.a007.robot.icanhelp.TestSupport.PHONE;
import static com.a007.robot.icanhelp.TestSupport.loginAndOpenMain;
import static com.a007.robot.icanhelp.TestSupport.pullDown;
import static com.a007.robot.icanhelp.TestSupport.serverGet;
import static com.a007.robot.icanhelp.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.a007.robot.icanhelp.MainActivity;
import com.a007.robot.icanhelp.R;
import com.a007.robot.icanhelp.TestSupport;
import com.a007.robot.icanhelp.fragment.comment.CommentListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CommunityFriendFragmentTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
        // Without this, posts kept from an earlier test would spoil the expected counts of 3 and
        // 4.
        MainActivity.friendCommunityArrayList.clear();
    }

    static MainActivity openCommunity() {
        // loginAndOpenMain fails the test unless the login opens MainActivity.
        MainActivity main = loginAndOpenMain(PHONE, PASSWORD).get();
        main.findViewById(R.id.tab_community).performClick();
        // The tab's list only exists once the main looper has run, so it is looked up until found.
        waitFor("the community tab", () -> main.findViewById(R.id.list_friends) != null);
        return main;
    }

    static View row(ListView list, int position) {
        // Passing no convertView builds a fresh row from the adapter's current data.
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void pullLoadsFollowedUsersPostsNewestFirst() {
        MainActivity main = openCommunity();
        ListView list = main.findViewById(R.id.list_friends);
        pullDown(list);
        // Three posts from the followed users arrive from the server in the background.
        waitFor("the followed users' posts", () -> list.getAdapter().getCount() == 3);

        View video = row(list, 0);
        assertEquals("李梅", text(video, R.id.friend_name));
        assertEquals("网上缴费教学视频，大家看看", text(video, R.id.friend_message_text));
        // The poster's face loads after the row is built, so the test waits for it.
        waitFor("her face", () -> ((ImageView) video.findViewById(R.id.friend_image)).getDrawable() != null);
        assertEquals(View.VISIBLE, video.findViewById(R.id.video_image).getVisibility());
        video.findViewById(R.id.video_play_btn).performClick();
        // Tapping play sets the post's video address, ending in /files/guide.mp4, on the
        // VideoView.
        assertTrue(shadowOf((VideoView) video.findViewById(R.id.videoview)).getVideoURIString().endsWith("/files/guide.mp4"));

        View images = row(list, 1);
        assertEquals("王建国", text(images, R.id.friend_name));
        // This post carries two images, shown in the grid; its video area stays hidden.
        assertEquals(2, ((GridView) images.findViewById(R.id.gridview)).getAdapter().getCount());
        assertEquals(View.GONE, images.findViewById(R.id.video_layout).getVisibility());

        View plain = row(list, 2);
        assertEquals("今天去财务处报销，很顺利！", text(plain, R.id.friend_message_text));
        assertEquals("2017-03-01 10:00:00", text(plain, R.id.update_time));
        assertEquals(View.GONE, plain.findViewById(R.id.gridview).getVisibility());
        assertEquals(View.GONE, plain.findViewById(R.id.video_layout).getVisibility());

        // 收藏这条动态
        plain.findViewById(R.id.collect).performClick();
        // The collect request is answered by the server before the toast appears.
        waitFor("the collect toast", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        // The server's collection query for user_id=1 and type=1 now lists this post, message_id
        // 1.
        assertTrue(serverGet("/web_connect/index.php/Home/Android/getCollection?user_id=1&type=1").contains("\"message_id\":1"));

        // 点开这条动态看评论
        plain.performClick();
        // Tapping the row opens CommentListActivity at once, with the post's message_id as an int
        // extra.
        Intent comments = shadowOf(main).getNextStartedActivity();
        assertEquals(CommentListActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals(1, comments.getIntExtra("message_id", 0));
    }

    @Test
    public void anotherPullPutsANewPostOnTopWithoutRepeatingTheOthers() {
        ListView list = openCommunity().findViewById(R.id.list_friends);
        pullDown(list);
        waitFor("the followed users' posts", () -> list.getAdapter().getCount() == 3);
        // 王建国 的一条动态审核通过
        serverGet("/android_connect/insert_community_details.php?user_id=3&message_type=1&message_url=&message_text=new");
        pullDown(list);
        // Four rows rather than seven shows the second pull added only the new post.
        waitFor("the new post", () -> list.getAdapter().getCount() == 4);
        assertEquals("new", text(row(list, 0), R.id.friend_message_text));
    }

    @Test
    public void closingTheScreenBeforeThePostsArriveKeepsThemForLater() {
        ActivityController<MainActivity> main = loginAndOpenMain(PHONE, PASSWORD);
        main.get().findViewById(R.id.tab_community).performClick();
        waitFor("the community tab", () -> main.get().findViewById(R.id.list_friends) != null);
        pullDown(main.get().findViewById(R.id.list_friends));
        // MainActivity is destroyed while the pull's request is still running.
        main.pause().stop().destroy();
        // The answer still fills the static list.
        waitFor("the followed users' posts", () -> MainActivity.friendCommunityArrayList.size() == 3);
    }
}
