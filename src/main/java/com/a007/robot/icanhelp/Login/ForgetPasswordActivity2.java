/*
 * Handles the second step of password recovery. It receives the phone from the previous step,
 * checks that the two password fields are filled and equal, and sends the phone and new password
 * to the server. Only a reply whose trimmed body is exactly "success" closes the screen; any other
 * reply or a network error leaves it open with a message.
 */
package com.a007.robot.icanhelp.Login;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.a007.robot.icanhelp.R;
import com.a007.robot.icanhelp.SpeechApp;
import com.a007.robot.icanhelp.Util.ToastUtils;
import com.a007.robot.icanhelp.Util.Volley.VolleyUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;

public class ForgetPasswordActivity2 extends Activity implements View.OnClickListener {

    @BindView(R.id.text_password_new) EditText password_new;
    @BindView(R.id.text_password_confirm) EditText password_confirm;
    @BindView(R.id.button_confirm_password) Button button;
    private String password1;
    private String password2;
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_forget_password2);
        ButterKnife.bind(this);

        button.setOnClickListener(this);
        //获取来自前一个Activity的Intent
        phone = getIntent().getStringExtra("phone");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.button_confirm_password:
                // Both values are trimmed, so input of only spaces counts as empty, and leading or
                // trailing spaces are not part of the password sent.
                password1 = password_new.getText().toString().trim();
                password2 = password_confirm.getText().toString().trim();
                // Checks run in order: empty new password, empty confirmation, then mismatch. The
                // first failing check is reported and no request is sent.
                if(password1.isEmpty()){
                    ToastUtils.showShort(this, "请输入密码");
                }else if(password2.isEmpty()){
                    ToastUtils.showShort(this, "请输入密码确认");
                }else if(!password1.equals(password2)){
                    ToastUtils.showShort(this, "两次密码不同");
                }else{
                    resetPassword(password1);
                }
                break;
            default:
                break;
        }
    }

    private void resetPassword(String password){
        HashMap<String, String> map = new HashMap<>();
        // The phone is whatever the "phone" extra carried, and both values travel in the URL query
        // string built by formatGetUrl.
        map.put("phone", phone);
        map.put("password", password);
        String RESET_PASSWORD_URL = SpeechApp.SERVER + "/web_connect/index.php/Home/Login/resetPassword";
        String url = VolleyUtil.formatGetUrl(RESET_PASSWORD_URL, map);
        StringRequest request = new StringRequest(
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Trimming lets the reply carry surrounding whitespace or newlines and
                        // still match.
                        if ("success".equals(response.trim())) {
                            ToastUtils.showShort(ForgetPasswordActivity2.this, "密码修改成功");
                            finish();
                        } else {
                            ToastUtils.showShort(ForgetPasswordActivity2.this, "密码修改失败");
                        }
                    }
                }, //回调函数
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtils.showShort(ForgetPasswordActivity2.this, "密码修改失败，请检查网络后重试");
                    }
                });
        SpeechApp.getRequestQueue().add(request);
    }
}
