/*
 * Shows the registration data collected by earlier steps for confirmation and, when register is
 * pressed, submits it in a background task. The task posts the user fields as a form, reads a JSON
 * status from the reply and, only when registration succeeded, uploads CameraInterface.lastPhoto
 * as a multipart file. The task returns null for a non-200 reply or any exception, "fail" when the
 * status is not 1, and "success" after the upload call. onPostExecute turns that result into a
 * message and, on success, opens the login screen and closes this one.
 */
package com.a007.robot.icanhelp.Register;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.a007.robot.icanhelp.Login.LoginActivity;
import com.a007.robot.icanhelp.Login.UserInfo;
import com.a007.robot.icanhelp.R;
import com.a007.robot.icanhelp.SpeechApp;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 注册最后一步：确认信息，提交注册并上传头像
 */
public class RegisterActivity5 extends Activity {

    private UserInfo user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.register_layout5);

        // The UserInfo built by the earlier steps arrives under the "userInfo4" extra.
        user = (UserInfo) this.getIntent().getSerializableExtra("userInfo4");
        TextView name = (TextView) findViewById(R.id.realName_reg5);
        TextView job = (TextView) findViewById(R.id.job_reg5);
        TextView phone = (TextView) findViewById(R.id.phoneNum_reg5);
        Button register = (Button) findViewById(R.id.register_reg5);
        name.setText(user.getRealName());
        job.setText(user.getJob());
        phone.setText(user.getPhoneNum());

        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Network work runs in the task off the main thread; its result comes back to
                // onPostExecute.
                new Register().execute();
            }
        });
    }

    //提交注册信息，成功后上传头像（<手机号>.jpg）
    class Register extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            String path = SpeechApp.SERVER + "/admin.php/Index/register";
            HttpClient hc = new DefaultHttpClient();
            HttpPost hp = new HttpPost(path);
            List<NameValuePair> paramters = new ArrayList<NameValuePair>();
            paramters.add(new BasicNameValuePair("realName", user.getRealName()));
            paramters.add(new BasicNameValuePair("jobNum", user.getJobNum()));
            paramters.add(new BasicNameValuePair("job", user.getJob()));
            paramters.add(new BasicNameValuePair("sortkey", user.getSortkey()));
            paramters.add(new BasicNameValuePair("phoneNum", user.getPhoneNum()));
            paramters.add(new BasicNameValuePair("password", user.getPassword()));
            paramters.add(new BasicNameValuePair("faceImage", user.getFaceImage()));
            // Numeric scores are sent as decimal strings.
            paramters.add(new BasicNameValuePair("rankScore", String.valueOf(user.getRankScore())));
            paramters.add(new BasicNameValuePair("creditScore", String.valueOf(user.getCreditScore())));
            //跳过了第三步时没有这些信息
            if (!RegisterActivity3.jump) {
                paramters.add(new BasicNameValuePair("gender", String.valueOf(user.getGender())));
                paramters.add(new BasicNameValuePair("idNum", user.getIdNum()));
                paramters.add(new BasicNameValuePair("city", user.getCity()));
                paramters.add(new BasicNameValuePair("school", user.getSchool()));
            }
            try {
                // Encoded as UTF-8 so that non-ASCII names reach the server unchanged.
                hp.setEntity(new UrlEncodedFormEntity(paramters, "utf-8"));
                HttpResponse hr = hc.execute(hp);
                // Any status other than 200 returns null, which is shown as a network error.
                if (hr.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                    return null;
                }
                JSONObject json = new JSONObject(EntityUtils.toString(hr.getEntity()));
                // The reply must be JSON with an int "status": 1 means registered and any other
                // value gives "fail". A missing key or a body that is not JSON throws and ends as
                // null.
                if (json.getInt("status") != 1) {
                    return "fail";
                }
                //上传头像
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // The photo is compressed at JPEG quality 100 into memory, not into a file.
                CameraInterface.lastPhoto.compress(Bitmap.CompressFormat.JPEG, 100, out);
                // The file part is named with user.getFaceImage(), and the phone number is sent
                // with it.
                RequestBody requestBody = new MultipartBuilder()
                        .type(MultipartBuilder.FORM)
                        .addFormDataPart("file", user.getFaceImage(),
                                RequestBody.create(MediaType.parse("image/*"), out.toByteArray()))
                        .addFormDataPart("phone", user.getPhoneNum())
                        .build();
                Request request = new Request.Builder()
                        .url(SpeechApp.SERVER + "/Files/index.php/Home/Index/UploadUserImage")
                        .post(requestBody).build();
                // The upload reply is not read; "success" is returned once the call finishes
                // without an exception.
                new OkHttpClient().newCall(request).execute();
                return "success";
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // null covers both a non-200 reply and any exception thrown in doInBackground.
            if (result == null) {
                Toast.makeText(RegisterActivity5.this, "注册失败，请检查网络", Toast.LENGTH_SHORT).show();
            } else if (result.equals("fail")) {
                Toast.makeText(RegisterActivity5.this, "注册失败，该用户已注册或不在名单中", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(RegisterActivity5.this, "注册成功，请登录", Toast.LENGTH_SHORT).show();
                // Only success moves on to login; after a failure this screen stays open so the
                // user can try again.
                Intent intent = new Intent(RegisterActivity5.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }
}
