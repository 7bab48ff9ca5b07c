/*
 * Sends a user's profile fields to the server's updateUserInfo endpoint as a POST on a background
 * thread, and shows a toast when the server does not confirm. The constructor captures every value
 * and execute's arguments are ignored. doInBackground builds the form and reads an integer status
 * from the JSON reply, and onPostExecute receives that status on the UI thread.
 */
package com.a007.robot.icanhelp.Util;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import com.a007.robot.icanhelp.Adapters.JSONParser;
import com.a007.robot.icanhelp.SpeechApp;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 把用户资料（昵称、性别、学校、城市、签名、头像名）提交到服务器
 */
public class UpdateUserInfo extends AsyncTask<String, String, Integer> {

    /**
     * Built once when the class loads, from the server base address held by SpeechApp.
     */
    private static String url_update_userInfo = SpeechApp.SERVER + "/admin.php/Index/updateUserInfo";

    private Activity activity;
    private String id, nickName, gender, school, city, sign, faceImage;

    public UpdateUserInfo(Activity activity, String id, String nickName, String gender, String school,
                          String city, String sign, String faceImage) {
        this.activity = activity;
        this.id = id;
        this.nickName = nickName;
        this.gender = gender;
        this.school = school;
        this.city = city;
        this.sign = sign;
        this.faceImage = faceImage;
    }

    @Override
    protected Integer doInBackground(String... args) {
        // The parameter names are the keys the endpoint reads, in the same order as the
        // constructor arguments.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("id", id));
        params.add(new BasicNameValuePair("nickName", nickName));
        params.add(new BasicNameValuePair("gender", gender));
        params.add(new BasicNameValuePair("school", school));
        params.add(new BasicNameValuePair("city", city));
        params.add(new BasicNameValuePair("sign", sign));
        params.add(new BasicNameValuePair("faceImage", faceImage));
        JSONObject json = new JSONParser().makeHttpRequest(url_update_userInfo, "POST", params);
        // A null reply, or a reply with no numeric status, becomes 0, so only an explicit status
        // of 1 counts as success.
        return json == null ? 0 : json.optInt("status", 0);
    }

    @Override
    protected void onPostExecute(Integer status) {
        super.onPostExecute(status);
        // 本地已保存，服务器未更新时提示
        if (status != 1) {
            // The activity captured at construction is the toast context here, after the request
            // has finished.
            Toast.makeText(activity, "资料同步失败，请检查网络", Toast.LENGTH_SHORT).show();
        }
    }
}
