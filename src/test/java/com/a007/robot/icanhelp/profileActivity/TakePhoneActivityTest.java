/*
 * Drives the photo screen under Robolectric through one sequence. Continuing is refused before any
 * photo exists. A captured photo then replaces the camera preview, and a retake clears it. With a
 * photo present, the screen finishes with result code 10. CameraInterface.lastPhoto is static, so
 * it keeps its value across tests in the same JVM and is reset first.
 */
package com.a007.robot.icanhelp.profileActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import com.a007.robot.icanhelp.R;
import com.a007.robot.icanhelp.Register.CameraInterface;
import com.a007.robot.icanhelp.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TakePhoneActivityTest {

    @Test
    public void takesPhotoAndReturnsResult10() {
        CameraInterface.lastPhoto = null;  // no photo yet, as in a new process
        TakePhoneActivity activity = Robolectric.buildActivity(TakePhoneActivity.class).setup().get();
        // Tapping next with no photo must only show the 还未拍照 toast and leave the screen open.
        activity.findViewById(R.id.nextTip1).performClick();
        assertEquals("还未拍照", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        TestSupport.takePhoto(activity);
        ImageView photo = activity.findViewById(R.id.myPhoto_new);
        assertEquals(View.VISIBLE, photo.getVisibility());
        // The captured photo takes the place of the preview surface: the image view shows and the
        // surface is gone.
        assertEquals(View.GONE, activity.findViewById(R.id.myPhotoSurview1).getVisibility());
        // the 40x30 picture is shown turned a quarter
        assertEquals(40, photo.getDrawable().getIntrinsicHeight());

        // a retake takes a new photo
        activity.findViewById(R.id.reTake_new).performClick();
        // Retake hides the image view again, so the second takePhoto must bring it back.
        assertEquals(View.GONE, photo.getVisibility());
        TestSupport.takePhoto(activity);
        assertEquals(View.VISIBLE, photo.getVisibility());

        activity.findViewById(R.id.nextTip1).performClick();
        // With a photo taken, next sets result code 10 and finishes the screen.
        assertEquals(10, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
