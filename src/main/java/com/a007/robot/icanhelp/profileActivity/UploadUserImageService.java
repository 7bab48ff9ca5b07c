/*
 * Background service that uploads one image file to the server together with the user's stored
 * phone number. Each start command reads the file path from the intent, reads the phone number
 * from the "user" preferences, and calls upload, which builds a multipart form POST and sends it
 * asynchronously with OkHttp. Whether the request fails or gets a response, the callback logs the
 * outcome and stops the service, so each start makes a single upload attempt.
 */
package com.a007.robot.icanhelp.profileActivity;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import com.a007.robot.icanhelp.SpeechApp;

public class UploadUserImageService extends Service {

    private String url;//上传地址
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    private OkHttpClient okHttpClient;
    private static final  MediaType MEDIA_TYPE_IMAGE = MediaType.parse("image/*");

    public UploadUserImageService() {
        // The endpoint is fixed at construction from the server base address in SpeechApp.SERVER.
        url = SpeechApp.SERVER + "/Files/index.php/Home/Index/UploadUserImage";
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service can only be started, not bound; a bind attempt throws.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The "filepath" extra must be present: a null path makes new File in upload throw a
        // NullPointerException.
        String filePath = intent.getStringExtra("filepath");
        Log.i("Liu","service----"+filePath);
        okHttpClient = new OkHttpClient();
        sp = getSharedPreferences("user", Context.MODE_PRIVATE);
        editor = sp.edit();
        //获取手机号
        String phoneNum = sp.getString("phoneNum","");
        HashMap<String,String> map = new HashMap<>();
        map.put("phone",phoneNum);
        upload(url,map,filePath);
        // 进程被杀后不重启：粘性重启只会送来空的 intent
        return START_NOT_STICKY;
    }
    public void  upload(String url, Map<String, String> map, String filePath) {
        File file = new File(filePath);
        Log.i("Liu","File----"+file.toString());
        // The body reads the file from disk when the request is written, so the file must still
        // exist when OkHttp sends it.
        RequestBody requestBody = RequestBody.create(MEDIA_TYPE_IMAGE, file);
        MultipartBuilder multipartBuilder = new MultipartBuilder()
                .type(MultipartBuilder.FORM);
        // The full local path is sent as the part's filename, e.g. a path ending in face.jpg
        // arrives with that whole path as its name.
        multipartBuilder.addFormDataPart("file", filePath, requestBody);//file为后台接收的属性名
        //添加其它信息
        if (map != null) {
            for (String key : map.keySet()) {
                multipartBuilder.addFormDataPart(key, map.get(key));
            }
        }

        RequestBody multipartBody = multipartBuilder.build();
        Request request = new Request.Builder().url(url).post(multipartBody).build();

        // enqueue returns at once and the callbacks run on an OkHttp worker thread; stopSelf in
        // both branches ends the service after the single attempt.
        okHttpClient.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Request request, IOException e) {
                Log.i("Liu","failure-----"+e);
                stopSelf();
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // string() reads the whole response body into memory and closes it.
                Log.i("Liu","response-----"+response.body().string());
                stopSelf();
            }
        });
    }
}
