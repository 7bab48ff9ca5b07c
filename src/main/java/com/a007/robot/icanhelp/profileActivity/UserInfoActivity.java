/*
 * Shows another user's profile, built from intent extras (id, name, sign, job, rank, credit,
 * faceImage and more) plus three server requests. Whether the viewer already follows that user
 * comes from the locally saved "attention" string set, and the flag it sets decides whether the
 * top-right button opens the more-settings screen or just closes, whether the follow button shows,
 * and whether the user's posts can be opened. On creation a task fetches the user's sign-in
 * status; on every resume another fetches the users they follow and fills up to three slots. The
 * follow button posts a follow request and, on success, adds the id to the saved set and closes
 * this screen.
 */
package com.a007.robot.icanhelp.profileActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.a007.robot.icanhelp.Login.UserInfo;
import com.a007.robot.icanhelp.R;
import com.a007.robot.icanhelp.Util.ImgLoaderSave;
import com.a007.robot.icanhelp.profileActivity.sigin.SignInStatusActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import com.a007.robot.icanhelp.SpeechApp;

/**
 * 推荐用户中点击了某一个人后的界面
 * 更多中也是点击了某一个关注用户后的界面，故可复用
 */

public class UserInfoActivity extends Activity implements View.OnClickListener{

    /**
     * True when the viewed user's id is in the saved follow set; it gates the posts screen and the
     * more-settings button.
     */
    private boolean flag = false;
    private TextView turnback,moreOrConfirm;
    private ImageView userImage;
    private LinearLayout friendblog;
    private TextView userName;
    private TextView userRank,friendSignStatus;
    private Button attention;
    private Button jobName;
    private TextView signText;
    private String userId;

    private LinearLayout attentionUser1;
    private LinearLayout attentionUser2;
    private LinearLayout attentionUser3;
    private LinearLayout attentionLayout;

    private ImageView userImage1;
    private ImageView userImage2;
    private ImageView userImage3;

    private TextView gender1;
    private TextView gender2;
    private TextView gender3;

    private TextView attentionName1;
    private TextView attentionName2;
    private TextView attentionName3;

