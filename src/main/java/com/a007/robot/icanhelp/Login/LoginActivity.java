/*
 * Login screen that checks the phone number and password fields are non-empty, then logs in on a
 * background thread through the same routine the splash screen uses. The worker thread never
 * touches views; it posts a result code to a main-thread Handler, which toasts a network error,
 * opens the main screen and finishes, or toasts a credentials error. A successful login is saved
 * into the private "user" preferences before the main screen opens.
 */
package com.a007.robot.icanhelp.Login;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.a007.robot.icanhelp.MainActivity;
import com.a007.robot.icanhelp.R;
import com.a007.robot.icanhelp.Register.RegisterActivity1;
import com.a007.robot.icanhelp.SplashActivity;

/***
 * 登录
 */
public class LoginActivity extends Activity implements View.OnClickListener {

    private EditText phoneNum;
    private EditText password;
    /**
     * The preferences file and its editor are created in onCreate; the editor is handed to the
     * shared save routine on a successful login, so onCreate must have run before any click.
     */
    private SharedPreferences sp;
    private SharedPreferences.Editor e;
    /**
     * Created on the main thread, so handleMessage runs there and may show toasts and start
     * activities. Codes are 1 for network failure, 2 for success and 3 for wrong credentials; any
     * other code is ignored.
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    Toast.makeText(LoginActivity.this, "登录失败，请检查网络", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    startActivity(intent);
                    LoginActivity.this.finish();
                    break;
                case 3:
                    Toast.makeText(LoginActivity.this, "用户名或密码错误", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so the title bar is removed
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);
        sp = getSharedPreferences("user", MODE_PRIVATE);
        e = sp.edit();

        phoneNum = (EditText) findViewById(R.id.login_phoneNum);
        password = (EditText) findViewById(R.id.login_password);
        Button login = (Button) findViewById(R.id.login_button);
        TextView register = (TextView) findViewById(R.id.login_register);
        TextView forget = (TextView) findViewById(R.id.login_forget_password);
        login.setOnClickListener(this);
        register.setOnClickListener(this);
        forget.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_button:
                // Both inputs are trimmed, so a field holding only spaces counts as empty.
                final String username = phoneNum.getText().toString().trim();
                final String pwd = password.getText().toString().trim();
                if (username.isEmpty()) {
                    Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
                } else if (pwd.isEmpty()) {
                    Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
                } else {
                    //开启子线程登录
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            doLogin(username, pwd);
                        }
                    }).start();
                }
                break;
            case R.id.login_register:
                startActivity(new Intent(this, RegisterActivity1.class));
                break;
            case R.id.login_forget_password:
                startActivity(new Intent(this, ForgetPasswordActivity1.class));
                break;
        }
    }

    //登录并保存用户信息，与开屏自动登录相同
    private void doLogin(String username, String pwd) {
        // Gives null on network failure, otherwise the parsed reply whose status decides which
        // message is sent.
        JsonBean jsonBean = SplashActivity.login(username, pwd);
        //网络错误
        if (jsonBean == null) {
            myHandler.sendEmptyMessage(1);
        } else if (jsonBean.getStatus() == 1) {
            // The save call finishes on the worker thread before the success message is posted, so
            // the main screen starts only after it.
            SplashActivity.saveUser(e, jsonBean);
            //登录成功
            myHandler.sendEmptyMessage(2);
        } else {
            //用户名或密码错误
            myHandler.sendEmptyMessage(3);
        }
    }
}
