/*
 * Lists the current user's saved posts. On creation and on each pull-to-refresh, it sends a GET
 * through the shared Volley queue to the collection endpoint with type 1. Each returned record
 * becomes a FriendCommunity with its author's UserInfo, and a new NewMessageListAdapter is
 * installed over the result. The user id comes from the host activity's id intent extra. The
 * refresh indicator is stopped on both the success and the error path.
 */
package com.a007.robot.icanhelp.profileActivity.Collection;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.a007.robot.icanhelp.Adapters.FriendCommunity;
import com.a007.robot.icanhelp.Adapters.NewMessageListAdapter;
import com.a007.robot.icanhelp.Adapters.UserInfo;
import com.a007.robot.icanhelp.R;
import com.a007.robot.icanhelp.SpeechApp;
import com.a007.robot.icanhelp.Util.Volley.VolleyUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.baoyz.widget.PullRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 动态收藏：列出收藏的动态（点击一条动态由 NewMessageListAdapter 打开评论页）
 */
public class CommunityCollectionFragment extends Fragment {

    @BindView(R.id.list_community_collect) ListView listView;
    @BindView(R.id.refresh_community_collect) PullRefreshLayout refreshLayout;

    private ArrayList<FriendCommunity> communities = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_community_collect, container, false);
        ButterKnife.bind(this, view);
        refreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getCollection();
            }
        });
        getCollection();
        return view;
    }

    /**
     * 获取收藏的动态（type 1）
     */
    private void getCollection() {
        HashMap<String, String> map = new HashMap<>();
        // A missing id extra sends user id 0.
        map.put("user_id", String.valueOf(getActivity().getIntent().getIntExtra("id", 0)));
        map.put("type", "1");
        String url = VolleyUtil.formatGetUrl(SpeechApp.SERVER + "/web_connect/index.php/Home/Android/getCollection", map);
        // The URL-only constructor issues a GET, and Volley delivers the listener on the main
        // thread, so views can be touched directly.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                refreshLayout.setRefreshing(false);
                // A new list for each response drops the earlier results, so a refresh never
                // duplicates entries. When success is not 1 the list stays empty.
                communities = new ArrayList<>();
                try {
                    if (response.optInt("success") == 1) {
                        JSONArray data = response.getJSONArray("data");
                        // A field missing from any record throws JSONException and ends the loop,
                        // but the records parsed before it are still shown.
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject c = data.getJSONObject(i);
                            UserInfo userInfo = new UserInfo(c.getInt("user_id"), c.getString("realname"), c.getString("faceimage"));
                            communities.add(new FriendCommunity(c.getInt("message_id"), c.getString("message_url"),
                                    c.getString("message_text"), c.getString("update_time"), c.getInt("message_type"), userInfo));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A new adapter is set each time instead of notifying the old one.
                listView.setAdapter(new NewMessageListAdapter(getActivity(), communities));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On error the previous adapter and its list stay on screen.
                refreshLayout.setRefreshing(false);
            }
        });
        SpeechApp.getRequestQueue().add(jsonObjectRequest);
    }
}
