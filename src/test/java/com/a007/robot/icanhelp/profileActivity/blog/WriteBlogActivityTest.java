/*
 * Covers writing a post. The community tab's write dialog opens WriteBlogActivity with a fileType
 * of photo, video, text or voice. A sent post must land in the server's review queue with the
 * right type and author, and for files with an uploaded copy. Helpers chain as openWriter, then
 * tapInDialog, then nextStarted; send taps the send button and waits for the writer to finish.
 * queued reads the whole review queue from the admin endpoint and finds an entry by its text,
 * which is how each test checks what reached the server; the types checked are 1 for text and
 * voice, 2 for photo and 0 for video.
 */
package com.a007.robot.icanhelp.profileActivity.blog;

import static com.a007.robot.icanhelp.TestSupport.PASSWORD;
import static com.a007.robot.icanhelp.TestSupport.PHONE;
import static com.a007.robot.icanhelp.TestSupport.loginAndOpenMain;
import static com.a007.robot.icanhelp.TestSupport.nextStarted;
import static com.a007.robot.icanhelp.TestSupport.serverGet;
import static com.a007.robot.icanhelp.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.a007.robot.icanhelp.MainActivity;
import com.a007.robot.icanhelp.R;
import com.a007.robot.icanhelp.TestSupport;
import com.a007.robot.icanhelp.fragment.WriteBlogFregment;
import com.iflytek.cloud.SpeechRecognizer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class WriteBlogActivityTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    /** taps a button of the community tab's write dialog; the screen it opens */
    static Intent tapInDialog(MainActivity main, int button) {
        main.findViewById(R.id.btn_write_blog).performClick();
        // A dialog fragment is added by an asynchronous commit and its view is created after that,
        // so both the fragment and its view must exist before a button inside it can be clicked.
        waitFor("the write dialog", () -> main.getSupportFragmentManager().findFragmentByTag("writeBlog") != null
                && main.getSupportFragmentManager().findFragmentByTag("writeBlog").getView() != null);
        WriteBlogFregment dialog = (WriteBlogFregment) main.getSupportFragmentManager().findFragmentByTag("writeBlog");
        dialog.getView().findViewById(button).performClick();
        // Returns the Intent the tapped button started, without starting that activity.
        return nextStarted(main);
    }

    /** user 1's writer, opened through the dialog's button */
    static WriteBlogActivity openWriter(int button) {
        MainActivity main = loginAndOpenMain(PHONE, PASSWORD).get();
        main.findViewById(R.id.tab_community).performClick();
        return Robolectric.buildActivity(WriteBlogActivity.class, tapInDialog(main, button)).setup().get();
    }

    /** the review queue's entry with this text, or null */
    static JSONObject queued(String text) throws Exception {
        // Fetches the whole queue on each call and scans it in order, returning the first entry
        // whose message_text matches exactly; emptyPostIsRefused relies on the null returned when
        // nothing matches.
        JSONArray queue = new JSONObject(serverGet("/admin.php/Hu/getAllMessage")).getJSONArray("data");
        for (int i = 0; i < queue.length(); i++) {
            if (queue.getJSONObject(i).getString("message_text").equals(text)) return queue.getJSONObject(i);
        }
        return null;
    }

    static void send(Activity writer) {
        writer.findViewById(R.id.send_blog).performClick();
        // Finishing signals that the send completed; the toast is checked only afterwards, so a
        // send that closes the writer with any other message fails here.
        waitFor("the post sent", writer::isFinishing);
        assertEquals("发布成功，等待审核", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dialogButtonsOpenTheWriterForEachKind() {
        MainActivity main = loginAndOpenMain(PHONE, PASSWORD).get();
        main.findViewById(R.id.tab_community).performClick();
        // The two arrays are parallel: buttons[i] must open the writer with kinds[i] as its
        // fileType extra.
        int[] buttons = {R.id.photoimg, R.id.videoimg, R.id.textimg, R.id.voiceimg};
        String[] kinds = {"photo", "video", "text", "voice"};
        for (int i = 0; i < buttons.length; i++) {
            // One MainActivity serves all four buttons, so the dialog must open again on each
            // pass.
            Intent writer = tapInDialog(main, buttons[i]);
            assertEquals(WriteBlogActivity.class.getName(), writer.getComponent().getClassName());
            assertEquals(kinds[i], writer.getStringExtra("fileType"));
            // 1 is the logged-in user's id.
            assertEquals(1, writer.getIntExtra("id", 0));
        }
    }

    @Test
    public void textPostGoesToTheReviewQueue() throws Exception {
        WriteBlogActivity writer = openWriter(R.id.textimg);
        ((EditText) writer.findViewById(R.id.blog_text)).setText("期末复习资料分享");
        send(writer);
        JSONObject post = queued("期末复习资料分享");
        assertEquals(1, post.getInt("message_type"));
        assertEquals(1, post.getInt("type"));
        assertEquals(1, post.getInt("user_id"));
        assertEquals("张三", post.getString("realName"));
    }

    @Test
    public void photoAndVideoAreUploadedBeforeQueueing() throws Exception {
        int[] buttons = {R.id.photoimg, R.id.videoimg};
        String[] files = {"campus.png", "class.mp4"};
        // Photo posts are queued with type 2 and video posts with type 0.
        int[] types = {2, 0};
        for (int i = 0; i < buttons.length; i++) {
            WriteBlogActivity writer = openWriter(buttons[i]);
            writer.findViewById(R.id.pick_file).performClick();
            // The picker Intent is kept so the chosen file can be delivered as its result.
            Intent picker = shadowOf(writer).getNextStartedActivity();
            // 相册 / 文件选择器选中一个文件
            File file = new File(writer.getCacheDir(), files[i]);
            // The file gets known contents so the uploaded copy can be compared with it.
            Files.write(file.toPath(), ("data of " + files[i]).getBytes());
            // Delivers RESULT_OK with the file's Uri, as a picker would after the user chooses it.
            shadowOf(writer).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
            ((EditText) writer.findViewById(R.id.blog_text)).setText("post " + i);
            send(writer);
            JSONObject post = queued("post " + i);
            assertEquals(types[i], post.getInt("type"));
            String url = post.getString("url");
            assertTrue(url, url.endsWith("/files/" + files[i]));
            // The url includes the server's host, so only the part from /files/ on is fetched; for
            // campus.png that is /files/campus.png, which must return "data of campus.png".
            assertEquals("data of " + files[i], serverGet(url.substring(url.indexOf("/files/"))));
        }
    }

    @Test
    public void voicePostIsDictatedText() throws Exception {
        WriteBlogActivity writer = openWriter(R.id.voiceimg);
        // hear sets the words that dictation then puts into the text field, as the wait below
        // checks.
        SpeechRecognizer.hear("图书馆今天人好多");
        writer.findViewById(R.id.voice_input).performClick();
        EditText text = writer.findViewById(R.id.blog_text);
        waitFor("the dictated words", () -> text.getText().toString().equals("图书馆今天人好多"));
        send(writer);
        // Dictated text is queued as an ordinary text post, type 1.
        assertEquals(1, queued("图书馆今天人好多").getInt("type"));
    }

    @Test
    public void emptyPostIsRefused() throws Exception {
        WriteBlogActivity text = openWriter(R.id.textimg);
        text.findViewById(R.id.send_blog).performClick();
        // With no text the writer refuses with a toast and stays open.
        assertEquals("动态内容不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(text.isFinishing());

        WriteBlogActivity photo = openWriter(R.id.photoimg);
        ((EditText) photo.findViewById(R.id.blog_text)).setText("没有图片");
        photo.findViewById(R.id.send_blog).performClick();
        // A photo post needs a file as well as text; the missing file is reported.
        assertEquals("请选择要发布的文件", ShadowToast.getTextOfLatestToast());
        // Gives a request sent in the background time to reach the server before the queue is
        // checked for its absence.
        Thread.sleep(300);
        assertNull(queued("没有图片"));
    }
}
