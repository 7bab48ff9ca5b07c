/*
 * Lists pending community posts for review, lets the reviewer approve or reject each, and reloads
 * on swipe. getAllCheckMessage fetches all rows, skips those with message_type below 1, records
 * each row's server type in the shared types map and builds FriendCommunity items, then swaps them
 * into friendCommunityList and installs a fresh adapter whose callback starts the actions.
 * Rejecting runs deleteCheckMessage with marker "0"; approving runs insertCommunityMessage, which
 * on success runs deleteCheckMessage with marker "1", so an approved post is copied to the
 * community table and then dropped from the queue. A row leaves the list only after the server
 * reports a successful delete.
 */
package com.a007.robot.icanhelp.profileActivity.check;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.a007.robot.icanhelp.Adapters.FriendCommunity;
import com.a007.robot.icanhelp.Adapters.JSONParser;
import com.a007.robot.icanhelp.Adapters.UserInfo;
import com.a007.robot.icanhelp.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.a007.robot.icanhelp.SpeechApp;

public class CommunityCheckFragment extends Fragment{
    private ListView communityList;
    private ArrayList<FriendCommunity> friendCommunityList = new ArrayList<>();
    private CommunityCheckAdapter adapter;
    private String[] option = {"通过","拒绝"};
    private FriendCommunity friendCommunity;
    private SwipeRefreshLayout refreshLayout;
    // 每条动态自己的类型（按id）
    private Map<Integer, Integer> types = new HashMap<>();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.community_check_layout,container,false);
        init(view);
        // The first load starts as soon as the view exists; its result also creates the adapter
        // and callback, so the list has no adapter until it finishes.
        new getAllCheckMessage().execute();
        return view;
    }
    private void init(View view){
        refreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.reflesh_community);
        communityList = (ListView)view.findViewById(R.id.community_list);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new getAllCheckMessage().execute();
            }
        });
        // Posted rather than called directly so the spinner is switched on after the current
        // creation pass; getAllCheckMessage's onPostExecute switches it off.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });

    }
    /**
     * Copies an approved post to the community table, then removes it from the check queue.
     */
    class insertCommunityMessage extends AsyncTask<String,String,String>{
        String path =  SpeechApp.SERVER + "/android_connect/insert_community_details.php";
        FriendCommunity friendCommunity;
        insertCommunityMessage(FriendCommunity friendCommunity){
            this.friendCommunity = friendCommunity;
        }
        @Override
        protected String doInBackground(String... strings) {
            List<NameValuePair> param = new ArrayList<>();
            param.add(new BasicNameValuePair("user_id",""+friendCommunity.getUserId()));
            // The type sent is the one recorded for this id in types during the load, not the
            // content type derived from the url.
            param.add(new BasicNameValuePair("message_type",""+types.get(friendCommunity.getMessage_id())));
            param.add(new BasicNameValuePair("message_text",friendCommunity.getMessage_text()));
            param.add(new BasicNameValuePair("message_url",friendCommunity.getMessage_url()));
            // Stays empty if the response cannot be read as JSON, which onPostExecute treats like
            // failure: no toast and no delete.
            String flag ="";
            try{
                JSONParser jParser = new JSONParser();
                JSONObject json = jParser.makeHttpRequest(path,"GET",param);
                Log.i("CheckDebug",String.valueOf(json));
                if(json!=null && json.getInt("success")==1){
                    flag = "success";
                }else{
                    flag = "failed";
                }
            }catch(JSONException e){
                e.printStackTrace();
            }
            return flag;
        }

        @Override
        protected void onPostExecute(String flag) {
            if(flag.equals("success")){
                if(getActivity()!=null) Toast.makeText(getActivity(),"插入成功",Toast.LENGTH_SHORT).show();
                // Marker "1" tells deleteCheckMessage this delete follows an approval, so it
                // removes the row without showing the reject toast.
                new deleteCheckMessage(friendCommunity.getMessage_id()).execute("1");
            }
        }
    }
    /**
     * Deletes a post from the check queue by id; the string passed to execute is a marker, "0" for
     * reject and "1" after an approval.
     */
    class deleteCheckMessage extends AsyncTask<String,String,String>{
        String path = SpeechApp.SERVER + "/admin.php/Hu/deleteMessage";
        int id;
        deleteCheckMessage(int id){
            this.id = id;
        }

        @Override
        protected String doInBackground(String... strings) {
            List<NameValuePair> paramters = new ArrayList<>();
            paramters.add(new BasicNameValuePair("id",""+id));
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(path);
            try{
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(paramters,"utf-8");
                httpPost.setEntity(entity);
                HttpResponse hr = httpClient.execute(httpPost);
                if(hr.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
                    // Appends the marker to the body, so a body of success becomes success0 or
                    // success1; a non-200 reply or an IOException returns the bare marker, which
                    // fails both checks below.
                    return EntityUtils.toString(hr.getEntity())+strings[0];
                }
            }catch(IOException e){
                e.printStackTrace();
            }
            return strings[0];
        }

        @Override
        protected void onPostExecute(String flag) {
            if(flag.equals("success0") && getActivity()!=null){
                Toast.makeText(getActivity(),"拒绝成功",Toast.LENGTH_SHORT).show();
            }
            // 服务器删除成功才移出列表，移出的是这次删除的那条（按id），不是最后点的那条
            if(flag.startsWith("success")){
                for(FriendCommunity f : friendCommunityList){
                    if(f.getMessage_id()==id){
                        // Breaking right after remove ends the for-each before its iterator sees
                        // the changed list, which would throw ConcurrentModificationException.
                        friendCommunityList.remove(f);
                        break;
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }
    }
    /**
     * Loads the whole check queue; parsing happens in the background and the shown list is touched
     * only in onPostExecute.
     */
    class getAllCheckMessage extends AsyncTask<String,String,String>{
        String path = SpeechApp.SERVER + "/admin.php/Hu/getAllMessage";
        JSONObject json;
        // the parsed rows, moved into the shown list on the UI thread
        ArrayList<FriendCommunity> loaded = new ArrayList<>();
        @Override
        protected String doInBackground(String... strings) {
            List<NameValuePair> paramters = new ArrayList<>();
            JSONParser jsonParser = new JSONParser();
            json = jsonParser.makeHttpRequest(path,"GET",paramters);
            // With no response nothing is loaded, and onPostExecute still empties the list and
            // stops the spinner.
            if(json==null) return null;
            try{
                int success = json.getInt("status");
                if(success==1){
                    JSONArray jsonArray = json.getJSONArray("data");
                    for(int i=0;i<jsonArray.length();++i){
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        int messageType = jsonObject.getInt("message_type");
                        // Rows whose message_type is below 1 are skipped and never shown.
                        if(messageType<1)continue;
                        types.put(jsonObject.getInt("id"), jsonObject.getInt("type"));
                        int id = jsonObject.getInt("id");
                        String text = jsonObject.getString("message_text");
                        String time = jsonObject.getString("update_time");
                        String url = jsonObject.getString("url");
                        // content type from the url: 2 image, 0 video, 1 other
                        int type;
                        if(url!=null){
                            // Matched as substrings anywhere in the url and in this order, so
                            // image extensions win: a url ending in .gif gives 2, one ending in
                            // .mp4 gives 0, anything else 1.
                            if(url.contains("jpg")||url.contains("png")||url.contains("gif")){
                                type = 2;
                            }else if(url.contains("mp4")||url.contains("avi")){
                                type = 0;
                            }else type = 1;
                        }else{
                            type = 1;
                        }
                        String realName = jsonObject.getString("realName");
                        String faceImage = jsonObject.getString("faceImage");
                        int userInfoId = jsonObject.getInt("user_id");

                        UserInfo userInfo = new UserInfo(userInfoId,realName,faceImage);
                        FriendCommunity tempFriendCommunity = new FriendCommunity(id,url,text,time,type,userInfo);
                        loaded.add(tempFriendCommunity);
                    }
                }
            }catch(JSONException e){
                // A bad row ends parsing there; rows already in loaded are still shown.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String flag) {
            // Skipped when the fragment is no longer attached, since the adapter needs an activity
            // context.
            if(getActivity()==null) return;
            refreshLayout.setRefreshing(false);
            // Cleared and refilled in place so the same list object stays shared with the delete
            // task's removal loop.
            friendCommunityList.clear();
            friendCommunityList.addAll(loaded);

            // A new adapter is built on every load, replacing the one the delete task notifies.
            adapter = new CommunityCheckAdapter(getActivity(),friendCommunityList);
            adapter.setMyCallBack(new CommunityCheckAdapter.myCallBack() {
                @Override
                public void click(int flag, String text, int position) {
                    switch(flag){
                        case 1:
                            // Position is resolved to a post when the button is tapped, so the
                            // tasks carry the post or its id rather than the position.
                            friendCommunity = friendCommunityList.get(position);
                            int id = friendCommunity.getMessage_id();
                            // Reject: delete with marker "0", which produces the reject toast on
                            // success.
                            new deleteCheckMessage(id).execute("0");
                            break;
                        case 2:
                            friendCommunity = friendCommunityList.get(position);
                            new insertCommunityMessage(friendCommunity).execute();
                            break;
                    }
                }
            });
            communityList.setAdapter(adapter);
        }
    }
}
