/*
 * Shows another user's profile read-only: init binds five text views, then each is filled from the
 * intent extra of the same name. The "rank" extra goes to rank_text.
 */
package com.a007.robot.icanhelp.profileActivity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.a007.robot.icanhelp.R;

public class InfoDetailActivity extends Activity{
    private TextView name,gender,rank,school,city;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题
        setContentView(R.layout.infodetail_layout);
        init();
        name.setText(getIntent().getStringExtra("name"));
        // "1" shows 男 and any other value shows 女. The "gender" extra must be present, since
        // equals is called on it.
        gender.setText(getIntent().getStringExtra("gender").equals("1")?"男":"女");
        rank.setText(getIntent().getStringExtra("rank"));
        school.setText(getIntent().getStringExtra("school"));
        city.setText(getIntent().getStringExtra("city"));
    }
    private void init(){
        name=(TextView)findViewById(R.id.name);
        gender=(TextView)findViewById(R.id.gender);
        rank=(TextView)findViewById(R.id.rank_text);
        school=(TextView)findViewById(R.id.school);
        city=(TextView)findViewById(R.id.city);
    }

}
