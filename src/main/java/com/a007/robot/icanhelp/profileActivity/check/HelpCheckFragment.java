/*
 * Shows help requests awaiting review, loaded from the server's admin endpoint, and lets the
 * reviewer approve or reject each one. getAllCheckMessage fetches the rows and keeps those with
 * message_type 0. It stores each full JSON row in checkItems by id and rebuilds the list adapter,
 * whose callback starts the actions. Rejecting deletes the pending record, while approving first
 * publishes the request through insertHelpMessage, which reads its extra fields from checkItems,
 * and deletes the record only after the insert replies. Every network call runs in an AsyncTask
 * and touches the list and views only in onPostExecute.
 */
package com.a007.robot.icanhelp.profileActivity.check;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.a007.robot.icanhelp.Adapters.Help_Message;
import com.a007.robot.icanhelp.Adapters.JSONParser;
import com.a007.robot.icanhelp.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.a007.robot.icanhelp.SpeechApp;

public class HelpCheckFragment extends Fragment {
    private SwipeRefreshLayout refreshLayout;
    private ListView helpList;
    /**
     * Backing list shared with the adapter; each load replaces its contents, and a successful
     * delete removes one entry by id.
     */
    private List<Help_Message> helpMessageList = new ArrayList<>();
    /**
     * Last row whose approve or reject button was pressed; set by the adapter callback.
     */
    private Help_Message message;
    private HelpCheckAdapter adapter;
    private String[] option = {"通过", "拒绝"};

    // 每条求助自己的任务类型、报酬、截止时间、范围、推送对象和电话（按id）
    private Map<Integer, JSONObject> checkItems = new HashMap<>();

