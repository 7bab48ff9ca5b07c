/*
 * Lists the current user's asked questions from the server and lets a popup switch between all,
 * solved and unsolved ones. onCreate builds the views and calls getAsked, which rebuilds three
 * lists from the reply and shows the full one. Pull-to-refresh and every successful delete call
 * getAsked again. Tapping an item opens the recommender question page when it has an answer id.
 * Otherwise the question text is sent to the answer-key endpoint, and the answer list opens with
 * the results. A long press asks for confirmation and then deletes by ask id.
 */
package com.a007.robot.icanhelp.profileActivity.AskQuestionHistory;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.a007.robot.icanhelp.FinanceConsult.Question.Question;
import com.a007.robot.icanhelp.FinanceConsult.Question.QuestionAnswerListActivity;
import com.a007.robot.icanhelp.MainActivity;
import com.a007.robot.icanhelp.R;
import com.a007.robot.icanhelp.SpeechApp;
import com.a007.robot.icanhelp.Util.Volley.VolleyUtil;
import com.a007.robot.icanhelp.profileActivity.recommender.ShowRecommenderQuestionActivity;
import com.a007.robot.icanhelp.view.RefreshableView;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AskQuestionActivity extends Activity implements
        AskedQuestionAdapter.OnAskedQuestionItemClickListener, AskedQuestionAdapter.OnAskedQuestionItemLongClickListener,
        View.OnClickListener
{


    /**
     * Copied from MainActivity.userID once in onCreate and sent as the only filter in getAsked.
     */
    private int user_id;
    private int answer_id;
    /**
     * Set on each item tap and read later in getQuestionAnswer's reply, so it always refers to the
     * most recently tapped item.
     */
    private int ask_id;
    //弹出列表
    private TopMiddlePopup middlePopup;
    private ImageButton back_btn;

    private TextView top_text,top_list;

    private LinearLayout top_layout;

    private RefreshableView refreshableView;
    private ListView listView;

    /**
     * Holds every question. The two lists below split the same objects by is_solved, and getAsked
     * clears and refills all three together.
     */
    private ArrayList<AskedQuestion> askedQuestionList = new ArrayList<>();
    private ArrayList<AskedQuestion> unsolvedList = new ArrayList<>();
    private ArrayList<AskedQuestion> solvedList = new ArrayList<>();

    /**
     * The order of these labels matches the popup positions used by onItemClickListener: 0 is all,
     * 1 is solved, 2 is unsolved.
     */
    private ArrayList<String> items = new ArrayList<>();
    // 得到屏幕的宽高
    public static int screenW,screenH;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_ask_question);
        user_id = MainActivity.userID;

        init();
        getAsked();
    }

    void init(){

        refreshableView = findViewById(R.id.refreshable_asked);
        listView = findViewById(R.id.list_asked);
        listView.setOnCreateContextMenuListener(this);

        refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener(){

            // getAsked only queues the request, so the 800 ms sleep does not wait for the reply;
            // the list is replaced whenever the reply arrives, which may come after
            // finishRefreshing.
            @Override
            public void onRefresh() {
                try {
                    getAsked();
                    Thread.sleep(800);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                refreshableView.finishRefreshing();
            }
        }, 0);
        //获得系统的高和宽
        getScreenPixels();

        back_btn = findViewById(R.id.taa_back_btn);
        top_text = findViewById(R.id.taa_text);
        top_list = findViewById(R.id.top_list_tv);
        top_layout = findViewById(R.id.taa_layout);

        items.add("全部提问");
        items.add("已解决提问");
        items.add("未解决提问");

        // Starts on the all-questions label, which matches the list getAsked shows.
        top_text.setText(items.get(0));

        back_btn.setOnClickListener(this);
        top_layout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.taa_back_btn:
               finish();
                break;
            case R.id.taa_layout:
                // A new popup is built on every tap, using the current items and screen size.
                setPopup();
                middlePopup.show(top_list);
                break;
            default:
                break;
        }
    }

    /**
     * The tapped position both picks the header label from items and picks the list. For example,
     * position 1 shows "已解决提问" and wraps solvedList in a fresh adapter that has both item
     * listeners attached.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            top_text.setText(items.get(position));
            switch (position){
                case 0:
                    AskedQuestionAdapter askedQuestionAdapter = new AskedQuestionAdapter(AskQuestionActivity.this, askedQuestionList);
                    askedQuestionAdapter.setOnAskedQuestionItemClickListener(AskQuestionActivity.this);
                    askedQuestionAdapter.setOnAskedQuestionItemLongClickListener(AskQuestionActivity.this);
                    listView.setAdapter(askedQuestionAdapter);
                    break;
                case 1:
                    askedQuestionAdapter = new AskedQuestionAdapter(AskQuestionActivity.this, solvedList);
                    askedQuestionAdapter.setOnAskedQuestionItemClickListener(AskQuestionActivity.this);
                    askedQuestionAdapter.setOnAskedQuestionItemLongClickListener(AskQuestionActivity.this);
                    listView.setAdapter(askedQuestionAdapter);
                    break;
                case 2:
                    askedQuestionAdapter = new AskedQuestionAdapter(AskQuestionActivity.this, unsolvedList);
                    askedQuestionAdapter.setOnAskedQuestionItemClickListener(AskQuestionActivity.this);
                    askedQuestionAdapter.setOnAskedQuestionItemLongClickListener(AskQuestionActivity.this);
                    listView.setAdapter(askedQuestionAdapter);
                    break;
                default:
                    break;
            }


            middlePopup.dismiss();
        }
    };

    /**
     * 设置弹窗
     */
    private void setPopup()
    {
        middlePopup = new TopMiddlePopup(AskQuestionActivity.this, screenW, screenH, onItemClickListener, items);
    }

    /**
     * 获得屏幕高度和宽度
     */
    public  void getScreenPixels(){
        // Reads the default display's full pixel size into the static fields.
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenW = dm.widthPixels;
        screenH = dm.heightPixels;
    }

    @Override
    public void OnAskedQuestionItemClick(final AskedQuestion askedQuestion) {
        // Stored so that getQuestionAnswer's reply can pass it on after the request returns.
        ask_id = askedQuestion.getAskID();
        answer_id = askedQuestion.getAnswerID();
        // getAsked stores a "null" answer_id as 0, so an unanswered question fails this test and
        // goes to the answer-key lookup instead.
        if(answer_id >= 1){
            //跳转的页面有些不同
            Log.i("Liu", askedQuestion.getAnswerID() + "fas");
            Intent intent = new Intent(this, ShowRecommenderQuestionActivity.class);
            intent.putExtra("question_id", String.valueOf(askedQuestion.getAnswerID()));
            startActivity(intent);

        }else{
            //跳转的页面有些不同
            getQuestionAnswer(askedQuestion.getAskedDetail());
        }
    }

    @Override
    public void OnAskedQuestionItemLongClick(final AskedQuestion askedQuestion) {
        Log.i("Liu", "LongClick");
        AlertDialog.Builder builder = new AlertDialog.Builder(AskQuestionActivity.this);
        builder.setTitle("提示").setMessage("是否删除!")
                .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The list is not changed here; deleteQuestionAnswer reloads it once the
                        // server replies.
                        deleteQuestionAnswer(askedQuestion.getAskID());
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("取消",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //取消后逻辑
                        dialog.dismiss();
                    }
                });
        builder.create().show();

    }

    /**
     * Registered on listView in init, so it opens for a pressed row; item id 0 means delete and 1
     * means cancel.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        menu.setHeaderTitle("是否删除该条记录?");
        menu.add(Menu.NONE, 0, Menu.NONE, "删除");
        menu.add(Menu.NONE, 1, Menu.NONE, "取消");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // menuInfo.id is the adapter's row id for the pressed item.
        String id = String.valueOf(menuInfo.id);
        Log.i("Liu", id + "id");
        return true;
    }

    /**
     * Sends user_id as a GET parameter and rebuilds the three lists from the reply's "data" array.
     */
    private void getAsked()  {
        final HashMap<String, String> param = new HashMap<>();
        param.put("user_id", String.valueOf(user_id));
        String requestUrl = VolleyUtil.formatGetUrl(SpeechApp.SERVER + "/web_connect/index.php/Home/Android/getUserAsked",param);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(requestUrl, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject json) {

                JSONArray jsonData;
                try {
                    // "success" is read as a string. Any value other than "0" or "1" leaves the
                    // lists and adapter unchanged. A missing key throws JSONException, which the
                    // catch below logs.
                    String success = json.getString("success");
                    switch(success){

                        case "0":
                            Log.i("Liu", json.toString());
                            // 已没有提问：同样清空列表，按空数据重设适配器
                        case "1":
                            jsonData = "1".equals(success) ? json.getJSONArray("data") : new JSONArray();
                            // 列表在回应到达后才在主线程清空重填，显示中的列表不会被中途改动
                            askedQuestionList.clear();
                            unsolvedList.clear();
                            solvedList.clear();

                            for(int i = 0; i < jsonData.length(); i++)
                            {
                                JSONObject c = jsonData.getJSONObject(i);

                                // Every field arrives as a string and must be a decimal integer;
                                // only answer_id may also be the literal "null".
                                int ask_id = Integer.parseInt(c.getString("ask_id"));
                                int user_id = Integer.parseInt(c.getString("user_id"));
                                int is_solved = Integer.parseInt(c.getString("is_solved"));
                                String ask_detail = c.getString("ask_detail");
                                int answer;

                                // The literal text "null" marks a question with no answer yet. It
                                // becomes 0, which the click handler treats as unanswered.
                                if("null".equals(c.getString("answer_id")))
                                {
                                    answer = 0;
                                }else{
                                    answer = Integer.parseInt(c.getString("answer_id"));
                                }

                                AskedQuestion tempAsked = new AskedQuestion(ask_id, user_id, is_solved,
                                        ask_detail, answer);
                                askedQuestionList.add(tempAsked);

                                // Only 0 counts as unsolved; any other value, such as 2, goes to
                                // solvedList.
                                if(is_solved == 0)
                                {
                                    unsolvedList.add(tempAsked);
                                }else{
                                    solvedList.add(tempAsked);
                                }
                            }

                            // Always shows the full list and resets the label to items[0], so a
                            // filter chosen earlier is dropped after every reload, delete or
                            // refresh.
                            AskedQuestionAdapter askedQuestionAdapter = new AskedQuestionAdapter(AskQuestionActivity.this, askedQuestionList);
                            askedQuestionAdapter.setOnAskedQuestionItemClickListener(AskQuestionActivity.this);
                            askedQuestionAdapter.setOnAskedQuestionItemLongClickListener(AskQuestionActivity.this);
                            listView.setAdapter(askedQuestionAdapter);
                            top_text.setText(items.get(0));

                            break;
                        default:
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(AskQuestionActivity.this, "加载失败，请检查网络", Toast.LENGTH_SHORT).show();
            }
        });

        SpeechApp.getRequestQueue().add(jsonObjectRequest);


    }

    /**
     * Deletes by ask id through a GET request. The reply body is ignored, and any successful reply
     * triggers a full reload.
     */
    private void deleteQuestionAnswer(int ask_id)  {
        final HashMap<String, String> param = new HashMap<>();
        param.put("ask_id", String.valueOf(ask_id));
        String requestUrl = VolleyUtil.formatGetUrl(SpeechApp.SERVER + "/web_connect/index.php/Home/Android/deleteUserAsked",param);

        StringRequest stringRequest = new StringRequest(requestUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // 删除完成后再重新加载，否则列表可能在删除之前就已取回
                getAsked();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(AskQuestionActivity.this, "删除失败，请检查网络", Toast.LENGTH_SHORT).show();
            }
        });

        SpeechApp.getRequestQueue().add(stringRequest);


    }

    /**
     * Looks up answers by the question's text. Status 1 opens the answer list with the parsed
     * results, and status 0 does nothing.
     */
    private void getQuestionAnswer(String content) {
        final HashMap<String, String> param = new HashMap<>();
        param.put("content", content);
        String requestUrl = VolleyUtil.formatGetUrl(SpeechApp.SERVER + "/web_connect/index.php/Home/Index/getAnswerKey", param);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(requestUrl, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    int code = jsonObject.getInt("status");
                    Gson gson = new Gson();
                    switch (code) {
                        case 1:
                            ArrayList<Question> questionList = new ArrayList<>();
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            // The TypeToken keeps the List<Question> element type, so Gson builds
                            // Question objects instead of generic maps.
                            questionList = gson.fromJson(jsonArray.toString(), new TypeToken<List<Question>>() {
                            }.getType());
                            Intent intent = new Intent(AskQuestionActivity.this, QuestionAnswerListActivity.class);
                            intent.putExtra("questionList", questionList);
                            // Uses the ask_id field set by the tap that started this request.
                            intent.putExtra("ask_id", String.valueOf(ask_id));
                            intent.putExtra("is_feedback", 0);
                            startActivity(intent);
                            break;
                        case 0:
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(AskQuestionActivity.this, "获取答案失败，请检查网络", Toast.LENGTH_SHORT).show();
            }
        });

        SpeechApp.getRequestQueue().add(jsonObjectRequest);
    }


}
