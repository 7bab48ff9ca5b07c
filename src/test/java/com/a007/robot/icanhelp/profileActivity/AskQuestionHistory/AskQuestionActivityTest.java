/*
 * Robolectric tests for 张三's asked-questions history. setUp logs in, opens AskQuestionActivity and
 * waits until both of 张三's asks are listed. The tests check each row's text and solved icon, the
 * title popup that filters all, solved or unsolved asks, and where a tap leads. A solved ask opens
 * its answer, and an unsolved one opens the list of matching answers. A long press deletes an ask
 * on the server and the list reloads.
 */
package com.a007.robot.icanhelp.profileActivity.AskQuestionHistory;

import static com.a007.robot.icanhelp.TestSupport.nextStarted;
import static com.a007.robot.icanhelp.TestSupport.waitFor;
import static com.a007.robot.icanhelp.profileActivity.ProfileTest.get;
import static com.a007.robot.icanhelp.profileActivity.ProfileTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.a007.robot.icanhelp.FinanceConsult.Question.Question;
import com.a007.robot.icanhelp.FinanceConsult.Question.QuestionAnswerListActivity;
import com.a007.robot.icanhelp.R;
import com.a007.robot.icanhelp.TestSupport;
import com.a007.robot.icanhelp.profileActivity.recommender.ShowRecommenderQuestionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** Asked history: list, all/solved/unsolved popup, open an answer, delete */
@RunWith(RobolectricTestRunner.class)
public class AskQuestionActivityTest {

    private AskQuestionActivity asked;
    private ListView list;

    @Before
    public void setUp() {
        TestSupport.startServer();
        // 张三 asked 学费怎么交 (solved, answer 1) and 奖学金什么时候发 (unsolved, no answer)
        TestSupport.loginAndOpenMain(TestSupport.PHONE, TestSupport.PASSWORD);
        asked = Robolectric.buildActivity(AskQuestionActivity.class).setup().get();
        list = asked.findViewById(R.id.list_asked);
        // Every test starts from exactly these two rows.
        waitFor("the asked questions", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    private View row(int position) {
        // Builds a fresh row each time with a null convertView, so reading one row's views can't
        // affect another's.
        return list.getAdapter().getView(position, null, list);
    }

    private String rowText(int position) {
        return ((TextView) row(position).findViewById(R.id.item_asked)).getText().toString();
    }

    private int rowIcon(int position) {
        ImageView icon = row(position).findViewById(R.id.item_icon);
        // Resource id of the icon, compared against yicon or dicon.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    /** picks an entry of the title's popup */
    private void filter(int position) {
        // Clicking the title area opens the popup, which is read back as the latest popup shown in
        // the app.
        asked.findViewById(R.id.taa_layout).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ((ListView) popup.getContentView().findViewById(R.id.popup_lv)).performItemClick(null, position, position);
        // Picking an entry must also close the popup.
        assertFalse(popup.isShowing());
    }

    @Test
    public void listShowsSolvedIconsAndThePopupFilters() {
        assertEquals("学费怎么交", rowText(0));
        // yicon marks a solved ask and dicon an unsolved one.
        assertEquals(R.drawable.yicon, rowIcon(0));
        assertEquals("奖学金什么时候发", rowText(1));
        assertEquals(R.drawable.dicon, rowIcon(1));

        // Popup positions 0, 1 and 2 show all, solved and unsolved asks, and the title text
        // follows the choice.
        filter(1);
        assertEquals("已解决提问", text(asked, R.id.taa_text));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("学费怎么交", rowText(0));
        filter(2);
        assertEquals("未解决提问", text(asked, R.id.taa_text));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("奖学金什么时候发", rowText(0));
        filter(0);
        assertEquals("全部提问", text(asked, R.id.taa_text));
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void tapOpensTheAnswerOrTheAnswerList() {
        row(0).performClick();
        Intent answer = nextStarted(asked);
        assertEquals(ShowRecommenderQuestionActivity.class.getName(), answer.getComponent().getClassName());
        // The solved ask opens the recommender answer screen for its chosen answer, question 1.
        assertEquals("1", answer.getStringExtra("question_id"));

        // no answer chosen yet: the answers matching the question, from getAnswerKey
        row(1).performClick();
        Intent answers = nextStarted(asked);
        assertEquals(QuestionAnswerListActivity.class.getName(), answers.getComponent().getClassName());
        // The unsolved ask passes its ask id and a serializable list of matching questions.
        assertEquals("2", answers.getStringExtra("ask_id"));
        @SuppressWarnings("unchecked")
        List<Question> questions = (List<Question>) answers.getSerializableExtra("questionList");
        assertEquals("奖学金什么时候发放？", questions.get(0).getQuestion());
    }

    @Test
    public void longPressDeletesOnTheServerAndReloads() {
        row(0).performLongClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // 删除
        // After the delete the list reloads from the server, so one row is left.
        waitFor("the reloaded list", () -> list.getAdapter().getCount() == 1);
        assertEquals("奖学金什么时候发", rowText(0));
        // Reads the server's stored asks as bytes to confirm the deleted one is gone.
        String stored = new String(get("/web_connect/index.php/Home/Android/getUserAsked?user_id=1"));
        assertFalse(stored.contains("学费怎么交"));

        // the last one: the server answers "0" and the list empties
        row(0).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Deleting the last ask leaves the adapter empty.
        waitFor("the emptied list", () -> list.getAdapter().getCount() == 0);
    }
}
