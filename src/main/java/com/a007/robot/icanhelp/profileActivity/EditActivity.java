/*
 * Edits one profile field, chosen by the "flag" extra: nickname ("1"), school ("2") or signature
 * ("3"). The "text" extra supplies the current value. init loads the other profile fields from the
 * "user" preferences, so saving can send the whole profile through UpdateUserInfo with only the
 * edited field replaced. Save writes the trimmed text to preferences, starts the update, commits
 * and closes the screen. Back just closes it. PersonalInfoActivity reloads from preferences in
 * onResume, so the new value shows there on return.
 */
package com.a007.robot.icanhelp.profileActivity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.a007.robot.icanhelp.MainActivity;
import com.a007.robot.icanhelp.R;
import com.a007.robot.icanhelp.Util.UpdateUserInfo;

public class EditActivity extends Activity implements View.OnClickListener{
    private SharedPreferences sp;
    private TextView turnBack,save,flagText,hintText;
    private EditText editText;
    /**
     * Profile values cached once in init. Each save passes all of them to UpdateUserInfo except
     * the one being edited, which takes the new text instead.
     */
    private String flag,Id,NickName,Gender,School,Address,Sign,faceImageName;
    private SharedPreferences.Editor editor;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题
        setContentView(R.layout.edit_layout);
        init();
    }
    private void init(){
        turnBack=(TextView)findViewById(R.id.turnBack);
        save=(TextView)findViewById(R.id.save);
        flagText=(TextView)findViewById(R.id.flag_text);
        editText=(EditText)findViewById(R.id.edit_text);
        hintText=(TextView)findViewById(R.id.hint_text);
        sp=getSharedPreferences("user", MODE_APPEND);
        editor=sp.edit();
        // Concatenating with "" turns MainActivity.userID into the String form that UpdateUserInfo
        // receives.
        Id=""+MainActivity.userID;
        NickName=sp.getString("nickName", "");
        // Gender defaults to "1", the same default PersonalInfoActivity uses, and it shows there
        // as 男.
        Gender=sp.getString("gender", "1");
        School=sp.getString("school","");
        Address=sp.getString("city","");
        Sign=sp.getString("sign", "");
        faceImageName=sp.getString("faceImageName", "default.jpg");
        flag=getIntent().getStringExtra("flag");
        editText.setText(getIntent().getStringExtra("text"));
        // Puts the cursor after the last character so typing continues the existing value. The
        // caller must supply the "text" extra.
        editText.setSelection(getIntent().getStringExtra("text").length());
        editText.requestFocus();
        // The flag only chooses the label and hint here. A value other than "1", "2" or "3" leaves
        // the layout's default texts.
        switch (flag){
            case "1":
                flagText.setText("昵称：");
                hintText.setText("一个好的昵称能更容易让人们记住你");
                break;
            case "2":
                flagText.setText("学校：");
                hintText.setText("展示你的学校，炫耀自己");
                break;
            case "3":
                flagText.setText("个性签名：");
                hintText.setText("让别人看看你有多逗逼");
                break;
        }
        turnBack.setOnClickListener(this);
        save.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.turnBack:
                finish();
                break;
            case R.id.save:
                // Input that is empty after trimming saves nothing and keeps the screen open. For
                // example, "   " trims to length 0.
                if(editText.getText().toString().trim().length()>0){
                    String text=editText.getText().toString().trim();
                    switch (flag){
                        case "1":
                            editor.putString("nickName", text);
                            // The face image name sent is MainActivity.FaceImageName, not the
                            // faceImageName value read from preferences in init.
                            new UpdateUserInfo(EditActivity.this, Id, text, Gender, School, Address, Sign,MainActivity.FaceImageName).execute();
                            break;
                        case "2":
                            editor.putString("school",text);
                            new UpdateUserInfo(EditActivity.this, Id, NickName, Gender, text, Address, Sign,MainActivity.FaceImageName).execute();
                            break;
                        case "3":
                            editor.putString("sign",text);
                            new UpdateUserInfo(EditActivity.this, Id, NickName, Gender, School, Address, text,MainActivity.FaceImageName).execute();
                            break;
                    }
                    // commit writes synchronously before finish, so the previous screen's onResume
                    // reads the new value.
                    editor.commit();
                    finish();
                }

                break;
        }

    }
}
