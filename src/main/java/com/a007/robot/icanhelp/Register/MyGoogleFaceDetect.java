/*
 * Camera face-detection callback that counts callbacks containing faces in a static counter on
 * RegisterActivity4 and posts a message to the supplied handler for each one, marking the tenth
 * with what = 2.
 */
package com.a007.robot.icanhelp.Register;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class MyGoogleFaceDetect implements Camera.FaceDetectionListener {
    private static final String TAG = "GoogleFaceDetect";
    private Context mContext;
    private Handler mHandler;

    public MyGoogleFaceDetect(Context context, Handler handler) {
        this.mContext = context;
        this.mHandler = handler;
    }

    @Override
    public void onFaceDetection(Camera.Face[] faces, Camera camera) {
        Log.i(TAG, "onFaceDetection...");
        // A callback with an empty face array sends nothing and leaves the counter unchanged.
        if (faces.length > 0) {
            // Every detection notifies the handler; the tenth one is tagged with what = 2.
            Message msg = this.mHandler.obtainMessage();
            RegisterActivity4.faceDetectCount++;
            Log.i("cherry", String.valueOf(RegisterActivity4.faceDetectCount));
            // This is an equality test, so once the count passes 10, later messages keep the
            // default what and the marker is not sent again.
            if (RegisterActivity4.faceDetectCount == 10) {
                msg.what = 2;
            }
            msg.sendToTarget();
        }
    }
}
