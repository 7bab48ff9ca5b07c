/*
 * Opens ShowMedicalRecordActivity with a record's extras and checks what it shows and what its
 * share button does. Sharing writes the voice text to a .txt file named after the patient id under
 * external storage. It then starts a chooser around an ACTION_SEND intent that carries the file's
 * Uri. Without text the button shows a toast and starts nothing.
 */
package com.a007.robot.icanhelp.Voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import com.a007.robot.icanhelp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ShowMedicalRecordActivityTest {

    private static ShowMedicalRecordActivity open(String text) {
        // Only the text varies between tests; the patient id P001 also names the shared file, and
        // voice_url is empty.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowMedicalRecordActivity.class)
                .putExtra("voice_id", "1").putExtra("patient_id", "P001").putExtra("voice_text", text)
                .putExtra("voice_url", "").putExtra("voice_time", "2017-03-01 09:00:00");
        return Robolectric.buildActivity(ShowMedicalRecordActivity.class, intent).setup().get();
    }

    @Test
    public void showsRecordAndSharesItsTextAsTxt() throws Exception {
        ShowMedicalRecordActivity record = open("头痛三天");
        // order_text shows the patient id.
        assertEquals("P001", ((TextView) record.findViewById(R.id.order_text)).getText().toString());
        assertEquals("2017-03-01 09:00:00", ((TextView) record.findViewById(R.id.time_text)).getText().toString());
        assertEquals("头痛三天", ((TextView) record.findViewById(R.id.voice_text)).getText().toString());

        record.findViewById(R.id.share_btn).performClick();
        // The file lies under a directory named after the package, in a txt folder, and is named
        // patient id + ".txt".
        File txt = new File(Environment.getExternalStorageDirectory(), "com.a007.robot.icanhelp/txt/P001.txt");
        assertEquals("头痛三天", new String(Files.readAllBytes(txt.toPath()), StandardCharsets.UTF_8));
        Intent chooser = shadowOf(record).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent under EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(txt), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // a later share of the same patient's record sends its own text
        open("另一段").findViewById(R.id.share_btn).performClick();
        // The second share overwrites the file instead of appending to it.
        assertEquals("另一段", new String(Files.readAllBytes(txt.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void withoutTextThereIsNothingToShare() {
        // A null voice_text extra leaves nothing to share.
        ShowMedicalRecordActivity record = open(null);
        record.findViewById(R.id.share_btn).performClick();
        assertEquals("没有可以分享的内容", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(record).getNextStartedActivity());
    }
}
