/*
 * A settings screen that shows the app version passed in by the caller and sends taps to the
 * update screen, the review screen or logout. All four text views share one click handler, which
 * switches on the view id. Logging out wipes every value in the "user" preferences and starts the
 * login screen in a fresh task.
 */
package com.a007.robot.icanhelp.profileActivity.setting;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.a007.robot.icanhelp.Login.LoginActivity;
import com.a007.robot.icanhelp.R;
import com.a007.robot.icanhelp.profileActivity.check.CheckActivity;
import com.a007.robot.icanhelp.profileActivity.update.UpdateActivity;

/**
 * 设置：当前版本、检查更新、审核、退出登录
 */
public class SettingActivity extends Activity implements View.OnClickListener {
    /**
     * Every view except versionText acts as a button.
     */
    private TextView turnBack, versionText, updateView, checkView, logoutView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题
        setContentView(R.layout.activity_setting);
        turnBack = (TextView) findViewById(R.id.turnBack);
        versionText = (TextView) findViewById(R.id.version_text);
        updateView = (TextView) findViewById(R.id.updateView);
        checkView = (TextView) findViewById(R.id.checkView);
        logoutView = (TextView) findViewById(R.id.logoutView);
        // 版本号由 ProfileFragment 以 "one" 传入
        versionText.setText("当前版本：" + getIntent().getStringExtra("one"));
        turnBack.setOnClickListener(this);
        updateView.setOnClickListener(this);
        checkView.setOnClickListener(this);
        logoutView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.turnBack:
                finish();
                break;
            case R.id.updateView:
                startActivity(new Intent(this, UpdateActivity.class));
                break;
            case R.id.checkView:
                startActivity(new Intent(this, CheckActivity.class));
                break;
            case R.id.logoutView:
                //清除登录信息，回到登录界面
                SharedPreferences.Editor editor = getSharedPreferences("user", MODE_PRIVATE).edit();
                // clear removes every key in the "user" preferences, not only the login ones, and
                // commit writes the change synchronously before the login screen starts.
                editor.clear();
                editor.commit();
                Intent intent = new Intent(this, LoginActivity.class);
                // NEW_TASK combined with CLEAR_TASK removes all existing activities in the task,
                // so Back cannot return to the signed-in screens.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                break;
        }
    }
}
