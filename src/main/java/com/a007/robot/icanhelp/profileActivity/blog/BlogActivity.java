/*
 * Shows a feed of friends' community posts. On creation it displays the list already held by
 * MainActivity, then fetches a fresh feed for the current user and rebuilds the list from the
 * reply. The list object is shared with MainActivity, so a refresh here clears and refills that
 * same list. Pull-to-refresh fetches again only when the user follows someone. Volley replies
 * arrive on the main thread, where the list view is updated. An AsyncTask path instead sends the
 * comma-joined followed ids to a second endpoint and rebuilds the list the same way.
 */
package com.a007.robot.icanhelp.profileActivity.blog;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.a007.robot.icanhelp.Adapters.FriendCommunity;
import com.a007.robot.icanhelp.Adapters.JSONParser;
import com.a007.robot.icanhelp.Adapters.NewMessageListAdapter;
import com.a007.robot.icanhelp.Adapters.UserInfo;
import com.a007.robot.icanhelp.MainActivity;
import com.a007.robot.icanhelp.R;
import com.a007.robot.icanhelp.SpeechApp;
import com.a007.robot.icanhelp.Util.Volley.VolleyUtil;
import com.a007.robot.icanhelp.view.RefreshableView;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlogActivity extends Activity {

    /**
     * These are the keys read from each feed entry in a reply. TAG is the log tag, and TAG_MESSAGE
     * names the array that only LoadAllMessage reads.
     */
    private static final String TAG_SUCCESS = "success";
    private static final String TAG_TEXT = "message_text";
    private static final String TAG_TIME = "update_time";
    private static final String TAG_URL = "message_url";
    private static final String TAG_ID = "message_id";
    private static final String TAG_USERID = "user_id";
    private static final String TAG_NAME = "realname";
    private static final String TAG_IMAGE = "faceimage";
    private static final String TAG = "Tamsa";
    private static final String TAG_URLTYPE="message_type";
    private static final String TAG_MESSAGE = "messages";

    private static String url_all_friend_messages = SpeechApp.SERVER + "/android_connect/get_friend_community.php";

    JSONParser jParser = new JSONParser();
    @BindView(R.id.refreshable_view)
    RefreshableView refreshableView;
    @BindView(R.id.list_friends) ListView listView;
    @BindView(R.id.fragment_list_video) LinearLayout linearLayout;

    ArrayList<FriendCommunity> friendCommunityList = new ArrayList<>();
    JSONArray jsonMessage = null;
    private Set<String> attenSet=new HashSet<>();        //关注的人的集合(数据暂存)
    private String attention=  null;
    /**
     * Read once when the activity is constructed, so later changes to MainActivity.userID are not
     * seen by this instance.
     */
    private int user_id=MainActivity.userID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_community_friend);
        ButterKnife.bind(this);

        // The list is MainActivity's own object, not a copy, and it goes straight to the adapter
        // so cached entries show at once.
        friendCommunityList = MainActivity.friendCommunityArrayList;
        NewMessageListAdapter temAdapter=new NewMessageListAdapter(this,friendCommunityList);
        listView.setAdapter(temAdapter);
        attenSet = MainActivity.setAtten;
        // If ids 3 and 7 are followed, attention becomes '3,7' in the set's iteration order. An
        // empty set leaves it null.
        if (!attenSet.isEmpty()) attention = TextUtils.join(",", attenSet);

        refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
            @Override
            public void onRefresh() {
                try {
                    if (attention!=null){
                        getCommunity();
                        // getCommunity only queues the request, so this pause holds the refresh
                        // state for 800 ms before closing it. The response listener closes it
                        // again when the reply lands.
                        Thread.sleep(800);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                refreshableView.finishRefreshing();
            }
        }, 0);
        getCommunity();
    }

    /**
     * Requests the feed for user_id from the Android web endpoint. The results replace
     * friendCommunityList only when the reply's success field is 1.
     */
    private void getCommunity() {
        HashMap<String,String> map = new HashMap<>();
        map.put("user_id",""+user_id);
        String url = VolleyUtil.formatGetUrl(SpeechApp.SERVER + "/web_connect/index.php/Home/Android/getCommunity",map);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Refreshing stops before parsing, so the indicator closes even if the reply
                // cannot be read.
                refreshableView.finishRefreshing();
                try {
                    int success =response.getInt(TAG_SUCCESS);
                    // Any other success value leaves the current list and adapter untouched.
                    if (success==1){
                        jsonMessage = response.getJSONArray("data");
                        Log.i(TAG,jsonMessage.toString());
                        friendCommunityList.clear();
                        // Walks the array backwards, so entries a, b, c from the server are listed
                        // as c, b, a. If any entry lacks a key, the exception jumps to the catch
                        // below, leaving the list with only the entries read before it and
                        // skipping the adapter update.
                        for(int i=jsonMessage.length()-1;i>=0;i--){
                            JSONObject c = jsonMessage.getJSONObject(i);
                            int id = c.getInt(TAG_ID);
                            String text = c.getString(TAG_TEXT);
                            String time =c.getString(TAG_TIME);
                            String url=c.getString(TAG_URL);
                            int type=c.getInt(TAG_URLTYPE);
                            String realName=c.getString(TAG_NAME);
                            String faceImage=c.getString(TAG_IMAGE);
                            int userInfoId=c.getInt(TAG_USERID);
                            UserInfo userInfo=new UserInfo(userInfoId,realName,faceImage);
                            FriendCommunity tempFriendCommunity=new FriendCommunity(id,url,text,time,type,userInfo);
                            friendCommunityList.add(tempFriendCommunity);
                        }
                        // When the data array is empty, the list is left cleared and the shown
                        // adapter, which wraps it, is told so.
                        if (friendCommunityList.size()>0){
                            Log.d(TAG,friendCommunityList.toString());
                            NewMessageListAdapter adapter = new NewMessageListAdapter(BlogActivity.this, friendCommunityList);
                            listView.setAdapter(adapter);
                        } else {
                            ((NewMessageListAdapter) listView.getAdapter()).notifyDataSetChanged();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure only ends the refresh, and the list keeps what it showed.
                refreshableView.finishRefreshing();
            }
        });
        // The shared queue runs the request off the main thread and calls both listeners back on
        // the main thread.
        SpeechApp.getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Rebuilds the list from the friend-messages endpoint, sending the comma-joined followed ids
     * as user_id. Parsing mirrors getCommunity but reads the 'messages' array.
     */
    class LoadAllMessage extends AsyncTask<String,String,String>{

        @Override
        protected String doInBackground(String... args) {
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("user_id", attention));
            JSONObject json = jParser.makeHttpRequest(url_all_friend_messages,"GET",params);
            Log.d(TAG,json.toString());
            try {
                int success=json.getInt(TAG_SUCCESS);
                if(success==1){
                    jsonMessage=json.getJSONArray(TAG_MESSAGE);
                    Log.i(TAG,jsonMessage.toString());
                    friendCommunityList.clear();
                    for(int i=jsonMessage.length()-1;i>=0;i--){
                        JSONObject c = jsonMessage.getJSONObject(i);
                        int id = c.getInt(TAG_ID);
                        String text = c.getString(TAG_TEXT);
                        String time =c.getString(TAG_TIME);
                        String url=c.getString(TAG_URL);
                        int type=c.getInt(TAG_URLTYPE);
                        String realName=c.getString(TAG_NAME);
                        String faceImage=c.getString(TAG_IMAGE);
                        int userInfoId=c.getInt(TAG_USERID);
                        UserInfo userInfo=new UserInfo(userInfoId,realName,faceImage);
                        FriendCommunity tempFriendCommunity=new FriendCommunity(id,url,text,time,type,userInfo);
                        friendCommunityList.add(tempFriendCommunity);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try{
                        // On an empty list get(0) throws, so the catch logs it and the current
                        // adapter stays.
                        if (friendCommunityList.get(0)!=null){
                            Log.d(TAG,friendCommunityList.toString());
                            NewMessageListAdapter adapter = new NewMessageListAdapter(BlogActivity.this, friendCommunityList);
                            listView.setAdapter(adapter);
                        }
                    } catch (Exception e){
                        Log.i(TAG,"Vis");
                    }
                }
            });
        }
    }
}
