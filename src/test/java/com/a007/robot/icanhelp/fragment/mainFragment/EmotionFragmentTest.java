/*
 * Robolectric tests for the robot face on the main screen's 聊天 page. Touches given as fractions of
 * the screen are turned into pixel events, and the line spoken through EmotionFragment's static
 * mTts is read back. Words set on the SpeechRecognizer stub and sent with the microphone button
 * give spoken replies or sound clips. The face is identified by the resource id its drawable was
 * created from. Because EmotionFragment.mTts, mediaPlayer and MainFragment.emotionCheck are
 * static, setUp resets the page flag before logging in. tearDown runs a minute of looper time
 * before stopping the stub server.
 */
package com.a007.robot.icanhelp.fragment.mainFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.a007.robot.icanhelp.MainActivity;
import com.a007.robot.icanhelp.R;
import com.a007.robot.icanhelp.TestSupport;
import com.iflytek.cloud.SpeechRecognizer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.Arrays;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class EmotionFragmentTest {
    /**
     * The activity opened by setUp, which every touch and lookup goes through.
     */
    private MainActivity main;
    /**
     * Screen size in pixels, used to turn screen fractions into touch coordinates.
     */
    private int w;
    private int h;

    @Before
    public void setUp() {
        TestSupport.startServer();
        // a fresh process: the page flag is static
        MainFragment.emotionCheck = false;
        // The screen size has to be read after login, from the activity's own resources.
        main = TestSupport.loginAndOpenMain(TestSupport.PHONE, TestSupport.PASSWORD).get();
        DisplayMetrics metrics = main.getResources().getDisplayMetrics();
        w = metrics.widthPixels;
        h = metrics.heightPixels;
        // the device plays the app's sound clips
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @After
    public void tearDown() {
        // let replies finish, so the face's timer thread is not left waiting
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        // Stopped only after the looper has drained, so replies still in progress can finish
        // first.
        TestSupport.stopServer();
    }

    private static View withText(View view, String text) {
        // A depth-first search that returns the first TextView whose text matches exactly, or
        // null, in which case openPage's click throws.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        // Only ViewGroups have children to search.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void openPage(String title) {
        // Clicks the tab title, not the page itself.
        withText(main.getWindow().getDecorView(), title).performClick();
        // the pager scrolls to the page
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The flag must be true when the 聊天 page is open and false for any other title; the
        // boolean comparison covers both cases.
        TestSupport.waitFor("the page " + title, () -> MainFragment.emotionCheck == "聊天".equals(title));
    }

    /** a touch from (x1, y1) to (x2, y2) in fractions of the screen; returns what is being said then */
    private String touch(double x1, double y1, double x2, double y2) {
        long t = SystemClock.uptimeMillis();
        // Both events share the down time t, and the up comes 50 ms later. For example, x1 = 0.5
        // becomes w / 2 pixels, so the same fractions work on any screen size.
        main.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, (float) (x1 * w), (float) (y1 * h), 0));
        main.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, (float) (x2 * w), (float) (y2 * h), 0));
        // Runs the work the touch posted, so any speech has started before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // Null means nothing is being spoken, which covers both a touch outside every region and a
        // touch that stopped the speech.
        return EmotionFragment.mTts.isSpeaking() ? EmotionFragment.mTts.getLastText() : null;
    }

    /**
     * A tap is a touch that starts and ends at the same point.
     */
    private String tap(double x, double y) {
        return touch(x, y, x, y);
    }

    /** says the words into the microphone; returns the reply spoken */
    private String dictate(String words) {
        // Sets the words the recognizer stub reports for the next recognition started by the
        // microphone button.
        SpeechRecognizer.hear(words);
        main.findViewById(R.id.microphone).performClick();
        // Waits until speech starts and returns its text, so the test fails after the wait if the
        // reply is a clip instead of speech.
        TestSupport.waitFor("a reply to " + words, () -> EmotionFragment.mTts.isSpeaking());
        return EmotionFragment.mTts.getLastText();
    }

    private int face() {
        // Compares resource ids because the drawable objects themselves can't be compared.
        return shadowOf(((ImageView) main.findViewById(R.id.gif_welcome)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void talkToTheRobot() {
        openPage("聊天");
        // The centre of the screen is one region, the point just below it is another, and the top
        // band and the downward swipe have their own lines.
        assertEquals("不要戳人家的眼睛骂~", tap(0.5, 0.5));
        assertEquals(R.drawable.zhuangyun, face());
        assertEquals("不要这样啦，财宝会害羞的", tap(0.5, 0.65));
        assertEquals("1只羊", tap(0.5, 0.2));
        assertEquals("我就知道主人最疼我了", touch(0.5, 0.3, 0.5, 0.6));
        // A tap near the left edge hits no region and says nothing.
        assertEquals(null, tap(0.02, 0.5));

        assertEquals("小明你好，很高兴认识你", dictate("我叫小明"));
        assertEquals(R.drawable.qiubao, face());
        assertEquals("今天成都的天气为多云 最高气温22摄氏度 最低气温14摄氏度 当前室外气温18摄氏度东北风2级"
                + "大气污染指数65良空气质量可接受，某些污染物可能对极少数异常敏感人群健康有较弱影响极少数异常敏感人群应减少户外活动",
                dictate("今天天气怎么样"));
        String joke = dictate("讲个笑话");
        assertTrue(joke, StubServer.rows("jokes").stream().anyMatch(r -> joke.equals(r.get("joke_text"))));
        assertEquals("你好呀，我是财宝，有什么可以帮你的吗？", dictate("你好"));

        // After a minute of looper time the last reply has finished.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertFalse(EmotionFragment.mTts.isSpeaking());
    }

    @Test
    public void repeatedTouchesOnARegionGoOnToItsNextLine() {
        openPage("聊天");
        assertEquals("不要戳人家的眼睛骂~", tap(0.5, 0.5));
        // Each tap on the same region moves on to its next line, and the last line repeats once
        // the list runs out.
        assertEquals("张三再戳财宝可要生气了哦", tap(0.5, 0.5));
        assertEquals("你好讨厌呀，不要再摸我了", tap(0.5, 0.5));
        assertEquals("你好讨厌呀，不要再摸我了", tap(0.5, 0.5));
        // The mouth region keeps a separate count from the eyes.
        assertEquals("不要这样啦，财宝会害羞的", tap(0.5, 0.65));
        assertEquals("不要再摸财宝的嘴啦，主人想干嘛呀，嘿嘿嘿", tap(0.5, 0.65));
        assertEquals("小张,你妈喊你回家吃饭", tap(0.5, 0.65));
        // the two bands count together
        assertEquals("1只羊", tap(0.5, 0.2));
        // The lower band continues the count the top band started.
        assertEquals("2只羊", tap(0.5, 0.75));
        assertEquals("3只羊", tap(0.15, 0.3));
        assertEquals("不要戳人家的眼睛骂~", tap(0.5, 0.5));
        // A downward swipe and an upward swipe each have their own sequence of lines.
        assertEquals("我就知道主人最疼我了", touch(0.5, 0.3, 0.5, 0.6));
        assertEquals("哎呀，不要这样啦，宝宝会害羞的", touch(0.5, 0.3, 0.5, 0.6));
        assertEquals("好吧，财宝从了你了", touch(0.5, 0.3, 0.5, 0.6));
        assertEquals("财宝做错了什么，您要这样对我", touch(0.5, 0.6, 0.5, 0.3));
        assertEquals("财宝也是有尊严的，您再这样，财宝就不理你了", touch(0.5, 0.6, 0.5, 0.3));
        assertTrue(touch(0.5, 0.6, 0.5, 0.3).startsWith("曾经有一份真挚的感情"));
        // The final upward-swipe line also switches the face.
        assertEquals(R.drawable.shangxin, face());
        // a tap outside every region stops the speech
        assertEquals(null, tap(0.5, 0.9));
        // The left edge is outside every region too.
        assertEquals(null, tap(0.05, 0.5));
    }

    @Test
    public void touchesReachTheFaceOnlyOnItsPage() {
        // Before the 聊天 page has been shown, touches reach no face.
        assertEquals(null, tap(0.5, 0.5));
        openPage("聊天");
        openPage("问问");
        assertEquals(null, tap(0.5, 0.5));
        // Another bottom tab hides the home pages, so even coming back to 聊天 afterwards leaves
        // touches without a reply.
        main.findViewById(R.id.tab_community).performClick();
        openPage("聊天");
        assertEquals(null, tap(0.5, 0.5));
    }

    @Test
    public void unansweredTalkCyclesThroughThreeFacesAndClips() {
        openPage("聊天");
        // Pairs of face and clip. The fourth entry equals the first, which shows the cycle wraps
        // after three.
        int[][] cycle = {{R.drawable.ganga, R.raw.meitingqing}, {R.drawable.zhuangyun, R.raw.cannotresponse},
                {R.drawable.shangxin, R.raw.helpfrompeople}, {R.drawable.ganga, R.raw.meitingqing}};
        for (int[] expected : cycle) {
            SpeechRecognizer.hear("今天吃什么");
            main.findViewById(R.id.microphone).performClick();
            // An unanswered question plays a clip instead of speaking.
            TestSupport.waitFor("the clip", () -> EmotionFragment.mediaPlayer != null && EmotionFragment.mediaPlayer.isPlaying());
            assertEquals(expected[0], face());
            assertEquals(expected[1], shadowOf(EmotionFragment.mediaPlayer).getSourceResId());
            // While the clip plays, nothing is spoken.
            assertFalse(EmotionFragment.mTts.isSpeaking());
        }
    }

    @Test
    public void withoutTheServerTheRobotApologises() {
        openPage("聊天");
        TestSupport.stopServer();
        // With no server, the weather question and general talk each have their own apology, and
        // the face changes to ganga.
        assertEquals("对不起，没有找到天气信息", dictate("天气"));
        assertEquals("网络貌似出了点问题，检查一下网络再来找我吧", dictate("你好"));
        assertEquals(R.drawable.ganga, face());
    }

    @Test
    public void weatherOfACityTheServiceDoesNotKnowGetsTheApology() throws Exception {
        openPage("聊天");
        // Only the weather path is served, answered with the given status 201 body.
        HttpServer weather = TestSupport.serveOnly("/weather/query", "{\"status\":201}");
        try {
            assertEquals("对不起，没有找到天气信息", dictate("天气"));
        } finally {
            // Stopping in finally frees the server even when the assertion fails.
            weather.stop(0);
        }
    }

    /** threads running the face's timer */
    private static long timers() {
        // Counts live threads whose stack has a frame from EmotionFragment or one of its nested or
        // anonymous classes, since they all share its name as a prefix.
        return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack)
                .anyMatch(frame -> frame.getClassName().startsWith(EmotionFragment.class.getName()))).count();
    }

    @Test
    public void aRecreatedFaceViewHasOneTimerAndAnswersATouchOnce() {
        openPage("聊天");
        long before = timers();
        // The pages live in the child fragment manager of the fragment tagged home.
        FragmentManager pages = main.getSupportFragmentManager().findFragmentByTag("home").getChildFragmentManager();
        Fragment face = pages.getFragments().stream().filter(f -> f instanceof EmotionFragment).findFirst().get();
        // Detaching and then attaching destroys the face's view and creates a new one.
        pages.beginTransaction().detach(face).commitNow();
        pages.beginTransaction().attach(face).commitNow();
        // The old view's timer thread must end, bringing the count back to what it was before.
        TestSupport.waitFor("the old view's timer to end", () -> timers() == before);
        // A second timer would answer the same touch twice and move on to the next line.
        assertEquals("不要戳人家的眼睛骂~", tap(0.5, 0.5));
    }
}
