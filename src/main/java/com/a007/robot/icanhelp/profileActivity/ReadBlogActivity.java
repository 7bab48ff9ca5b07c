/*
 * Lists the posts of one followed user. onCreate reads the "id", "name" and "faceImage" extras,
 * builds one UserInfo shared by every list item, sets the title and starts LoadMessage.
 * LoadMessage requests get_friend_community.php with user_id in the background. It turns each
 * entry of "messages" into a FriendCommunity in reverse order, and onPostExecute gives
 * communityList to NewMessageListAdapter on the UI thread. A success value other than 1 leaves the
 * list empty.
 */
package com.a007.robot.icanhelp.profileActivity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.a007.robot.icanhelp.Adapters.FriendCommunity;
import com.a007.robot.icanhelp.Adapters.JSONParser;
import com.a007.robot.icanhelp.Adapters.NewMessageListAdapter;
import com.a007.robot.icanhelp.Adapters.UserInfo;
import com.a007.robot.icanhelp.R;
import com.a007.robot.icanhelp.SpeechApp;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查看关注的人的动态（extras：id、name、faceImage），最新的在前
 */
public class ReadBlogActivity extends Activity {
    private static final String TAG = "Liu";
    /**
     * Endpoint called with user_id as a GET parameter.
     */
    private static String url_friend_messages = SpeechApp.SERVER + "/android_connect/get_friend_community.php";
    private String id;
    private UserInfo userInfo;
    private ListView listView;
    /**
     * Filled only by doInBackground and read only in onPostExecute, which runs after it, so the
     * two never touch it at the same time.
     */
    private ArrayList<FriendCommunity> communityList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_read_blog);
        id = getIntent().getStringExtra("id");
        String name = getIntent().getStringExtra("name");
        // id must be a decimal integer string for parseInt. The unparsed string is what goes into
        // the request.
        userInfo = new UserInfo(Integer.parseInt(id), name, getIntent().getStringExtra("faceImage"));

        TextView title = findViewById(R.id.read_blog_name);
        // The title is the user's name followed by 的动态.
        title.setText(name + "的动态");
        Button back = findViewById(R.id.Back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        listView = findViewById(R.id.list_read_blog);
        new LoadMessage().execute();
    }

    class LoadMessage extends AsyncTask<String, String, String> {
        //获取这个用户的社区信息
        protected String doInBackground(String... args) {
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("user_id", id));
            JSONObject json = new JSONParser().makeHttpRequest(url_friend_messages, "GET", params);
            try {
                Log.i(TAG, json.toString());
                // A response with success 1 must carry a "messages" array. Each row needs
                // message_id, message_url, message_text, update_time and message_type, or a
                // JSONException stops the loop.
                if (json.getInt("success") == 1) {
                    JSONArray jsonMessage = json.getJSONArray("messages");
                    // 服务器按时间先后返回，倒序放入列表
                    for (int i = jsonMessage.length() - 1; i >= 0; i--) {
                        JSONObject rows = jsonMessage.getJSONObject(i);
                        communityList.add(new FriendCommunity(rows.getInt("message_id"), rows.getString("message_url"),
                                rows.getString("message_text"), rows.getString("update_time"),
                                rows.getInt("message_type"), userInfo));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The return value is unused; onPostExecute reads communityList directly.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // Runs even when the request found nothing, so the list still gets an adapter,
            // possibly empty.
            listView.setAdapter(new NewMessageListAdapter(ReadBlogActivity.this, communityList));
        }
    }
}
