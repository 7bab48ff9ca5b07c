/*
 * Lists the current user's saved questions. On creation and on each pull-to-refresh, it sends a
 * GET with type 0 to the same collection endpoint used for saved posts. Gson turns the data array
 * into Question objects, which are shown through a QuestionListAdapter that reports taps back to
 * this fragment. A tap opens ShowRecommenderQuestionActivity with the question id as a string
 * extra.
 */
package com.a007.robot.icanhelp.profileActivity.Collection;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.a007.robot.icanhelp.FinanceConsult.Question.Question;
import com.a007.robot.icanhelp.FinanceConsult.Question.QuestionListAdapter;
import com.a007.robot.icanhelp.R;
import com.a007.robot.icanhelp.SpeechApp;
import com.a007.robot.icanhelp.Util.Volley.VolleyUtil;
import com.a007.robot.icanhelp.profileActivity.recommender.ShowRecommenderQuestionActivity;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.baoyz.widget.PullRefreshLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 问题收藏：列出收藏的问题，点击查看答案
 */
public class QuestionCollectionFragment extends Fragment implements QuestionListAdapter.OnQuestionItemClickListener {

    @BindView(R.id.list_question_collect) ListView listView;
    @BindView(R.id.refresh_question_collect) PullRefreshLayout refreshLayout;

    private ArrayList<Question> questions = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_question_collect, container, false);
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
     * 获取收藏的问题（type 0）
     */
    private void getCollection() {
        HashMap<String, String> map = new HashMap<>();
        // A missing id extra sends user id 0.
        map.put("user_id", String.valueOf(getActivity().getIntent().getIntExtra("id", 0)));
        map.put("type", "0");
        String url = VolleyUtil.formatGetUrl(SpeechApp.SERVER + "/web_connect/index.php/Home/Android/getCollection", map);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                refreshLayout.setRefreshing(false);
                // Reset before the check, so a reply without success 1 shows an empty list and
                // never old entries.
                questions = new ArrayList<>();
                if (response.optInt("success") == 1) {
                    // The whole data array is converted in one Gson call, so the list keeps the
                    // server's order.
                    questions = new Gson().fromJson(response.optJSONArray("data").toString(),
                            new TypeToken<ArrayList<Question>>() {
                            }.getType());
                }
                QuestionListAdapter adapter = new QuestionListAdapter(getActivity(), questions);
                // Registering this fragment as the listener routes item taps to
                // onQuestionItemClick.
                adapter.setOnQuestionItemClickListener(QuestionCollectionFragment.this);
                listView.setAdapter(adapter);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On error the previous list stays on screen.
                refreshLayout.setRefreshing(false);
            }
        });
        SpeechApp.getRequestQueue().add(jsonObjectRequest);
    }

    @Override
    public void onQuestionItemClick(Question question) {
        Intent intent = new Intent(getActivity(), ShowRecommenderQuestionActivity.class);
        // The id is sent as a String extra, so the receiving activity must read it with
        // getStringExtra.
        intent.putExtra("question_id", String.valueOf(question.getQuestion_id()));
        startActivity(intent);
    }
}
