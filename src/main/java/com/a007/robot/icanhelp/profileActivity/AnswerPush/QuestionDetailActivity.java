/*
 * Shows one pushed question whose asker, avatar, time and text arrive as Intent extras, and stores
 * that question in the "questionPushed" preferences as soon as the screen opens. onCreate binds
 * the views, reads the extras, fills the views, loads the avatar asynchronously and then saves, so
 * the saved values are exactly the ones displayed. Any edit in the answer box turns the submit
 * button clickable and green. Submit only closes the screen; the typed answer is not read.
 */
package com.a007.robot.icanhelp.profileActivity.AnswerPush;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.a007.robot.icanhelp.R;
import com.a007.robot.icanhelp.Util.ImgLoaderSave;

public class QuestionDetailActivity extends Activity implements View.OnClickListener {

    @BindView(R.id.quser_image)
    ImageView quser_image;
    @BindView(R.id.quser_name)
    TextView quser_name;
    @BindView(R.id.quser_time)
    TextView quser_time;
    @BindView(R.id.quser_question)
    TextView quser_question;
    @BindView(R.id.quser_edittext)
    EditText quser_edittext;
    @BindView(R.id.quser_submit)
    Button quser_submit;

    /**
     * Parsed with Integer.valueOf from a string extra, so the sender must put "user_id" as a
     * decimal string; a missing or non-numeric value throws NumberFormatException in onCreate.
     */
    private int user_id;
    private String user_image,user_name,time,question;
    SharedPreferences sp;
    SharedPreferences.Editor editor;

    private TextWatcher textWatcher=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        // Runs after every change, deletions included, so clearing the box back to empty still
        // leaves the button enabled and green.
        @Override
        public void afterTextChanged(Editable s) {
            quser_submit.setClickable(true);
            quser_submit.setBackgroundColor(getResources().getColor(R.color.mgreen));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_detail);
        // Must follow setContentView, because the binder looks the fields up in the layout that
        // call inflates.
        ButterKnife.bind(this);

        Intent intent = getIntent();
        user_id = Integer.valueOf(intent.getStringExtra("user_id"));
        user_name = intent.getStringExtra("user_name");
        user_image = intent.getStringExtra("user_image");
        time = intent.getStringExtra("time");
        question = intent.getStringExtra("question");

        quser_name.setText(user_name);
        quser_time.setText(time);
        quser_question.setText(question);
        new ImgLoaderSave().showImgByAsync(quser_image, user_image);

        // The editor is kept in a field because saveQuestion uses it, so both must exist before
        // saveQuestion is called.
        sp = getSharedPreferences("questionPushed", Context.MODE_APPEND);
        editor = sp.edit();

        saveQuestion();

        quser_edittext.addTextChangedListener(textWatcher);
        quser_submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.quser_submit:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Writes a single fixed set of keys, so each new question overwrites the previous one and only
     * the latest is kept. When the "question" extra is absent, nothing is written.
     */
    private void saveQuestion() {
        if (question != null) {
            editor.putInt("user_id", user_id);
            editor.putString("user_name", user_name);
            editor.putString("user_image", user_image);
            editor.putString("question", question);
            editor.putString("time", time);
            editor.commit();
        }
    }
}