    private TextView noAttentionText;
    /**
     * Static handle to the live instance, set in init and cleared in onDestroy.
     */
    static UserInfoActivity activity = null;
    private int myId;
    SharedPreferences.Editor editor;
    SharedPreferences sp;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.user_info_layout);
        init();
    }

    private void init(){
        activity=this;
        sp = this.getSharedPreferences("user", Context.MODE_APPEND);
        editor = sp.edit();
        // Falls back to 0 when no id is stored; this value is sent as user_id in the follow
        // request.
        myId = sp.getInt("id",0);
        // Null when no follow has ever been saved, which the check below treats as not followed.
        Set<String> attentionSet = sp.getStringSet("attention",null);
        userImage = (ImageView) this.findViewById(R.id.user_image);
        turnback = (TextView) this.findViewById(R.id.turnBack);
        moreOrConfirm = (TextView) this.findViewById(R.id.moreOrconfirm);
        userName = (TextView) this.findViewById(R.id.user_name);
        userRank = (TextView) this.findViewById(R.id.UserRank);
        attention = (Button) this.findViewById(R.id.attention);

        friendblog = (LinearLayout) this.findViewById(R.id.friend_blog);
        attentionLayout = (LinearLayout) this.findViewById(R.id.attentionUser_layout);

        attentionUser1 = (LinearLayout) this.findViewById(R.id.attentionUser1);
        attentionUser2= (LinearLayout) this.findViewById(R.id.attentionUser2);
        attentionUser3= (LinearLayout) this.findViewById(R.id.attentionUser3);

        userImage1 = (ImageView) this.findViewById(R.id.userImage1);
        userImage2= (ImageView) this.findViewById(R.id.userImage2);
        userImage3= (ImageView) this.findViewById(R.id.userImage3);

        gender1 = (TextView) this.findViewById(R.id.gender1);
        gender2 = (TextView) this.findViewById(R.id.gender2);
        gender3 = (TextView) this.findViewById(R.id.gender3);

        attentionName1 = (TextView) this.findViewById(R.id.attentionName1);
        attentionName2 = (TextView) this.findViewById(R.id.attentionName2);
        attentionName3 = (TextView) this.findViewById(R.id.attentionName3);

        noAttentionText = (TextView) this.findViewById(R.id.noAttention_text);
        friendSignStatus = (TextView) this.findViewById(R.id.friendSignStatus);

        jobName = (Button) this.findViewById(R.id.jobName);
        signText = (TextView) this.findViewById(R.id.sign_text);
        // A missing sign, or one equal to the literal text "null", is replaced by the default
        // line.
        signText.setText((getIntent().getStringExtra("sign")==null
                || getIntent().getStringExtra("sign").equals("null"))?"这个人很懒，连签名都没留下":getIntent().getStringExtra("sign"));
        // Read by getUserAttention when it builds its request URL.
        userId=getIntent().getStringExtra("id");
        new getFriendSignStatus().execute();
        // Membership is by the id string exactly as passed in the intent, so the id format must
        // match what addAttention stores.
        if (attentionSet!=null && attentionSet.contains(getIntent().getStringExtra("id"))){
            // 已关注，则显示更多
            flag=true;
            moreOrConfirm.setText("更多");
            attention.setVisibility(View.GONE);
        }else {
            flag=false;
            moreOrConfirm.setText("确认");
            attention.setVisibility(View.VISIBLE);
        }

        new ImgLoaderSave().showImgByAsync(userImage,getIntent().getStringExtra("faceImage"));
        userName.setText(getIntent().getStringExtra("name"));
        jobName.setText(getIntent().getStringExtra("job"));
        // Rank and credit are joined into one line with two spaces between them; a missing extra
        // shows as the text null.
        userRank.setText("等级："+getIntent().getStringExtra("rank")+"  "+"信用："+getIntent().getStringExtra("credit"));

        attention.setOnClickListener(this);
        // Re-enabled here because the button is disabled during a pending follow request.
        attention.setEnabled(true);
        turnback.setOnClickListener(this);
        moreOrConfirm.setOnClickListener(this);
        friendblog.setOnClickListener(this);

        // None of these three ids has a case in onClick, so clicks on the slots fall to the
        // default branch and do nothing.
        attentionUser1.setOnClickListener(this);
        attentionUser2.setOnClickListener(this);
        attentionUser3.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.turnBack://返回键
                this.finish();
                break;
            case R.id.moreOrconfirm://更多或者确认信息
                // Followed users get the extra-detail screen; for others this button only closes
                // the profile.
                if(flag){

                    Intent intent = new Intent(this,UserMoreSettingActivity.class);

                    intent.putExtra("id",getIntent().getStringExtra("id"));
                    // The viewer's id is reread from preferences, with a fallback of 999 here
                    // rather than 0, and passed as a string.
                    intent.putExtra("myid",""+sp.getInt("id",999));

                    intent.putExtra("name",getIntent().getStringExtra("name"));
                    intent.putExtra("phoneNum",getIntent().getStringExtra("phoneNum"));
                    intent.putExtra("rank",getIntent().getStringExtra("rank"));
                    intent.putExtra("school",getIntent().getStringExtra("school"));
                    intent.putExtra("gender",getIntent().getStringExtra("gender"));
                    // The "area" extra is passed on under the key "city".
                    intent.putExtra("city",getIntent().getStringExtra("area"));
                    intent.putExtra("nickName",getIntent().getStringExtra("nickName"));
                    startActivity(intent);
                }else {
                    this.finish();
                }
                break;
            case R.id.attention://加关注
                // Disabled before the request so repeated taps cannot start several follow
                // requests; only the failure path enables it again.
                attention.setEnabled(false);
                new addAttention().execute();
                break;
            case R.id.friend_blog:
                // Posts are only reachable for followed users.
                if(!flag){
                    Toast.makeText(this,"您还未关注该用户，还不能查看动态哦",Toast.LENGTH_SHORT).show();
                }else{
                    Intent intent = new Intent(this,ReadBlogActivity.class);
                    intent.putExtra("id",getIntent().getStringExtra("id"));
                    intent.putExtra("name",getIntent().getStringExtra("name"));
                    intent.putExtra("faceImage",getIntent().getStringExtra("faceImage"));
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Cleared so the static field does not keep a destroyed activity alive.
        activity=null;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the follow list is refetched after returning from the screens
        // opened here.
        new getUserAttention().execute();
    }

    /**
     * Fetches, on a background thread, the list of users the viewed user follows, and fills the
     * three preview slots on the main thread.
     */
    private class getUserAttention extends AsyncTask<String,Object,List<UserInfo>> {
        String url = SpeechApp.SERVER + "/admin.php/Index/getAttentions?";
        List<UserInfo> userList = null;
        Gson gson = new Gson();


        @Override
        protected List<UserInfo> doInBackground(String... params) {
            // The base URL already ends with "?", so appending "user_id=" plus the id yields a
            // single query parameter.
            String urlpath = url+"user_id="+userId;
            StringBuffer sb = new StringBuffer();
            HttpURLConnection connection = null;
            try {
                URL url = new URL(urlpath);
                connection = (HttpURLConnection)url.openConnection();
                connection.connect();
                // Only an HTTP 200 response is read; any other status leaves userList null.
                if (HttpURLConnection.HTTP_OK == connection.getResponseCode()){
                    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(),"UTF-8"));
                    String result;
                    // Lines are joined without separators, which is harmless for JSON.
                    while ((result = reader.readLine())!=null){
                        sb.append(result);
                    }
                    reader.close();
                    // Gson returns null for an empty body, which is passed on as no list.
                    userList = gson.fromJson(sb.toString(),new TypeToken<List<UserInfo>>(){}.getType());
                    if (userList ==null){
                        return null;
                    }
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                //断开连接，也关闭读到一半的输入流
                if (connection != null) connection.disconnect();
            }
            // Null after a non-200 status or a caught exception, and onPostExecute then shows the
            // empty-list text.
            return userList;
        }

        @Override
        protected void onPostExecute(List<UserInfo> userList) {
            super.onPostExecute(userList);
            //加载用户关注列表
            if(userList==null || userList.size()==0){
                noAttentionText.setVisibility(View.VISIBLE);
                attentionLayout.setVisibility(View.GONE);
            }else {
                if(userList.size()>=1){
                    noAttentionText.setVisibility(View.GONE);
                    attentionLayout.setVisibility(View.VISIBLE);
                    attentionUser1.setVisibility(View.VISIBLE);

                    new ImgLoaderSave().showImgByAsync(userImage1,userList.get(0).getFaceImage());
                    // getGender is compared with the character '1' for male; any other value,
                    // including a missing one, shows female.
                    gender1.setText(userList.get(0).getGender()=='1'?"男":"女");
                    // The background is chosen from the label just set: blue for male, salmon
                    // otherwise.
                    gender1.setBackgroundColor(gender1.getText().toString().equals("男")?
                            getResources().getColor(R.color.deepskyblue): getResources().getColor(R.color.salmon));
                    attentionName1.setText(userList.get(0).getRealName());

                    if(userList.size()>=2){
                        attentionUser2.setVisibility(View.VISIBLE);
                        new ImgLoaderSave().showImgByAsync(userImage2,userList.get(1).getFaceImage());
                        gender2.setText(userList.get(1).getGender()=='1'?"男":"女");
                        gender2.setBackgroundColor(gender2.getText().toString().equals("男")?
                                getResources().getColor(R.color.deepskyblue): getResources().getColor(R.color.salmon));
                        attentionName2.setText(userList.get(1).getRealName());

                        if(userList.size()>=3){
                            attentionUser3.setVisibility(View.VISIBLE);
                            new ImgLoaderSave().showImgByAsync(userImage3,userList.get(2).getFaceImage());
                            gender3.setText(userList.get(2).getGender()=='1'?"男":"女");
                            gender3.setBackgroundColor(gender3.getText().toString().equals("男")?
                                    getResources().getColor(R.color.deepskyblue): getResources().getColor(R.color.salmon));
                            attentionName3.setText(userList.get(2).getRealName());
                        }else {
                            // INVISIBLE rather than GONE keeps the empty slot's space, so the
                            // filled slots stay in place; for example two results fill slots 1 and
                            // 2 and only hide slot 3.
                            attentionUser3.setVisibility(View.INVISIBLE);
                        }
                    }else {
                        attentionUser2.setVisibility(View.INVISIBLE);
                        attentionUser3.setVisibility(View.INVISIBLE);
                    }
                }

            }
        }
    }

    /**
     * Fetches the viewed user's sign-in status code as plain text and shows its label.
     */
    public class getFriendSignStatus extends AsyncTask<String,String,String>{

        @Override
        protected String doInBackground(String... strings) {
            // The id is read from the intent directly rather than from userId.
            String url = SpeechApp.SERVER + "/admin.php/Index/getFriendSignStatus?user_id="+getIntent().getStringExtra("id");
            String result = null;
            try {
                try {
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpGet httpGet = new HttpGet(url);
                    HttpResponse response = httpClient.execute(httpGet);
                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
                        HttpEntity entity = response.getEntity();//获取响应实体
                        if(entity != null){
                            result = EntityUtils.toString(entity);
                        }
                    }
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (Throwable throwable) {
            }
            // Null when the status is not 200, the body is missing, or any exception or error was
            // swallowed above.
            return result;
        }

        @Override
        protected void onPostExecute(String status) {
            // "noSignStatus" means the user has no status, so the label keeps its layout text.
            if (status!=null && status.length() != 0 && !status.equals("noSignStatus")){
                // The status is a 1-based index into signinSource, e.g. "3" selects element 2.
                friendSignStatus.setText(SignInStatusActivity.signinSource[(Integer.parseInt(status)-1)]);
            }
           super.onPostExecute(status);
        }
    }

    /**
     * Posts a follow from the current user to the viewed user and records it locally on success.
     */
    class addAttention extends AsyncTask<String,String,String>{
        JSONObject json;

        @Override
        protected String doInBackground(String... params) {
            String path = SpeechApp.SERVER + "/admin.php/Index/addAttentionUser";
            HttpClient hc = new DefaultHttpClient();
            HttpPost hp = new HttpPost(path);
            List<NameValuePair> paramters = new ArrayList<NameValuePair>();
            // myId is the value read in init, 0 if preferences held no id.
            paramters.add(new BasicNameValuePair("user_id",String.valueOf(myId)));
            paramters.add(new BasicNameValuePair("attention_id",getIntent().getStringExtra("id")));
            // Every follow is sent with rank "1".
            paramters.add(new BasicNameValuePair("attention_rank","1"));
            try {
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(paramters,"utf-8");
                hp.setEntity(entity);
                HttpResponse hr = hc.execute(hp);
                // Any status other than 200, or any exception, falls through to return null.
                if (hr.getStatusLine().getStatusCode()==HttpStatus.SC_OK)
                return "yes";
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs on every path, releasing the client's connections after the single request.
                hc.getConnectionManager().shutdown();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String flag) {
            if(flag!=null&&flag.equals("yes")){
                // When no set is stored yet, a new one holding just this id is saved.
                if (sp.getStringSet("attention",null)==null){
                    Set<String> setAtten = new HashSet<>();
                    setAtten.add(getIntent().getStringExtra("id"));
                    editor.putStringSet("attention",setAtten);
                }else {
                    // 复制一份再修改，直接修改返回的集合不会被保存
                    Set<String> attentionSet = new HashSet<>(sp.getStringSet("attention",null));
                    attentionSet.add(getIntent().getStringExtra("id"));
                    editor.putStringSet("attention",attentionSet);
                }
                // commit writes synchronously on the main thread, so the set is saved before this
                // screen closes.
                editor.commit();
                Toast.makeText(UserInfoActivity.this, "关注成功", Toast.LENGTH_SHORT).show();
                attention.setText("已关注");
                // The static AddContactActivity handle is finished and cleared so the user returns
                // past that screen as well.
                if(AddContactActivity.activity!=null){
                    AddContactActivity.activity.finish();
                    AddContactActivity.activity = null;
                }
                // Closing here means the button text just set is only briefly visible.
                UserInfoActivity.this.finish();
            } else {
                //关注失败，可以再试
                Toast.makeText(UserInfoActivity.this, "关注失败", Toast.LENGTH_SHORT).show();
                attention.setEnabled(true);
            }
        }
    }


}
