/*
 * Handles the first step of password recovery. The user enters a phone number and requests a code,
 * and may go on only once the typed code equals the one the server returned. onClick handles both
 * buttons: getVerifyCode fills verify_code asynchronously, and the next-step branch compares
 * against it. On a match it opens ForgetPasswordActivity2 with the phone the code was requested
 * for.
 */
package com.a007.robot.icanhelp.Login;

import android.app.Activity;
import android.content.Intent;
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
import com.a007.robot.icanhelp.view.TimeButton;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordActivity1 extends Activity implements View.OnClickListener {

    @BindView(R.id.button_next_step) Button button_next;
    @BindView(R.id.text_user_phone) EditText text_phone;
    @BindView(R.id.verify_code) EditText text_verify_code;
    private TimeButton button_get;
    /**
     * Stays null until a request answers with code 1; until then any typed code fails the
     * comparison, since equals(null) is false.
     */
    private String verify_code = null;
    /**
     * Holds the number captured when the code was requested, so editing the field afterwards does
     * not change what is passed on.
     */
    private String phone = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_forget_password1);
        // Binding must follow setContentView, because the generated binding looks up views in the
        // window's decor view.
        ButterKnife.bind(this);

        button_get = new TimeButton(this);
        // The TimeButton has no ButterKnife annotation, so it is looked up by hand.
        button_get = (TimeButton) findViewById(R.id.button_get_verify_code);
        button_get.setOnClickListener(this);
        button_next.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.button_get_verify_code:
                if(text_phone.getText().toString().trim().isEmpty()){
                    ToastUtils.showShort(this, "请输入手机号");
                }else if(!checkPhoneNum(text_phone.getText().toString().trim())){
                    ToastUtils.showShort(this, "请输入正确的手机号");
                }else{
                    // The countdown starts before the request is sent, whether or not the request
                    // succeeds.
                    button_get.setTimer();
                    phone = text_phone.getText().toString().trim();
                    getVerifyCode(phone);
                }
                break;
            case R.id.button_next_step:
                if(text_verify_code.getText().toString().trim().isEmpty()){
                    ToastUtils.showShort(this, "请输入验证码");
                }else if(!text_verify_code.getText().toString().trim().equals(verify_code)){
                    ToastUtils.showShort(this, "验证码错误");
                }else{
                    Intent intent = new Intent(this, ForgetPasswordActivity2.class);
                    intent.putExtra("phone", phone);
                    startActivity(intent);
                    // Finishing removes this step from the back stack, so pressing back on the
                    // next screen does not return here.
                    finish();
                }
                break;
            default:
                break;
        }
    }

    private void getVerifyCode(String phone){
        HashMap<String, String> map = new HashMap<>();
        map.put("phone", phone);
        String VERIFY_CODE_URL = SpeechApp.SERVER + "/web_connect/index.php/Home/Login/getVerifyCode";
        // The phone travels in the query string built by formatGetUrl. This JsonObjectRequest
        // constructor, taking a URL and two listeners, sends a GET.
        String url = VolleyUtil.formatGetUrl(VERIFY_CODE_URL, map);
        JsonObjectRequest request = new JsonObjectRequest(
                url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            int code = response.getInt("code");
                            // Code 1 means msg carries the expected code; for any other code, msg
                            // is shown to the user as the error text. A response missing these
                            // keys is only logged.
                            switch (code) {
                                case 1:
                                    verify_code = response.getString("msg");
                                    break;
                                default:
                                    ToastUtils.showShort(ForgetPasswordActivity1.this, response.getString("msg"));
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },  //回调函数
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtils.showShort(ForgetPasswordActivity1.this, "获取验证码失败,请检查网络重试");
                    }
                });
        SpeechApp.getRequestQueue().add(request);
    }

    public boolean checkPhoneNum(String phoneNum) {
        // 正则表达式判断手机号码地址
        String matchs = "^[1][3-9][0-9]{9}$";
        Pattern p = Pattern.compile(matchs);
        Matcher m = p.matcher(phoneNum);
        return m.matches();
    }
}
