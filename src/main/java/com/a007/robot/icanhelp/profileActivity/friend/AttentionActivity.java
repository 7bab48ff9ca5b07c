/*
 * Lists the users the signed-in user follows and opens a profile screen for a tapped row. The add
 * button first loads every registered phone number and then opens the contact-adding screen. On
 * every onResume, a background task fetches the follow list again, fills userList and the static
 * phoneNumlist, and refreshes the adapter. getAllPhoneNum fills the static phoneNumAll before it
 * starts AddContactActivity. Both lists are public static, so they outlive this activity and can
 * be read from other classes.
 */
package com.a007.robot.icanhelp.profileActivity.friend;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.a007.robot.icanhelp.Adapters.JSONParser;
import com.a007.robot.icanhelp.Login.UserInfo;
import com.a007.robot.icanhelp.R;
import com.a007.robot.icanhelp.SpeechApp;
import com.a007.robot.icanhelp.Util.ImgLoaderSave;
import com.a007.robot.icanhelp.profileActivity.AddContactActivity;
import com.a007.robot.icanhelp.profileActivity.UserInfoActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的关注：列出已关注的用户，点击查看其资料；添加按钮进入通讯录添加好友
 */
public class AttentionActivity extends Activity implements View.OnClickListener {

    /**
     * Rebuilt from the follow list after each successful fetch; it is left unchanged when a fetch
     * fails.
     */
    public static List<String> phoneNumlist = new ArrayList<String>();//已关注用户的手机号
    /**
     * Refilled only when the server reports success; otherwise it keeps whatever it held before.
     */
    public static List<String> phoneNumAll = new ArrayList<String>();//所有注册用户的手机号

    private ListView attentionList;
    private Button addContact;
    /**
     * Backs both the adapter and the item click handler, so a clicked row's position indexes
     * straight into this list.
     */
    private List<UserInfo> userList = new ArrayList<UserInfo>();
    private AttentionAdapter adapter;
    private int myId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_attention);
        // The stored user id defaults to 0 when nothing has been saved under "id".
        myId = getSharedPreferences("user", Context.MODE_APPEND).getInt("id", 0);
        attentionList = (ListView) findViewById(R.id.attention_list);
        addContact = (Button) findViewById(R.id.add_contact);
        adapter = new AttentionAdapter();
        attentionList.setAdapter(adapter);
        addContact.setOnClickListener(this);
        attentionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position matches userList because the adapter draws its rows directly from
                // that list.
                UserInfo user = userList.get(position);
                Intent intent = new Intent(AttentionActivity.this, UserInfoActivity.class);
                // Every extra is passed as a string, with numbers converted through
                // String.valueOf; flag is always "0" from this screen.
                intent.putExtra("id", String.valueOf(user.getId()));
                intent.putExtra("name", user.getRealName());
                intent.putExtra("faceImage", user.getFaceImage());
                intent.putExtra("phoneNum", user.getPhoneNum());
                intent.putExtra("rank", String.valueOf(user.getRankScore()));
                intent.putExtra("gender", String.valueOf(user.getGender()));
                intent.putExtra("area", user.getCity());
                intent.putExtra("school", user.getSchool());
                intent.putExtra("credit", String.valueOf(user.getCreditScore()));
                intent.putExtra("nickName", user.getNickName());
                intent.putExtra("sign", user.getSign());
                intent.putExtra("job", user.getJob());
                intent.putExtra("flag", "0");
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        //关注关系可能已改变，每次回到本页都重新加载
        new getAttentions().execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_contact://添加好友：先取得所有注册用户的手机号
                // The contact screen opens only after this task finishes, from its onPostExecute.
                new getAllPhoneNum().execute();
                break;
            default:
                break;
        }
    }

    /**
     * 获取关注的用户列表
     */
    class getAttentions extends AsyncTask<String, Object, List<UserInfo>> {

        @Override
        protected List<UserInfo> doInBackground(String... params) {
            // A plain GET request, with the user id placed in the query string.
            String urlpath = SpeechApp.SERVER + "/admin.php/Index/getAttentions?user_id=" + myId;
            StringBuffer sb = new StringBuffer();
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(urlpath).openConnection();
                connection.connect();
                // A response other than 200, like an IOException, leads to the null return below.
                if (HttpURLConnection.HTTP_OK == connection.getResponseCode()) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                    String result;
                    while ((result = reader.readLine()) != null) {
                        sb.append(result);
                    }
                    reader.close();
                    // Lines are joined without separators, which does not change the JSON. The
                    // body must be a JSON array of UserInfo objects for Gson to map it to the
                    // list.
                    return new Gson().fromJson(sb.toString(), new TypeToken<List<UserInfo>>() {
                    }.getType());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<UserInfo> users) {
            // Null means the fetch failed, so the rows shown and phoneNumlist both keep their
            // previous contents.
            if (users == null) {
                return;
            }
            // The list is replaced rather than appended to, so repeated onResume calls do not
            // duplicate rows.
            userList.clear();
            userList.addAll(users);
            phoneNumlist.clear();
            for (UserInfo user : users) {
                phoneNumlist.add(user.getPhoneNum());
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 获取所有注册用户的手机号，然后进入通讯录
     */
    class getAllPhoneNum extends AsyncTask<String, String, JSONObject> {

        @Override
        protected JSONObject doInBackground(String... params) {
            // Runs on the background thread with an empty parameter list, and hands the resulting
            // JSON to onPostExecute.
            return new JSONParser().makeHttpRequest(SpeechApp.SERVER + "/android_connect/get_all_phoneNum.php", "GET", new ArrayList<NameValuePair>());
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            try {
                // A null json or a missing key throws, and the catch below handles it, so
                // phoneNumAll keeps its old contents in that case.
                if (json.getInt("success") == 1) {
                    JSONArray phones = json.getJSONArray("phoneNum");
                    phoneNumAll.clear();
                    for (int i = 0; i < phones.length(); i++) {
                        phoneNumAll.add(phones.getString(i));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The contact screen is started in every case, whether or not the numbers were loaded.
            startActivity(new Intent(AttentionActivity.this, AddContactActivity.class));
        }
    }

    class AttentionAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return userList.size();
        }

        @Override
        public Object getItem(int position) {
            return userList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are recycled through convertView, but the child views are looked up again on each
         * call.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(AttentionActivity.this).inflate(R.layout.attention_item, null);
            }
            UserInfo user = userList.get(position);
            new ImgLoaderSave().showImgByAsync((ImageView) convertView.findViewById(R.id.attention_image), user.getFaceImage());
            ((TextView) convertView.findViewById(R.id.attention_name)).setText(user.getRealName());
            ((TextView) convertView.findViewById(R.id.attention_job)).setText(user.getJob());
            return convertView;
        }
    }
}
