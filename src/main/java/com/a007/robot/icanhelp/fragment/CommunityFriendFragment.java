/*
 * Shows a list of messages from the users the current user follows, with pull-to-refresh.
 * onCreateView takes MainActivity's shared message list and follow set, and joins the followed ids
 * into one comma-separated string. A refresh runs LoadAllMessage, which sends that string to the
 * server, parses the JSON reply into FriendCommunity items off the main thread, and then replaces
 * the list contents and resets the adapter. Because the list object is MainActivity's own, a
 * refresh also changes what MainActivity holds.
 */
package com.a007.robot.icanhelp.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.a007.robot.icanhelp.view.RefreshableView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.a007.robot.icanhelp.SpeechApp;

public class CommunityFriendFragment extends Fragment {
    private static final String TAG = "Dev";
    JSONParser jParser = new JSONParser();
    /**
     * Swapped in onCreateView for MainActivity.friendCommunityArrayList itself, so both names
     * point to one list.
     */
    ArrayList<FriendCommunity> friendCommunityList = new ArrayList<>();
    @BindView(R.id.list_friends) ListView listView;
    @BindView(R.id.refreshable_view)RefreshableView refreshableView;

    /**
     * Keys read from the server's JSON reply; user_id is also the name of the request parameter.
     */
    private static final String TAG_SUCCESS = "success";
    private static final String TAG_TIME = "update_time";
    private static final String TAG_USERID = "user_id";
    private static final String TAG_NAME = "user_name";
    private static final String TAG_URL = "message_url";
    private static final String TAG_TEXT = "message_text";
    private static final String TAG_IMAGE = "user_image";
    private static final String TAG_ID = "message_id";
    private static final String TAG_MESSAGE = "messages";

    // 获取某一个用户所有关注的人的自媒体地址
    private static String url_all_friend_messages = SpeechApp.SERVER + "/FinaRobot/android_connect/get_friend_community.php";
    @BindView(R.id.fragment_list_video) LinearLayout linearLayout;
    /**
     * Holds the latest fetched message array; it is written on the background thread.
     */
    JSONArray jsonMessage = null;
    private Set<String> attenSet = new HashSet<>();
    /**
     * Followed ids joined by commas; it stays null when the follow set is empty, and then a
     * refresh fetches nothing.
     */
    private String attention = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_community_friend, container, false);
        ButterKnife.bind(this,view);
        // The same list object, not a copy: the clear and addAll in onPostExecute also change
        // MainActivity's list.
        friendCommunityList = MainActivity.friendCommunityArrayList;
        NewMessageListAdapter temAdapter = new NewMessageListAdapter(getActivity(),friendCommunityList);
        listView.setAdapter(temAdapter);

        // Starts a load, waits 800 ms and then ends the refresh animation, whether or not the load
        // has finished; results show up later in onPostExecute.
        refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
            @Override
            public void onRefresh() {
                try {
                    if(attention!=null){
                        new LoadAllMessage().execute();
                        Thread.sleep(800);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                refreshableView.finishRefreshing();
            }
        }, 0);

        // The set's iteration order decides the id order; for example, ids 3 and 7 give "3,7" or
        // "7,3".
        attenSet = MainActivity.setAtten;
        List<String> attenList = new ArrayList<>(attenSet);
        if(attenList.size()!=0) {
            attention = attenList.get(0);
            for (int i = 1; i < attenList.size(); i++) {
                attention = attention + "," + attenList.get(i);
            }
        }
        return view;
    }

    /**
     * Runs the GET request and JSON parsing in doInBackground, then applies the result to the list
     * in onPostExecute.
     */
    class LoadAllMessage extends AsyncTask<String, String, String> {
        // the parsed messages, moved into the shown list on the UI thread; null keeps the current ones
        ArrayList<FriendCommunity> loaded;

        /**
         * getting all messages from url
         * */
        protected String doInBackground(String... args) {
            // Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // All followed ids go in this one parameter as the joined string.
            params.add(new BasicNameValuePair(TAG_USERID, attention));
            // getting JSON string from URL
            JSONObject json = jParser.makeHttpRequest(url_all_friend_messages, "GET", params);
            // no answer (no network) keeps the current messages
            if (json == null) return null;

            // Check your log cat for JSON reponse
            Log.d(TAG, json.toString());
            try {
                // Checking for SUCCESS TAG
                int success = json.getInt(TAG_SUCCESS);

                // Any other success value leaves loaded null, so the shown messages are kept.
                if (success == 1) {
                    jsonMessage = json.getJSONArray(TAG_MESSAGE);
                    Log.i(TAG,jsonMessage.toString());
                    loaded = new ArrayList<>();
                    // looping through all messages
                    for (int i = jsonMessage.length()-1; i >= 0 ; i--) {
                        JSONObject c = jsonMessage.getJSONObject(i);

                        // Storing each json item in variable
                        int message_id = c.getInt(TAG_ID);
                        String message_text = c.getString(TAG_TEXT);
                        String updateTime = c.getString(TAG_TIME);
                        String mediaUrl = c.getString(TAG_URL);
                        int messageType;
                        // Substring checks anywhere in the URL, with images tested first:
                        // "p/x.png" gives 2, "v/x.mp4" gives 0, anything else gives 1, and a URL
                        // holding both "jpg" and "mp4" gives 2.
                        if(mediaUrl!=null){
                            if(mediaUrl.contains("jpg")||mediaUrl.contains("png")||mediaUrl.contains("gif")){
                                messageType = 2;
                            }else if(mediaUrl.contains("mp4")||mediaUrl.contains("avi")){
                                messageType = 0;
                            }else{
                                messageType = 1;
                            }
                        }else{
                            messageType = 1;
                        }
                        String realName = c.getString(TAG_NAME);
                        String faceImage = c.getString(TAG_IMAGE);
                        int userInfoId = c.getInt(TAG_USERID);
                        UserInfo userInfo = new UserInfo(userInfoId,realName,faceImage);
                        FriendCommunity tempFriendCommunity = new FriendCommunity(message_id,mediaUrl,message_text,updateTime,messageType,userInfo);
                        loaded.add(tempFriendCommunity);
                    }
                }
            } catch (JSONException e) {
                // Since loaded was created before the loop, a bad item leaves the items parsed
                // before it, and onPostExecute still shows that shorter list.
                e.printStackTrace();
            }
            return null;
        }

        /**
         * After completing background task show the loaded messages
         * **/
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Replacing the contents in place keeps MainActivity's reference valid.
            if (loaded != null) {
                friendCommunityList.clear();
                friendCommunityList.addAll(loaded);
            }
            // the screen was left while loading: the list is kept for MainActivity, nothing to show
            if (getActivity() == null) return;
            // onPostExecute already runs on the main thread, so runOnUiThread runs this block at
            // once.
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        // A replaced list, even an empty one, gets a new adapter; a failed load
                        // keeps the current one.
                        if (loaded != null)	{
                            Log.d(TAG,friendCommunityList.toString());
                            // A new adapter over the same list makes the view show the replaced
                            // contents.
                            NewMessageListAdapter adapter = new NewMessageListAdapter(getActivity(), friendCommunityList);
                            listView.setAdapter(adapter);
                        }
                    } catch (Exception e) {
                        // Any failure while setting the adapter is only logged, and the old
                        // adapter stays.
                        Log.i(TAG, "Vis");
                    }
                }
            });
        }
    }
}
