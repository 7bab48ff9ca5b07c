/*
 * Shows the community posts of the user whose id MainActivity holds in a pull-to-refresh list, and
 * opens WriteBlogActivity for a new post. The list starts as the same ArrayList object
 * MainActivity keeps, so whatever MainActivity already loaded is shown at once. Each pull starts a
 * LoadMyMessage task: it requests the posts by user_id, parses them on a worker thread into a
 * separate list, and only in onPostExecute copies them into the shared list and binds a new
 * adapter. Every post carries one UserInfo built from MainActivity's id, name and face image.
 */
package com.a007.robot.icanhelp.profileActivity.blog;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;

import com.a007.robot.icanhelp.Adapters.FriendCommunity;
import com.a007.robot.icanhelp.Adapters.JSONParser;
import com.a007.robot.icanhelp.Adapters.NewMessageListAdapter;
import com.a007.robot.icanhelp.Adapters.UserInfo;
import com.a007.robot.icanhelp.MainActivity;
import com.a007.robot.icanhelp.R;
import com.a007.robot.icanhelp.view.RefreshableView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.a007.robot.icanhelp.SpeechApp;

public class BlogMineActivity extends Activity implements View.OnClickListener {
    private static final String TAG_SUCCESS = "success";
    private static final String TAG = "Liu";
    private static final String TAG_ID = "message_id", TAG_TYPE = "message_type", TAG_TEXT = "message_text", TAG_TIME = "update_time", TAG_URL = "message_url",
            TAG_MESSAGE = "messages";
    private static String url_all_friend_messages = SpeechApp.SERVER + "/android_connect/get_friend_community.php";
    /**
     * Id taken from the launching intent under "id", 0 when absent; it is only forwarded to
     * WriteBlogActivity, and the request uses myID instead.
     */
    int id;
    private NewMessageListAdapter myAdapter;
    UserInfo userInfo;
    private Button back;
    private Button writeBlog;
    private RefreshableView refreshableView;
    JSONParser jParser = new JSONParser();
    private ListView listView;
    private ArrayList<FriendCommunity> myCommunityList = new ArrayList<FriendCommunity>();
    private JSONArray jsonMessage = null;
    private int myID = 0;
    private String myName = null;
    private String myImage = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_blog_mine);
        id = getIntent().getIntExtra("id", 0);
        back = (Button) findViewById(R.id.Back);
        writeBlog = (Button) findViewById(R.id.writeBlog);
        writeBlog.setOnClickListener(this);
        back.setOnClickListener(this);
        refreshableView = (RefreshableView) findViewById(R.id.refreshable_view_mine);
        listView = (ListView) findViewById(R.id.list_mine);
        // Takes MainActivity's list itself rather than a copy, so clearing and refilling it after
        // a refresh also changes the list MainActivity sees.
        myCommunityList = MainActivity.myCommunityArrayList;

        myID = MainActivity.userID;
        myName = MainActivity.RealName;
        myImage = MainActivity.FaceImageName;
        // One UserInfo is shared by all loaded posts, because every post here is requested for
        // myID.
        userInfo = new UserInfo(myID, myName, myImage);

        myAdapter = new NewMessageListAdapter(this, myCommunityList);
        listView.setAdapter(myAdapter);
        refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
            @Override
            public void onRefresh() {
                try {
                    // execute returns at once and the request runs on a worker thread; the 800 ms
                    // sleep only holds the refresh header open, so finishRefreshing may run before
                    // the new rows arrive.
                    new LoadMyMessage().execute();
                    Thread.sleep(800);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                refreshableView.finishRefreshing();
            }
        }, 0);
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.Back:
                finish();
                break;
            case R.id.writeBlog:
                intent = new Intent(BlogMineActivity.this, WriteBlogActivity.class);
                // Passes on the id this screen was started with, not myID.
                intent.putExtra("id", id);
                BlogMineActivity.this.startActivity(intent);
                BlogMineActivity.this.overridePendingTransition(R.anim.translate_in, R.anim.translate_out);
                break;
        }
    }


    class LoadMyMessage extends AsyncTask<String, String, String> {
        // the parsed messages, moved into the shown list on the UI thread; null keeps the current ones
        ArrayList<FriendCommunity> loaded;
        //获取朋友的社区信息
        protected String doInBackground(String... args) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // The server is asked by myID.
            params.add(new BasicNameValuePair("user_id", Integer.toString(myID)));
            Log.i(TAG, params.toString());

            // getting JSON Object
            JSONObject json = jParser.makeHttpRequest(url_all_friend_messages, "GET", params);
            // no answer (no network) keeps the current messages
            if (json == null) return null;

            try {
                int success = json.getInt(TAG_SUCCESS);
                Log.i(TAG, json.toString());
                // Any success value other than 1 leaves loaded null, so onPostExecute keeps the
                // rows already shown.
                if (success == 1) {
                    jsonMessage = json.getJSONArray(TAG_MESSAGE);
                    Log.i(TAG, jsonMessage.toString());
                    loaded = new ArrayList<>();
                    // Walks the array from its end, so the order is reversed: server entries 0, 1,
                    // 2 are shown as 2, 1, 0.
                    for (int i = jsonMessage.length() - 1; i >= 0; i--) {
                        // retrieve single rows
                        JSONObject rows = jsonMessage.getJSONObject(i);

                        // Storing each JSON item in variable
                        int id = rows.getInt(TAG_ID);
                        String text = rows.getString(TAG_TEXT);
                        String time = rows.getString(TAG_TIME);
                        String url = rows.getString(TAG_URL);
                        int type;
                        // The type comes from substrings of the URL, tested in this order: "a.png"
                        // gives 2, "a.mp4" gives 0, anything else gives 1; a URL holding both
                        // "gif" and "avi" gives 2 because the image test runs first.
                        if (url != null) {
                            if (url.contains("jpg") || url.contains("png") || url.contains("gif")) {
                                type = 2;
                            } else if (url.contains("mp4") || url.contains("avi")) {
                                type = 0;
                            } else {
                                type = 1;
                            }
                        } else {
                            type = 1;
                        }
                        FriendCommunity tempFriendCommunity = new FriendCommunity(id, url, text, time, type, userInfo);
                        loaded.add(tempFriendCommunity);
                    }
                }
            } catch (JSONException e) {
                // A parse error after loaded was created keeps the rows read so far, and
                // onPostExecute still shows that partial list.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The shared list is changed only here, on the UI thread, while doInBackground builds
            // its rows in the separate loaded list.
            if (loaded != null) {
                myCommunityList.clear();
                myCommunityList.addAll(loaded);
            }
            try {
                if (loaded != null) {
                    Log.d("Liu", myCommunityList.toString());
                    // A fresh adapter is bound over the refilled list each time rather than
                    // notifying the old one.
                    myAdapter = new NewMessageListAdapter(BlogMineActivity.this, myCommunityList);
                    listView.setAdapter(myAdapter);
                }
            } catch (Exception e) {
                Log.i("Liu", "Vis");
            }
        }
    }
}
