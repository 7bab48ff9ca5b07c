/*
 * Shows one community post, chosen by the message_id string from the launching intent, in a list.
 * onCreate starts getMessage at once; its background step requests that post, expects it as a
 * single JSON object under "data", and builds the author from the user_id, realName and faceImage
 * fields of the same object. onPostExecute then binds a new adapter over the list, or leaves the
 * list without one when no post was added.
 */
package com.a007.robot.icanhelp.profileActivity.blog;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.ListView;

import com.a007.robot.icanhelp.Adapters.FriendCommunity;
import com.a007.robot.icanhelp.Adapters.JSONParser;
import com.a007.robot.icanhelp.Adapters.NewMessageListAdapter;
import com.a007.robot.icanhelp.Adapters.UserInfo;
import com.a007.robot.icanhelp.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import com.a007.robot.icanhelp.SpeechApp;

public class BlogRecommenderActivity extends Activity {
    private static final String TAG_SUCCESS = "success";
    private static final String TAG = "Liu";
    private static final String TAG_ID = "message_id", TAG_USER = "user_id",
            TAG_TYPE = "message_type", TAG_TEXT = "message_text",
            TAG_TIME = "update_time", TAG_URL = "message_url",
            TAG_MESSAGE = "data", TAG_NAME = "realName", TAG_FACE = "faceImage";
    private String message_id;
    private ListView listView;
    private NewMessageListAdapter myAdapter;
    UserInfo userInfo;
    private ArrayList<FriendCommunity> myCommunityList = new ArrayList<FriendCommunity>();
    private JSONObject jsonMessage = null;
    private int myID = 0;
    private String myName = null;
    private String myImage = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_blog_recommender);
        // Null when the intent has no such extra; the value is sent unchanged as the message_id
        // parameter.
        message_id = getIntent().getStringExtra("message_id");
        listView = (ListView) findViewById(R.id.item_blog_rec);
        new getMessage().execute();
    }

    class getMessage extends AsyncTask<String, String, String> {
        //按消息 id 获取单条社区信息
        protected String doInBackground(String... args) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            JSONParser jParser = new JSONParser();
            params.add(new BasicNameValuePair("message_id", message_id));
            Log.i(TAG, params.toString());
            // getting JSON Object
            JSONObject json = jParser.makeHttpRequest(SpeechApp.SERVER + "/web_connect/index.php/Home/Android/getIdCommunity", "GET", params);
            // no answer (no network) leaves the list empty
            if (json == null) return null;

            try {
                int success = json.getInt(TAG_SUCCESS);
                Log.i(TAG, json.toString());

                if (success == 1) {
                    // Here "data" holds one object, not an array of posts.
                    jsonMessage = json.getJSONObject(TAG_MESSAGE);
                    Log.i(TAG, jsonMessage.toString());

                    // Cleared before the single row is added, so the list holds at most one post.
                    myCommunityList.clear();
                    int id = jsonMessage.getInt(TAG_ID);
                    String text = jsonMessage.getString(TAG_TEXT);
                    String time = jsonMessage.getString(TAG_TIME);
                    String url = jsonMessage.getString(TAG_URL);
                    int type;

                    // Same type rule as the own-posts screen: "a.jpg" gives 2, "a.avi" gives 0,
                    // any other URL gives 1.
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

                    // The author is read from the response rather than MainActivity, so the post
                    // can belong to any user.
                    int userInfoId = jsonMessage.getInt(TAG_USER);
                    String realName = jsonMessage.getString(TAG_NAME);
                    String faceImage = jsonMessage.getString(TAG_FACE);
                    // This local hides the userInfo field, which stays null.
                    UserInfo userInfo = new UserInfo(userInfoId, realName, faceImage);
                    FriendCommunity tempFriendCommunity = new FriendCommunity(id, url, text, time, type, userInfo);
                    myCommunityList.add(tempFriendCommunity);

                }

            } catch (JSONException e) {
                // A parse error after the clear leaves the list empty.
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {

            try {
                // With an empty list get(0) throws IndexOutOfBoundsException, which the catch
                // below turns into a log line, so a failed or unsuccessful request leaves the
                // ListView with no adapter.
                if (myCommunityList.get(0) != null) {
                    Log.d("Liu", myCommunityList.toString());
                    myAdapter = new NewMessageListAdapter(BlogRecommenderActivity.this, myCommunityList);
                    listView.setAdapter(myAdapter);
                }
            } catch (Exception e) {
                Log.i("Liu", "Vis");
            }
        }
    }
}
