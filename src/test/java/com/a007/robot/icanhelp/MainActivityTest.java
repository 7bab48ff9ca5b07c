/*
 * Tests the main screen's bottom tabs and its touch listeners. shown returns the visible tab
 * fragment, skipping the write-blog picker, and started returns the class the next started intent
 * targets. The tab test walks through home, community and its bar's buttons, help, profile and
 * back to home. Along the way it checks the visible fragment, MainActivity.mainFragmentCheck and
 * the visibility of community_bar. The second test checks that a registered listener gets the
 * activity's touch events in order.
 */
package com.a007.robot.icanhelp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;

import com.a007.robot.icanhelp.Help.help.Help_Main_Activity;
import com.a007.robot.icanhelp.fragment.CommunityFriendFragment;
import com.a007.robot.icanhelp.fragment.ProfileFragment;
import com.a007.robot.icanhelp.fragment.WriteBlogFregment;
import com.a007.robot.icanhelp.fragment.mainFragment.MainFragment;
import com.a007.robot.icanhelp.profileActivity.blog.BlogMineActivity;
import com.a007.robot.icanhelp.profileActivity.blog.WriteBlogActivity;
import com.a007.robot.icanhelp.profileActivity.friend.AttentionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    /** the tab fragment on screen */
    private static Fragment shown(MainActivity main) {
        // The condition holds at once, so this call is made only for what waitFor does before it
        // returns, ahead of reading the fragments.
        TestSupport.waitFor("a tab", () -> true);
        // Returns the first visible fragment that is not the write-blog picker, or null if there
        // is none, which makes the callers' instanceof checks fail.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.isVisible() && !(f instanceof WriteBlogFregment)) {
                return f;
            }
        }
        return null;
    }

    private static String started(MainActivity main) {
        return TestSupport.nextStarted(main).getComponent().getClassName();
    }

    @Test
    public void tabsShowHomeCommunityHelpAndProfile() {
        MainActivity main = TestSupport.loginAndOpenMain(TestSupport.PHONE, TestSupport.PASSWORD).get();
        assertTrue(shown(main) instanceof MainFragment);
        assertTrue(MainActivity.mainFragmentCheck);
        assertEquals(View.GONE, main.findViewById(R.id.community_bar).getVisibility());

        main.findViewById(R.id.tab_community).performClick();
        assertTrue(shown(main) instanceof CommunityFriendFragment);
        assertFalse(MainActivity.mainFragmentCheck);

        main.findViewById(R.id.btn_write_blog).performClick();
        // The picker is added under the tag "writeBlog" and is read back by that tag once it is
        // there.
        TestSupport.waitFor("the post kinds", () -> main.getSupportFragmentManager().findFragmentByTag("writeBlog") != null);
        WriteBlogFregment kinds = (WriteBlogFregment) main.getSupportFragmentManager().findFragmentByTag("writeBlog");
        kinds.getView().findViewById(R.id.voiceimg).performClick();
        Intent voice = TestSupport.nextStarted(main);
        assertEquals(WriteBlogActivity.class.getName(), voice.getComponent().getClassName());
        // getIntExtra defaults to 0 here, so the assertion also shows the "id" extra was actually
        // set.
        assertEquals("voice", voice.getStringExtra("fileType"));
        assertEquals(1, voice.getIntExtra("id", 0));

        main.findViewById(R.id.btn_blog_mine).performClick();
        assertEquals(BlogMineActivity.class.getName(), started(main));
        main.findViewById(R.id.btn_attention).performClick();
        assertEquals(AttentionActivity.class.getName(), started(main));

        main.findViewById(R.id.tab_help).performClick();
        // Help starts a separate activity rather than a tab fragment, so the community fragment
        // stays the one shown.
        assertEquals(Help_Main_Activity.class.getName(), started(main));
        assertTrue(shown(main) instanceof CommunityFriendFragment);

        main.findViewById(R.id.tab_profile).performClick();
        assertTrue(shown(main) instanceof ProfileFragment);
        assertEquals(View.GONE, main.findViewById(R.id.community_bar).getVisibility());

        main.findViewById(R.id.tab_home).performClick();
        assertTrue(shown(main) instanceof MainFragment);
        assertTrue(MainActivity.mainFragmentCheck);
    }

    @Test
    public void touchesReachEveryRegisteredListener() {
        MainActivity main = TestSupport.loginAndOpenMain(TestSupport.PHONE, TestSupport.PASSWORD).get();
        List<Integer> seen = new ArrayList<>();
        // The listener records each action it receives. The expected order is down, then up.
        main.registerMyOnTouchListener(ev -> seen.add(ev.getAction()));
        long now = SystemClock.uptimeMillis();
        main.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        main.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals(List.of(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP), seen);
    }
}
