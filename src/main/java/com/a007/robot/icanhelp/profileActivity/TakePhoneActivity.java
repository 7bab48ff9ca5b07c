/*
 * Captures one face photo for the user and hands it back to the caller. Tapping the shoot button
 * sends message 1 to myHandler, which starts the camera's face detection with myGoogleFaceDetect
 * as listener; that detector was built with the same handler. Message 2 takes the picture and
 * schedules message 3, which shows the rotated shot and swaps the preview for the image. The photo
 * itself lives in the static CameraInterface.lastPhoto, so retake, confirm and onDestroy all work
 * through that shared field, and confirm only succeeds once it is non-null.
 */
package com.a007.robot.icanhelp.profileActivity;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.a007.robot.icanhelp.Login.UserInfo;
import com.a007.robot.icanhelp.R;
import com.a007.robot.icanhelp.Register.CameraInterface;
import com.a007.robot.icanhelp.Register.CameraSurfaceView;
import com.a007.robot.icanhelp.Register.MyGoogleFaceDetect;
import com.a007.robot.icanhelp.Register.RegisterActivity4;
import com.a007.robot.icanhelp.Util.ImageUtils.ImageUtil;

public class TakePhoneActivity extends Activity implements View.OnClickListener{


    private Button takePhoto,reTake,nextTip;
    /**
     * Static, so every instance shares it; every assignment in this class sets it to 0, on retake
     * and in each lifecycle callback.
     */
    public static int isTakePhoto = 0;//照片是否已拍
    public static boolean isfaceDete = false;//人脸检测是否已处理
    CameraSurfaceView myPhotoSurface=null;
    MyGoogleFaceDetect myGoogleFaceDetect =null;
    float previewRate = -1f;
    private ImageView myPhoto;
    private UserInfo user;



    /**
     * Runs on the main thread, so messages sent from other threads can safely touch the views;
     * nothing in this class sends message 2, but the handler is given to MyGoogleFaceDetect in
     * onCreate.
     */
    private Handler myHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1://开始预览并检测人脸
                    Toast.makeText(TakePhoneActivity.this,"开始预览",Toast.LENGTH_LONG).show();
                    startGoogleFaceDetect();
                    break;
                case 2:
                    takePicture();
                    break;
                case 3:
                    // The captured bitmap is rotated by -90 degrees, a quarter turn
                    // counter-clockwise, before display.
                    myPhoto.setImageBitmap(ImageUtil.getRotateBitmap(CameraInterface.lastPhoto, -90.0f));
                    myPhoto.setVisibility(View.VISIBLE);//显示照片
                    reTake.setEnabled(true);
                    //照片预览界面隐藏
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
        setContentView(R.layout.register_layout1);


        user = (UserInfo) getIntent().getSerializableExtra("userInfo3");
        myPhotoSurface = (CameraSurfaceView) this.findViewById(R.id.myPhotoSurview1);
        takePhoto = (Button) this.findViewById(R.id.takePhoto_new);
        reTake = (Button) this.findViewById(R.id.reTake_new);
        nextTip = (Button) this.findViewById(R.id.nextTip1);
        myPhoto = (ImageView) this.findViewById(R.id.myPhoto_new);

        myGoogleFaceDetect = new MyGoogleFaceDetect(this.getApplicationContext(),myHandler);
        nextTip.setText("确定");
        takePhoto.setOnClickListener(this);
        reTake.setOnClickListener(this);
        nextTip.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.takePhoto_new:
                // Zeroed before each detection run so each run starts counting from zero.
                RegisterActivity4.faceDetectCount = 0;//人脸检测计的是 RegisterActivity4 的次数
                myHandler.sendEmptyMessage(1);
                break;
            case R.id.reTake_new:
                // Clearing the shared photo makes the confirm button refuse again until a new shot
                // arrives in message 3.
                CameraInterface.lastPhoto = null;
                myPhoto.setVisibility(View.GONE);
                reTake.setEnabled(false);
                takePhoto.setEnabled(true);
                myPhotoSurface.setVisibility(View.VISIBLE);
                isTakePhoto = 0;
                break;
            case R.id.nextTip1:
                // A null lastPhoto means no shot has been taken or it was discarded by retake.
                if(CameraInterface.lastPhoto==null){
                    Toast.makeText(this,"还未拍照",Toast.LENGTH_SHORT).show();
                }else {
                    // Result code 10 tells the calling screen a photo was confirmed; the photo
                    // itself stays in CameraInterface.lastPhoto.
                    this.setResult(10);
                    this.finish();
                }
                break;
        }
    }

    private void startGoogleFaceDetect(){
        Log.i("cherry2","******");
        Camera.Parameters params = CameraInterface.getInstance().getCameraParams();
        // Null parameters or a maximum of 0 detectable faces means the device cannot detect faces,
        // so nothing is started.
        if(params != null && params.getMaxNumDetectedFaces()>0){//判断是否支持
            CameraInterface.getInstance().getCameraDevice().setFaceDetectionListener(myGoogleFaceDetect);
            CameraInterface.getInstance().getCameraDevice().startFaceDetection();

        }
    }
    private void stopGoogleFaceDetect(){
        Camera.Parameters params = CameraInterface.getInstance().getCameraParams();
        if(params != null && params.getMaxNumDetectedFaces()>0){//判断是否支持
            CameraInterface.getInstance().getCameraDevice().setFaceDetectionListener(null);
            CameraInterface.getInstance().getCameraDevice().stopFaceDetection();

        }
    }
    private void takePicture(){
        CameraInterface.getInstance().doTakePicture();
        // Message 3 is delayed 1500 ms because doTakePicture returns before lastPhoto is filled;
        // if the shot takes longer, message 3 would display a null or stale bitmap.
        myHandler.sendEmptyMessageDelayed(3,1500);//保证拍照完毕之后显示
    }

    @Override
    protected void onStart() {
        isTakePhoto = 0;
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Detection is stopped and the listener cleared whenever the screen is no longer visible,
        // using the same support check as when it was started.
        stopGoogleFaceDetect();
        isTakePhoto = 0;
        super.onStop();
    }

    @Override
    protected void onPause() {
        isTakePhoto = 0;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        isTakePhoto = 0;
        // Because lastPhoto is static, clearing it stops the next opening of this screen from
        // passing the confirm check with an old photo.
        CameraInterface.lastPhoto = null;
        super.onDestroy();
    }
}
