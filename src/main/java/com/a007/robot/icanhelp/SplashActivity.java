/*
 * Shows the splash screen while it decides where to go next. A worker thread checks the saved user
 * id, and either waits and opens the login screen or logs in again with the saved phone number and
 * password. The worker never touches the UI; it posts a code to myHandler, which on the main
 * thread shows any toast, starts LoginActivity or MainActivity and finishes the splash. The codes
 * are 0 (no saved user), 1 (network or parse failure), 2 (success) and 3 (the server rejected the
 * credentials). Every path except code 3 keeps the splash up for at least 1200 ms.
 */
package com.a007.robot.icanhelp;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.a007.robot.icanhelp.Login.JsonBean;
import com.a007.robot.icanhelp.Login.LoginActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/***
 * 开屏动画
 */
public class SplashActivity extends Activity {

    /**
     * startTime is taken just before the login call, and endTime just after it, to work out how
     * much splash time is left.
     */
    private long startTime;
    private long endTime;
    private SharedPreferences sp;
    private SharedPreferences.Editor e;
    /**
     * One static Gson instance is shared by every call to login.
     */
    static Gson gson = new Gson();
    JsonBean jsonBean = null;
    /**
     * Created while the activity is being built on the main thread, so messages sent from the
     * worker are handled on the UI thread.
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each case starts its target screen, finishes the splash so Back cannot return to it,
            // and applies the zoom transition.
            switch (msg.what) {
                case 1:
                    Toast.makeText(SplashActivity.this, "登录失败，请检查网络", Toast.LENGTH_SHORT).show();
                    Intent loginIntent = new Intent(SplashActivity.this, LoginActivity.class);
                    startActivity(loginIntent);
                    SplashActivity.this.finish();//finish()之后该活动会被销毁，保证用户不能返回
                    overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                    break;
                case 2:
                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                    startActivity(intent);
                    SplashActivity.this.finish();//finish()之后该活动会被销毁，保证用户不能返回
                    overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                    break;
                case 3:
                    Toast.makeText(SplashActivity.this, "用户名或密码错误", Toast.LENGTH_SHORT).show();
                    Intent loginIntent2 = new Intent(SplashActivity.this, LoginActivity.class);
                    startActivity(loginIntent2);
                    SplashActivity.this.finish();//finish()之后该活动会被销毁，保证用户不能返回
                    overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                    break;
                // No saved user, so the login screen opens without a toast.
                case 0:
                    Intent loginIntent3 = new Intent(SplashActivity.this, LoginActivity.class);
                    startActivity(loginIntent3);
                    SplashActivity.this.finish();//finish()之后该活动会被销毁，保证用户不能返回
                    overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash);
        //获取Sharepreferences对象
        sp = getSharedPreferences("user",
                SplashActivity.MODE_APPEND);
        // The editor is kept so that doLogin can pass it to saveUser after a successful login.
        e = sp.edit();


        //开启子线程
        new Thread(new Runnable() {

            @Override
            public void run() {
                //判断是否在登陆状态
                if (sp.getInt("id", 0) == 0) {
                    try {
                        // The no-login path always waits the full 1200 ms, since it does no
                        // network work.
                        Thread.sleep(1200);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }

                    myHandler.sendEmptyMessage(0);
                } else {
                    startTime = System.currentTimeMillis();
                    // doLogin runs on this worker thread because login blocks on the network.
                    doLogin();
                }
            }
        }).start();


    }

    //自动登陆方法
    private void doLogin() {
        //获取用户名密码
        String username = sp.getString("phoneNum", "");
        // Both values default to "" and are still sent to the server if absent.
        String password = sp.getString("password", "");
        //调用登陆方法
        jsonBean = login(username, password);
        Message msg = new Message();

        //网络错误
        if (jsonBean == null) {
            // Padding example: if login took 450 ms, subTime is 450, so the thread sleeps 750 ms
            // and the screen shows for 1200 ms in total; at 1500 ms the message is sent at once.
            endTime = System.currentTimeMillis();
            long subTime = endTime - startTime;
            if (subTime < 1200) {
                long time = 1200 - (subTime);
                try {
                    Thread.sleep(time);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                myHandler.sendEmptyMessage(1);
            } else {
                myHandler.sendEmptyMessage(1);
            }

        } else if (jsonBean.getStatus() == 1) {
            // commit writes synchronously, so the new user data is stored before MainActivity is
            // started.
            saveUser(e, jsonBean);
            //登陆成功
            msg.what = 2;
            msg.obj = jsonBean.getUser();

            endTime = System.currentTimeMillis();
            long subTime = endTime - startTime;
            Log.d("heheda", "" + subTime);

            if (subTime < 1200) {
                long time = 1200 - (subTime);
                try {
                    Thread.sleep(time);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                myHandler.sendMessage(msg);
            } else {
                myHandler.sendMessage(msg);
            }

        } else {
            //登陆失败
            myHandler.sendEmptyMessage(3);
        }
    }
    //保存登录返回的用户信息（登录页也用）
    public static void saveUser(SharedPreferences.Editor e, JsonBean jsonBean) {
        // Copies every user field into the preferences under fixed keys. "id", "phoneNum" and
        // "password" must keep these names because doLogin reads them back for the next
        // auto-login.
        e.putInt("id", jsonBean.getUser().getId());
        e.putString("idNum", jsonBean.getUser().getIdNum());
        e.putString("realName", jsonBean.getUser().getRealName());
        e.putString("jobNum", jsonBean.getUser().getJobNum());
        e.putString("phoneNum", jsonBean.getUser().getPhoneNum());
        e.putString("password", jsonBean.getUser().getPassword());
        e.putString("gender", String.valueOf(jsonBean.getUser().getGender()));
        e.putString("sortkey", jsonBean.getUser().getSortkey());
        e.putString("city", jsonBean.getUser().getCity());
        e.putString("school", jsonBean.getUser().getSchool());
        e.putString("faceImageName", jsonBean.getUser().getFaceImage());
        e.putInt("rankScore", jsonBean.getUser().getRankScore());
        e.putInt("creditScore", jsonBean.getUser().getCreditScore());
        e.putString("createTime", jsonBean.getUser().getCreateTime());
        e.putString("nickName", jsonBean.getUser().getNickName());
        e.putString("job", jsonBean.getUser().getJob());
        e.putString("sign", jsonBean.getUser().getSign());
        // A null list stores a null set, which Android treats as removing the key.
        if (jsonBean.getAttention() != null) {
            // The HashSet drops duplicate ids and keeps no order.
            Set<String> setAtten = new HashSet<String>();
            for (JsonBean.Attention attention : jsonBean.getAttention()) {
                setAtten.add(String.valueOf(attention.getAttention_id()));
            }
            e.putStringSet("attention", setAtten);
        } else {
            e.putStringSet("attention", null);
        }
        if (jsonBean.getFollower() != null) {
            Set<String> setFollow = new HashSet<String>();
            for (JsonBean.Follower follower : jsonBean.getFollower()) {
                setFollow.add(String.valueOf(follower.getUser_id()));
            }
            e.putStringSet("follower", setFollow);
        } else {
            e.putStringSet("follower", null);
        }
        // Nothing is persisted until commit, which writes all the edits above at once.
        e.putInt("signinStatus", jsonBean.getSigninStatus());
        e.commit();
    }

    /**
     * Sends the credentials as URL-encoded query parameters in a GET request and parses a 200
     * response body into a JsonBean. For example, the username "a b" is sent as "a+b". It returns
     * null for a non-200 status, a missing body or any exception, and doLogin treats null as a
     * network error.
     */
    public static JsonBean login(String username, String password) {
        String path = SpeechApp.SERVER + "/admin.php/Index/login?";
        JsonBean result = null;

        try {
            String httpPath = path + "username=" + URLEncoder.encode(username, "UTF-8")
                    + "&password=" + URLEncoder.encode(password, "UTF-8");
            HttpClient httpClient = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet(httpPath);
            HttpResponse response = httpClient.execute(httpGet);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    String out = EntityUtils.toString(entity);

                    // A body that is not valid JSON makes Gson throw, and the Throwable catch
                    // below turns that into a null result.
                    result = gson.fromJson(out, new TypeToken<JsonBean>() {
                    }.getType());
                }
            }
            // Releases the client's connections once the response has been read.
            httpClient.getConnectionManager().shutdown();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;

    }

}