    /**
     * Connection and socket timeouts in milliseconds, applied only to the publish request.
     */
    private static final int REQUEST_TIMEOUT = 8000;
    private static final int SO_TIMEOUT = 8000;
    private int id;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.help_check_layout, container, false);
        init(view);
        // Initial load; the same task also runs on every pull-to-refresh.
        new getAllCheckMessage().execute();
        return view;
    }

    private void init(View view) {
        refreshLayout = view.findViewById(R.id.reflesh_help);
        helpList = view.findViewById(R.id.help_list);

        // Each pull builds a new task, because an AsyncTask instance can be executed only once.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new getAllCheckMessage().execute();
            }
        });

        // The spinner is switched on through post, so it runs from the view's message queue;
        // getAllCheckMessage switches it off when it finishes.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });
    }

    /*
        审核通过: 发布该求助信息, 然后删除待审核记录
    */
    class insertHelpMessage extends AsyncTask<String, String, String> {
        Help_Message message;
        String who, phoneNum, taskType;
        long money, deadline, range;

        /**
         * Reads the extra fields from the row stored under this message's id during the last load;
         * optString gives an empty string and optLong gives 0 when a key is absent, so a missing
         * deadline is sent as 0.
         */
        insertHelpMessage(Help_Message message) {
            this.message = message;
            JSONObject item = checkItems.get(message.getId());
            taskType = item.optString("taskType");
            money = item.optLong("money");
            deadline = item.optLong("deadline");
            range = item.optLong("ranges");
            who = item.optString("who");
            phoneNum = item.optString("phoneNum");
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                BasicHttpParams httpParams = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParams, REQUEST_TIMEOUT);
                HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);
                HttpClient httpClient = new DefaultHttpClient(httpParams);

                // All fields go in the query string, each URL-encoded as UTF-8, and the POST
                // itself has no body; numbers are turned into strings first, e.g. money 50 becomes
                // money=50.
                String url = SpeechApp.SERVER + "/android_connect/insert_help_message.php?"
                        + "user_name=" + URLEncoder.encode(message.getname(), "UTF-8")
                        + "&head_image=" + URLEncoder.encode(message.gethead_image(), "UTF-8")
                        + "&title=" + URLEncoder.encode(message.gettitle(), "UTF-8")
                        + "&context=" + URLEncoder.encode(message.getdetail(), "UTF-8")
                        + "&tasktype=" + URLEncoder.encode(taskType, "UTF-8")
                        + "&money=" + URLEncoder.encode(money + "", "UTF-8")
                        + "&deadline=" + URLEncoder.encode(deadline + "", "UTF-8")
                        + "&ranges=" + URLEncoder.encode(range + "", "UTF-8")
                        + "&who=" + URLEncoder.encode(who, "UTF-8")
                        + "&phonenum=" + URLEncoder.encode(phoneNum, "UTF-8");

                HttpPost httpPost = new HttpPost(url);
                HttpResponse httpResponse = httpClient.execute(httpPost);
                // Only a 200 reply yields its body; any other status, or a caught exception, falls
                // through to null.
                if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    return EntityUtils.toString(httpResponse.getEntity());
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String flag) {
            // 插入失败（无回应或非200）时不报成功，待审核记录也留着
            if (flag == null) return;
            if (getActivity() != null) Toast.makeText(getActivity(), "插入成功", Toast.LENGTH_SHORT).show();
            // The argument 1 marks this delete as part of an approval, so its success string
            // becomes success1 and no reject toast appears.
            new deleteCheckMessage(message.getId()).execute("1");
        }
    }

    class deleteCheckMessage extends AsyncTask<String, String, String> {
        String path = SpeechApp.SERVER + "/admin.php/Hu/deleteMessage";
        int id;

        deleteCheckMessage(int id) {
            this.id = id;
        }

        @Override
        protected String doInBackground(String... params) {
            // The id is sent as a UTF-8 form field in the POST body, unlike the insert request,
            // and this client uses default timeouts.
            List<NameValuePair> paramters = new ArrayList<>();
            paramters.add(new BasicNameValuePair("id", id + ""));
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(path);

            try {
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(paramters, "utf-8");
                httpPost.setEntity(entity);
                HttpResponse hr = httpClient.execute(httpPost);

                if (hr.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    // The tag passed to execute is appended to the reply, e.g. a body of success
                    // with tag 0 gives success0; on a non-200 status or an IOException only the
                    // bare tag 0 or 1 is returned, which never starts with success.
                    return EntityUtils.toString(hr.getEntity()) + params[0];
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return params[0];
        }

        @Override
        protected void onPostExecute(String flag) {
            // Only rejections (tag 0) get a toast here; approvals have already shown one after the
            // insert.
            if (flag.equals("success0") && getActivity() != null) {
                Toast.makeText(getActivity(), "拒绝成功", Toast.LENGTH_SHORT).show();
            }
            // 服务器删除成功才移出列表，移出的是这次删除的那条（按id），不是最后点的那条
            if (flag.startsWith("success")) {
                for (Help_Message m : helpMessageList) {
                    if (m.getId() == id) {
                        helpMessageList.remove(m);
                        // Stopping right after removal keeps the for-each loop from advancing over
                        // the modified ArrayList, which would throw
                        // ConcurrentModificationException.
                        break;
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    class getAllCheckMessage extends AsyncTask<String, String, String> {
        JSONObject json;
        // the parsed rows, moved into the shown list on the UI thread
        ArrayList<Help_Message> loaded = new ArrayList<>();
        String path = SpeechApp.SERVER + "/admin.php/Hu/getAllMessage";

        @Override
        protected String doInBackground(String... params) {
            List<NameValuePair> paramters = new ArrayList<>();
            JSONParser jsonParser = new JSONParser();
            json = jsonParser.makeHttpRequest(path, "GET", paramters);
            // With no JSON reply nothing is parsed, so onPostExecute empties the shown list.
            if (json == null) return null;
            try {
                int success = json.getInt("status");
                // Rows are read only when status is 1; a JSONException part way through keeps the
                // rows already added to loaded.
                if (success == 1) {
                    JSONArray jsonArray = json.getJSONArray("data");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        int messageType = jsonObject.getInt("message_type");
                        // Only rows with message_type 0 are listed; all other types are skipped.
                        if (messageType == 0) {
                            id = jsonObject.getInt("id");
                            // The whole row is kept so that insertHelpMessage can read taskType,
                            // money and the other fields later; a repeated id replaces the earlier
                            // row.
                            checkItems.put(id, jsonObject);
                            String name = jsonObject.getString("realName");
                            String faceimage = jsonObject.getString("faceImage");
                            String title = jsonObject.getString("message_title");
                            String text = jsonObject.getString("message_text");
                            String time = jsonObject.getString("update_time");
                            Help_Message help_message = new Help_Message(faceimage, name, time, title, text);
                            help_message.setId(id);
                            loaded.add(help_message);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String flag) {
            // If the fragment has been detached, the result is dropped and the spinner is left as
            // it is.
            if (getActivity() == null) return;
            refreshLayout.setRefreshing(false);
            helpMessageList.clear();
            helpMessageList.addAll(loaded);
            // A new adapter and callback are built on every load, so the adapter field always
            // refers to the one currently shown.
            adapter = new HelpCheckAdapter(getActivity(), R.layout.check_help_item, helpMessageList);
            adapter.setMyCallBack(new HelpCheckAdapter.myCallBack() {
                @Override
                public void click(int flag, String text, int position) {
                    // Flag 1 rejects the row at position by deleting it with tag 0; flag 2
                    // approves it by publishing first, which then deletes it with tag 1 only after
                    // the insert replies.
                    switch (flag) {
                        case 1: {
                            message = helpMessageList.get(position);
                            new deleteCheckMessage(message.getId()).execute("0");
                            break;
                        }
                        case 2: {
                            message = helpMessageList.get(position);
                            new insertHelpMessage(message).execute();
                            break;
                        }
                    }
                }
            });
            helpList.setAdapter(adapter);
        }
    }
}
