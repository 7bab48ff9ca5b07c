/*
 * Robolectric tests for the 问问 page, where a typed or dictated question goes into the chat list
 * and opens QuestionAnswerListActivity. From that list, tests open answer details shown as text,
 * image, video or a downloaded document, and collect an answer. Leaving the list shows a
 * satisfaction dialog, and the choice is stored on the stub server as the ask's is_solved value.
 * Other tests cover the error line when the server is down and the chat history after the activity
 * is recreated. The static helpers ask, openChat, tapRow and open are public or package-wide so
 * that other tests can reuse them.
 */
package com.a007.robot.icanhelp.fragment.mainFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.a007.robot.icanhelp.FinanceConsult.Question.Question;
import com.a007.robot.icanhelp.FinanceConsult.Question.QuestionAnswerDetailActivity;
import com.a007.robot.icanhelp.FinanceConsult.Question.QuestionAnswerListActivity;
import com.a007.robot.icanhelp.MainActivity;
import com.a007.robot.icanhelp.R;
import com.a007.robot.icanhelp.SpeechApp;
import com.a007.robot.icanhelp.TestSupport;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.iflytek.cloud.SpeechRecognizer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GuideFragmentTest {
    /**
     * The first chat line after login.
     */
    private static final String WELCOME = "电子科技大学计划财务处欢迎您！";
    /**
     * The line added to the chat after a question is sent.
     */
    private static final String SEARCHING = "财宝正在为您寻找答案";
    /** the newest post of a user 张三 follows, which the robot recommends on a new chat */
    private static final String RECOMMENDED = "网上缴费教学视频，大家看看";

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    /** types the question on the 问问 page and sends it */
    public static void ask(Activity main, String question) {
        ((EditText) main.findViewById(R.id.message)).setText(question);
        main.findViewById(R.id.send).performClick();
    }

    /** logs 张三 in and waits for the new chat's welcome and recommendation */
    public static MainActivity openChat() {
        MainActivity main = TestSupport.loginAndOpenMain(TestSupport.PHONE, TestSupport.PASSWORD).get();
        // A new chat holds exactly two lines, the welcome and the recommendation, once the
        // recommendation has arrived.
        TestSupport.waitFor("the recommendation", () -> chat(main).size() == 2);
        return main;
    }

    static List<String> chat(Activity main) {
        ListView list = main.findViewById(R.id.listview);
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each adapter item is a ChatMessage, and the cast fails for anything else.
            lines.add(((ChatMessage) list.getAdapter().getItem(i)).getMsgText());
        }
        return lines;
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Checking the intent's target first makes opening the wrong screen fail with a clear
        // mismatch rather than a wrong screen.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** taps row i of a list as shown */
    public static void tapRow(ListView list, int i) {
        // getChildCount counts only rows that have been laid out, so i is a position on screen,
        // and the wait ends once that row exists.
        TestSupport.waitFor("row " + i, () -> list.getChildCount() > i);
        list.getChildAt(i).performClick();
    }

    /** taps the listed question that starts with the given words */
    static QuestionAnswerDetailActivity openAnswer(QuestionAnswerListActivity answers, String question) {
        ListView list = answers.findViewById(R.id.listview_question);
        int i = 0;
        // Scans from the top until a question starts with the given words. The match must also be
        // on screen, because tapRow clicks a laid-out child.
        while (!((Question) list.getAdapter().getItem(i)).getQuestion().startsWith(question)) {
            i++;
        }
        tapRow(list, i);
        return open(QuestionAnswerDetailActivity.class, TestSupport.nextStarted(answers));
    }

    @Test
    public void dictatedQuestionShowsAnswersCollectsOneAndAsksForFeedback() {
        MainActivity main = openChat();
        EditText input = main.findViewById(R.id.message);
        // A send with an empty box comes first, and the end of the test checks that it created no
        // ask.
        main.findViewById(R.id.send).performClick();

        SpeechRecognizer.hear("学费怎么缴纳");
        // changeVT starts dictation, and the recognized words fill the input box.
        main.findViewById(R.id.changeVT).performClick();
        TestSupport.waitFor("the dictated words", () -> input.getText().toString().equals("学费怎么缴纳"));
        main.findViewById(R.id.send).performClick();
        QuestionAnswerListActivity answers = open(QuestionAnswerListActivity.class, TestSupport.nextStarted(main));
        // The question and the searching line follow the two opening lines.
        assertEquals(List.of(WELCOME, RECOMMENDED, "学费怎么缴纳", SEARCHING), chat(main));
        assertEquals("", input.getText().toString());

        QuestionAnswerDetailActivity detail = openAnswer(answers, "学费");
        assertEquals("学费怎么缴纳？", ((TextView) detail.findViewById(R.id.textview_question_head)).getText().toString());
        assertEquals("学费可通过学校统一缴费平台在线缴纳，也可到财务处收费窗口刷卡缴纳。",
                ((TextView) detail.findViewById(R.id.pinchzoomtextview_answer)).getText().toString());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.scrollview_answer).getVisibility());
        detail.findViewById(R.id.btn_collect).performClick();
        TestSupport.waitFor("the collect toast", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        // The collected answer is question 1, listed under collection type 0.
        assertTrue(TestSupport.serverGet("/web_connect/index.php/Home/Android/getCollection?user_id=1&type=0")
                .contains("\"question_id\":1"));

        // Leaving the list asks for feedback first, and the positive answer closes it.
        answers.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("我的回答您是否满意呢?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor("the list to close", answers::isFinishing);
        String asks = TestSupport.serverGet("/web_connect/index.php/Home/Android/getUserAsked?user_id=1");
        // The new ask got id 3 and was stored as solved.
        assertTrue(asks, asks.contains("\"ask_id\":3,\"user_id\":1,\"ask_detail\":\"学费怎么缴纳\",\"is_solved\":1"));
        // No ask 4 exists, so the earlier empty send asked nothing.
        assertTrue("the empty send asked nothing", !asks.contains("\"ask_id\":4"));
    }

    @Test
    public void imageVideoAndDocumentAnswersShowInTheirViews() throws Exception {
        MainActivity main = TestSupport.loginAndOpenMain(TestSupport.PHONE, TestSupport.PASSWORD).get();
        // One question joins several keywords so that the list holds an image answer, a video
        // answer and a document answer.
        ask(main, "管理办法 流程图 操作视频");
        QuestionAnswerListActivity answers = open(QuestionAnswerListActivity.class, TestSupport.nextStarted(main));

        QuestionAnswerDetailActivity image = openAnswer(answers, "报销流程图");
        ImageView drag = image.findViewById(R.id.dragimageview_answer);
        assertEquals(View.VISIBLE, drag.getVisibility());
        // Volley's image loader hands the bitmap over 100 ms later (on the looper's clock)
        TestSupport.waitFor("the image", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return drag.getDrawable() instanceof BitmapDrawable;
        });

        QuestionAnswerDetailActivity video = openAnswer(answers, "网上缴费");
        VideoView videoView = video.findViewById(R.id.videoview_answer);
        assertEquals(View.VISIBLE, videoView.getVisibility());
        // The video plays from the server's files path, joined to SpeechApp.SERVER.
        assertEquals(SpeechApp.SERVER + "/files/guide.mp4", shadowOf(videoView).getVideoURIString());

        QuestionAnswerDetailActivity document = openAnswer(answers, "财务报销管理办法");
        // The document is downloaded to external storage, then opened with an ACTION_VIEW intent
        // for a PDF, and the detail screen finishes.
        Intent view = TestSupport.nextStarted(document);
        File saved = new File(Environment.getExternalStorageDirectory(), "com.a007.robot.icanhelp/docs/rules.pdf");
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals(saved.getPath(), view.getData().getPath());
        // The saved file must be as long as the stub server's copy.
        assertEquals(new File("stubs/server/files/rules.pdf").length(), saved.length());
        assertEquals(100, ((NumberProgressBar) document.findViewById(R.id.download_progress_bar)).getProgress());
        assertTrue(document.isFinishing());

        // With the server stopped, opening the document again still starts the viewer on the saved
        // file, so no new download is needed.
        TestSupport.stopServer();
        QuestionAnswerDetailActivity again = openAnswer(answers, "财务报销管理办法");
        assertEquals(saved.getPath(), shadowOf(again).getNextStartedActivity().getData().getPath());
    }

    @Test
    public void serverErrorSaysTheRobotCannotAnswer() {
        MainActivity main = openChat();
        TestSupport.stopServer();
        ask(main, "学费怎么缴纳");
        // The error replaces the searching line, so the chat ends at four lines.
        TestSupport.waitFor("the error line", () -> chat(main).size() == 4);
        assertEquals(List.of(WELCOME, RECOMMENDED, "学费怎么缴纳", "您的问题宝宝不能回答"), chat(main));
    }

    @Test
    public void leavingByTheBackButtonAndAnsweringNoMarksTheAskUnsolved() {
        MainActivity main = TestSupport.loginAndOpenMain(TestSupport.PHONE, TestSupport.PASSWORD).get();
        ask(main, "奖学金");
        QuestionAnswerListActivity answers = open(QuestionAnswerListActivity.class, TestSupport.nextStarted(main));
        // The ask is marked solved on the server first, so a final value of 0 can only come from
        // the No answer.
        TestSupport.serverGet("/web_connect/index.php/Home/Question/updateAsked?ask_id=3&is_solved=1");
        answers.findViewById(R.id.ListBackButton).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The negative button means not satisfied, and it closes the list.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestSupport.waitFor("the list to close", answers::isFinishing);
        assertTrue(TestSupport.serverGet("/web_connect/index.php/Home/Android/getUserAsked?user_id=1")
                .contains("\"ask_id\":3,\"user_id\":1,\"ask_detail\":\"奖学金\",\"is_solved\":0"));
    }

    @Test
    public void chatHistorySurvivesRecreationWithOneWelcome() {
        ActivityController<MainActivity> controller = TestSupport.loginAndOpenMain(TestSupport.PHONE, TestSupport.PASSWORD);
        TestSupport.waitFor("the recommendation", () -> chat(controller.get()).size() == 2);
        ask(controller.get(), "学费怎么缴纳");
        // Takes the answers-list intent that the question started.
        TestSupport.nextStarted(controller.get());
        // After recreation the history comes back as it was, with no second welcome added.
        controller.recreate();
        TestSupport.waitFor("the chat page", () -> controller.get().findViewById(R.id.listview) != null);
        assertEquals(List.of(WELCOME, RECOMMENDED, "学费怎么缴纳", SEARCHING), chat(controller.get()));
    }
}
