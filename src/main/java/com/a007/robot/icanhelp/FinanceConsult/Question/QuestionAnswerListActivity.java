/*
 * Lists the questions passed in the intent and opens the detail screen for whichever one is
 * tapped. The intent also carries ask_id and an is_feedback flag. When the flag is 1, leaving by
 * the back button or the system back key shows a satisfaction dialog instead of closing. Choosing
 * yes or no reports is_solved 1 or 0 for ask_id to the server, and the screen closes when that
 * request answers or fails.
 */
package com.a007.robot.icanhelp.FinanceConsult.Question;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import com.a007.robot.icanhelp.R;
import com.a007.robot.icanhelp.SpeechApp;
import com.a007.robot.icanhelp.Util.Volley.VolleyUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;

public class QuestionAnswerListActivity extends Activity implements View.OnClickListener, QuestionListAdapter.OnQuestionItemClickListener{
    private ListView listView;
    private Button backButton;
    private ImageButton button_yes;
    private ImageButton button_no;

    private String ask_id;
    /**
     * 1 turns on the feedback dialog when leaving; a missing extra gives 0, which closes directly.
     */
    private int is_feedback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_question_answer_list);
        initView();
        Intent intent = getIntent();
        // The extra is cast without a check, since the list's element type is erased at runtime.
        ArrayList<Question> questions = (ArrayList<Question>) intent.getSerializableExtra("questionList");
        ask_id = intent.getStringExtra("ask_id");
        is_feedback = intent.getIntExtra("is_feedback", 0);
        QuestionListAdapter adapter = new QuestionListAdapter(this,questions);//适配
        adapter.setOnQuestionItemClickListener(this);
        listView.setAdapter(adapter);
    }
    private void initView(){
        listView = (ListView)findViewById(R.id.listview_question);
        backButton = (Button) findViewById(R.id.ListBackButton);
        button_yes = (ImageButton)findViewById(R.id.button_yes);
        button_no = (ImageButton)findViewById(R.id.button_no);

        backButton.setOnClickListener(this);
        button_yes.setOnClickListener(this);
        button_no.setOnClickListener(this);
    }

    @Override
    public void onQuestionItemClick(Question question) {
        Log.i("Ferro",question.toString());
        Intent intent = new Intent(QuestionAnswerListActivity.this,QuestionAnswerDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("question",question);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ListBackButton:
                Log.i("Ferro","Click Back");
                // Matches onBackPressed, so both ways out behave the same.
                if (is_feedback == 1)
                    feedbackDialog();
                else
                    finish();
                break;
            default:break;
        }
    }

    /**
     * Both buttons only dismiss the dialog and send the answer; closing the activity is left to
     * the reply handlers in updateAsked.
     */
    private void feedbackDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(QuestionAnswerListActivity.this);
        builder.setTitle("提示");
        builder.setMessage("我的回答您是否满意呢?");
        builder.setIcon(R.drawable.commend);
        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                updateAsked(ask_id, "1");
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                updateAsked(ask_id, "0");
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    public void onBackPressed() {
        if (is_feedback == 1)
            feedbackDialog();
        else
            super.onBackPressed();
    }

    /**
     * is_solved goes in the query string as "1" or "0". finish runs on success and on error alike,
     * so the screen closes even when the server cannot be reached.
     */
    private void updateAsked(String ask_id, String is_solved) {
        HashMap<String, String> param = new HashMap<>();
        param.put("ask_id", ask_id);
        param.put("is_solved", is_solved);
        String requestUrl = VolleyUtil.formatGetUrl(SpeechApp.SERVER + "/web_connect/index.php/Home/Question/updateAsked", param);
        StringRequest request = new StringRequest(requestUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                finish();
            }
        });
        SpeechApp.getRequestQueue().add(request);
    }
}
