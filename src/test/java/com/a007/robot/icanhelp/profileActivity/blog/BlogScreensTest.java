/*
 * Exercises the blog screens against the server TestSupport starts: the 我的动态 feed of followed and
 * own posts, the community tab's own-posts list and its write button, a chat recommendation that
 * opens one post, and one followed user's posts. Each test reaches its screen as a user would,
 * taking the Intent the previous activity started from nextStarted and building the next activity
 * from it. Lists load in the background, so every check on rows first waits with waitFor for the
 * expected row count. Rows are read by asking the adapter for a fresh view, not from what the
 * ListView has laid out.
 */
package com.a007.robot.icanhelp.profileActivity.blog;

import static com.a007.robot.icanhelp.TestSupport.PASSWORD;
import static com.a007.robot.icanhelp.TestSupport.PHONE;
import static com.a007.robot.icanhelp.TestSupport.loginAndOpenMain;
import static com.a007.robot.icanhelp.TestSupport.nextStarted;
import static com.a007.robot.icanhelp.TestSupport.pullDown;
import static com.a007.robot.icanhelp.TestSupport.serverGet;
import static com.a007.robot.icanhelp.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.a007.robot.icanhelp.MainActivity;
import com.a007.robot.icanhelp.R;
import com.a007.robot.icanhelp.TestSupport;
import com.a007.robot.icanhelp.fragment.mainFragment.GuideFragmentTest;
import com.a007.robot.icanhelp.profileActivity.ReadBlogActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BlogScreensTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
        // Both lists are static on MainActivity, so rows left by an earlier test would otherwise
        // add to the counts these tests wait for.
        MainActivity.friendCommunityArrayList.clear();
        MainActivity.myCommunityArrayList.clear();
    }

    /**
     * Builds the row at position with a null convertView, so a new view is inflated on each call,
     * and reads the text of the TextView with the given id; this works even for rows the ListView
     * has not laid out.
     */
    static String text(ListView list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** 我的 → 我的动态, once its feed has loaded */
    static ListView openMyBlog() {
        MainActivity main = loginAndOpenMain(PHONE, PASSWORD).get();
        main.findViewById(R.id.tab_profile).performClick();
        // The profile tab's views appear only after the tab switch, so the blog entry is looked up
        // once it exists.
        waitFor("the profile tab", () -> main.findViewById(R.id.MyBlogView) != null);
        main.findViewById(R.id.MyBlogView).performClick();
        Activity blog = Robolectric.buildActivity(BlogActivity.class, nextStarted(main)).setup().get();
        ListView list = blog.findViewById(R.id.list_friends);
        // Four rows is the whole feed the server holds for user 1; returning earlier would leave
        // callers reading a partial list.
        waitFor("the feed", () -> list.getAdapter().getCount() == 4);
        return list;
    }

    @Test
    public void myBlogRowShowsFollowedAndOwnPostsNewestFirst() {
        ListView list = openMyBlog();
        // Row 0 is the newest post and row 3 the oldest, so these checks also pin the newest-first
        // order.
        assertEquals("张三", text(list, 0, R.id.friend_name));
        assertEquals("期末考试加油！", text(list, 0, R.id.friend_message_text));
        assertEquals("李梅", text(list, 3, R.id.friend_name));
    }

    @Test
    public void myBlogPullShowsANewlyPublishedPostOnTop() {
        ListView list = openMyBlog();
        // 王建国 的一条动态审核通过
        serverGet("/android_connect/insert_community_details.php?user_id=3&message_type=1&message_url=&message_text=new");
        pullDown(list);
        // The pull must add exactly one row, from 4 to 5, with the just-inserted post at the top.
        waitFor("the new post", () -> list.getAdapter().getCount() == 5);
        assertEquals("new", text(list, 0, R.id.friend_message_text));
        assertEquals("王建国", text(list, 0, R.id.friend_name));
    }

    @Test
    public void myPostsPullLoadsOwnPostsAndWriteOpensTheEditor() {
        MainActivity main = loginAndOpenMain(PHONE, PASSWORD).get();
        main.findViewById(R.id.tab_community).performClick();
        main.findViewById(R.id.btn_blog_mine).performClick();
        Activity mine = Robolectric.buildActivity(BlogMineActivity.class, nextStarted(main)).setup().get();
        ListView list = mine.findViewById(R.id.list_mine);
        // This list starts empty and loads only on a pull, hence the pull before waiting for its
        // single row.
        pullDown(list);
        waitFor("own posts", () -> list.getAdapter().getCount() == 1);
        assertEquals("张三", text(list, 0, R.id.friend_name));
        assertEquals("期末考试加油！", text(list, 0, R.id.friend_message_text));

        mine.findViewById(R.id.writeBlog).performClick();
        Intent write = nextStarted(mine);
        assertEquals(WriteBlogActivity.class.getName(), write.getComponent().getClassName());
        // The writer receives the logged-in user's id, 1, as an int extra.
        assertEquals(1, write.getIntExtra("id", 0));
    }

    @Test
    public void chatRecommendationOpensTheNamedPost() {
        MainActivity main = GuideFragmentTest.openChat();
        ListView chat = main.findViewById(R.id.listview);
        // Row 1 of the chat holds the recommendation; clicking its text starts
        // BlogRecommenderActivity with the post id as the string "3".
        chat.getAdapter().getView(1, null, chat).findViewById(R.id.tv_come_chatcontent).performClick();
        Intent intent = nextStarted(main);
        assertEquals("3", intent.getStringExtra("message_id"));
        Activity rec = Robolectric.buildActivity(BlogRecommenderActivity.class, intent).setup().get();
        ListView list = rec.findViewById(R.id.item_blog_rec);
        // The adapter is set only after the post loads, so it is null-checked before counting.
        waitFor("the post", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals("李梅", text(list, 0, R.id.friend_name));
        assertEquals("网上缴费教学视频，大家看看", text(list, 0, R.id.friend_message_text));
    }

    @Test
    public void followedUsersPostsNewestFirst() {
        // Here the user id is passed as the string "2", unlike the int id the writer receives.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReadBlogActivity.class)
                .putExtra("id", "2").putExtra("name", "李梅").putExtra("faceImage", "13800000002.jpg");
        Activity read = Robolectric.buildActivity(ReadBlogActivity.class, intent).setup().get();
        // The heading is the passed name followed by 的动态.
        assertEquals("李梅的动态", ((TextView) read.findViewById(R.id.read_blog_name)).getText().toString());
        ListView list = read.findViewById(R.id.list_read_blog);
        waitFor("her posts", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("网上缴费教学视频，大家看看", text(list, 0, R.id.friend_message_text));
        assertEquals("李梅", text(list, 1, R.id.friend_name));
        // The newest of her two posts shows its video area.
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.video_layout).getVisibility());
    }
}
