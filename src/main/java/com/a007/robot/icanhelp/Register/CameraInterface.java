/*
 * Wraps the front camera in one shared instance. doOpenCamera opens it, doStartPreview draws into
 * a surface, doTakePicture captures a JPEG that the callback decodes into the static lastPhoto,
 * and doStopCamera releases it. isPreviewing records whether a preview is running, so pictures are
 * only taken during a preview and a preview is never started twice. Preview and capture do nothing
 * when no camera is open.
 */
package com.a007.robot.icanhelp.Register;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * 相机操作：打开前置摄像头、预览、拍照，拍到的照片保存在 lastPhoto 中
 */
public class CameraInterface {
    private static final String TAG = "CameraInterface";
    private static CameraInterface mCameraInterface;
    /**
     * Stays set after the camera is released, so later screens can still read it; each new picture
     * replaces it.
     */
    public static Bitmap lastPhoto = null;//最近拍的照片
    private Camera mCamera;
    private boolean isPreviewing = false;

    private CameraInterface() {
    }

    /**
     * Synchronized so that two threads cannot create separate instances.
     */
    public static synchronized CameraInterface getInstance() {
        if (mCameraInterface == null) {
            mCameraInterface = new CameraInterface();
        }
        return mCameraInterface;
    }

    /**
     * 打开前置摄像头
     */
    public void doOpenCamera() {
        Log.i(TAG, "Camera open....");
        // A second call keeps the camera that is already open.
        if (mCamera == null) {
            mCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
        }
    }

    /**
     * 开始预览
     */
    public void doStartPreview(SurfaceHolder holder) {
        // Returns early when no camera is open or a preview is already running.
        if (mCamera == null || isPreviewing) {
            return;
        }
        try {
            mCamera.setPreviewDisplay(holder);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Turns only the on-screen preview 90 degrees for portrait display; the captured JPEG is
        // not rotated by this.
        mCamera.setDisplayOrientation(90);
        mCamera.startPreview();
        isPreviewing = true;
    }

    /**
     * 停止预览，释放相机
     */
    public void doStopCamera() {
        if (mCamera != null) {
            mCamera.stopPreview();
            isPreviewing = false;
            // After release, doOpenCamera must be called again before another preview.
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * 拍照，照片在 mJpegPictureCallback 中保存
     */
    public void doTakePicture() {
        // Ignored unless a preview is running.
        if (isPreviewing && mCamera != null) {
            mCamera.takePicture(null, null, mJpegPictureCallback);
        }
    }

    public Camera.Parameters getCameraParams() {
        if (mCamera != null) {
            return mCamera.getParameters();
        }
        return null;
    }

    public Camera getCameraDevice() {
        return mCamera;
    }

    //拍照后得到 JPEG 数据
    private Camera.PictureCallback mJpegPictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            Log.i(TAG, "myJpegCallback:onPictureTaken...");
            lastPhoto = BitmapFactory.decodeByteArray(data, 0, data.length);
            // The camera stops previewing after a capture, so isPreviewing is cleared and
            // doStartPreview can restart the preview.
            camera.stopPreview();
            isPreviewing = false;
        }
    };
}
