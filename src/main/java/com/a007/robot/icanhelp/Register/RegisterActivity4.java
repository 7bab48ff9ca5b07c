/*
 * Fourth registration screen: captures a face photo, then passes the UserInfo on to
 * RegisterActivity5 as "userInfo4". Tapping take photo posts message 1 to myHandler, which starts
 * camera face detection with myGoogleFaceDetect as the listener; that object was built with the
 * same handler. Message 2 triggers the capture. Message 3, posted 1500 ms later, shows
 * CameraInterface.lastPhoto in place of the preview. Retake clears lastPhoto and restores the
 * preview, and the next button will not continue while lastPhoto is null.
 */
package com.a007.robot.icanhelp.Register;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.a007.robot.icanhelp.Login.UserInfo;
import com.a007.robot.icanhelp.R;
import com.a007.robot.icanhelp.Util.ImageUtils.ImageUtil;

public class RegisterActivity4 extends Activity implements View.OnClickListener {

    public static boolean isfaceDete = false;//确保只检测一次人脸
    /**
     * Static, so its value outlives any one activity instance. It is written to 0 on take, retake,
     * onStart, onPause and onStop.
     */
    public static int faceDetectCount = 0;//确保只拍一张照片
    private Button takePhoto;
    private Button reTake;
    private Button nextTip;
    private ImageView myPhoto;
    private UserInfo user;

    SurfaceView myPhotoSurface = null;
    MyGoogleFaceDetect myGoogleFaceDetect = null;
    float previewRate = -1f;
    /**
     * Message 1 starts detection, 2 takes the picture and 3 shows the result. Other values are
     * ignored.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    Toast.makeText(RegisterActivity4.this, "开始预览", Toast.LENGTH_LONG).show();
                    startGoogleFaceDetect();
                    break;
                case 2:
                    takePicture();
                    break;
                case 3:
                    // The stored photo is rotated by -90 degrees before it is shown.
                    myPhoto.setImageBitmap(ImageUtil.getRotateBitmap(CameraInterface.lastPhoto, -90.0f));
                    myPhoto.setVisibility(View.VISIBLE);
                    // Retake is enabled and take photo disabled while the preview is hidden, so a
                    // second capture needs a retake first.
                    reTake.setEnabled(true);
                    myPhotoSurface.setVisibility(View.GONE);
                    takePhoto.setEnabled(false);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.register_layout1);

        user = (UserInfo) this.getIntent().getSerializableExtra("userInfo3");

        myPhotoSurface = (SurfaceView) findViewById(R.id.myPhotoSurview1);
        takePhoto = (Button) findViewById(R.id.takePhoto_new);
        reTake = (Button) findViewById(R.id.reTake_new);
        nextTip = (Button) findViewById(R.id.nextTip1);
        myPhoto = (ImageView) findViewById(R.id.myPhoto_new);

        // Built once with the application context and myHandler. startGoogleFaceDetect registers
        // it as the camera's face detection listener.
        myGoogleFaceDetect = new MyGoogleFaceDetect(getApplicationContext(), myHandler);

        takePhoto.setOnClickListener(this);
        reTake.setOnClickListener(this);
        nextTip.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.takePhoto_new:
                faceDetectCount = 0;
                myHandler.sendEmptyMessage(1);
                break;
            case R.id.reTake_new:
                // Clearing the static photo makes the next button refuse to continue until a new
                // capture fills it.
                CameraInterface.lastPhoto = null;
                myPhoto.setVisibility(View.GONE);
                reTake.setEnabled(false);
                takePhoto.setEnabled(true);
                myPhotoSurface.setVisibility(View.VISIBLE);
                faceDetectCount = 0;
                break;
            case R.id.nextTip1:
                if (CameraInterface.lastPhoto == null)
                    Toast.makeText(RegisterActivity4.this, "还未拍照", Toast.LENGTH_SHORT).show();
                else {
                    // The face image name comes from the phone number set on RegisterActivity2, so
                    // "13812345678" becomes "13812345678.jpg".
                    user.setFaceImage(user.getPhoneNum()+".jpg");
                    Intent intent = new Intent(RegisterActivity4.this, RegisterActivity5.class);
                    intent.putExtra("userInfo4", user);
                    RegisterActivity4.this.startActivity(intent);
                }
                break;
        }
    }

    /**
     * 开始人脸识别
     */
    private void startGoogleFaceDetect() {
        Log.i("faceTag2", "******");
        Camera.Parameters params = CameraInterface.getInstance().getCameraParams();
        // Detection starts only when camera parameters exist and the hardware reports at least one
        // detectable face. Otherwise the method does nothing.
        if (params != null && params.getMaxNumDetectedFaces() > 0) {
            CameraInterface.getInstance().getCameraDevice().setFaceDetectionListener(myGoogleFaceDetect);
            CameraInterface.getInstance().getCameraDevice().startFaceDetection();
        }
    }

    /**
     * 关闭人脸识别
     */
    private void stopGoogleFaceDetect() {
        Camera.Parameters params = CameraInterface.getInstance().getCameraParams();
        // Uses the same guard as startGoogleFaceDetect, so stopping is skipped when detection
        // could never have started.
        if (params != null && params.getMaxNumDetectedFaces() > 0) {
            CameraInterface.getInstance().getCameraDevice().setFaceDetectionListener(null);
            CameraInterface.getInstance().getCameraDevice().stopFaceDetection();
        }
    }

    /**
     * 拍照
     */
    private void takePicture() {
        CameraInterface.getInstance().doTakePicture();
        // Message 3 follows after a fixed 1500 ms rather than when the capture ends, and it reads
        // lastPhoto at that moment.
        myHandler.sendEmptyMessageDelayed(3, 1500);
    }

    @Override
    protected void onStart() {
        faceDetectCount = 0;
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Detection is stopped and its listener removed whenever the activity leaves view.
        stopGoogleFaceDetect();
        faceDetectCount = 0;
        super.onStop();
    }

    @Override
    protected void onPause() {
        faceDetectCount = 0;
        super.onPause();
    }
}
