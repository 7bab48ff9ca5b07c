/*
 * Second registration screen: takes the UserInfo sent by RegisterActivity1 and adds a phone
 * number, a password and zero scores, guarded by a four-letter code drawn on screen. The next
 * button runs its checks in a fixed order: empty fields, phone pattern, password confirmation,
 * empty code, then code match. It shows the first failure as a toast and stops there. A wrong code
 * draws a fresh one, and tapping the code also redraws it. On success the same UserInfo goes to
 * RegisterActivity3 as the "userInfo2" extra.
 */
package com.a007.robot.icanhelp.Register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.a007.robot.icanhelp.Login.UserInfo;
import com.a007.robot.icanhelp.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterActivity2 extends Activity {


    /**
     * Received under "userInfo", changed by packetData and passed on.
     */
    private UserInfo user;

    private EditText password;
    private EditText passwordConf;
    private EditText phoneNum;
    private ImageView isMatch;
    private EditText yanzheng;
    private TextView yanzhengtext;
    private Button nextTip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.register_layout3);

        init();
        nextTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                packetData();
                if (user.getPhoneNum().equals("") || user.getPassword().equals(""))
                    Toast.makeText(RegisterActivity2.this, "手机号和密码不能为空", Toast.LENGTH_SHORT).show();
                else {
                    if (!checkPhoneNum()) {
                        Toast.makeText(RegisterActivity2.this, "手机号码不符合规则", Toast.LENGTH_SHORT).show();
                    } else {
                        // The confirmation is trimmed just as packetData trims the password, so
                        // surrounding spaces do not cause a mismatch.
                        if (!user.getPassword().equals(passwordConf.getText().toString().trim())) {
                            Toast.makeText(RegisterActivity2.this, "两次输入的密码不同，请重新输入", Toast.LENGTH_SHORT).show();
                        } else {
                            if (yanzheng.getText().toString().equals("")) {
                                Toast.makeText(RegisterActivity2.this, "验证码请不要为空", Toast.LENGTH_SHORT).show();
                            } else {
                                // The comparison is exact and case-sensitive. Codes are lowercase,
                                // so typing "ABCD" against "abcd" fails.
                                if (!yanzheng.getText().toString().equals(yanzhengtext.getText().toString())) {
                                    Toast.makeText(RegisterActivity2.this, "验证码输入错误", Toast.LENGTH_SHORT).show();
                                    // Redraws after a miss, so each wrong guess meets a new code.
                                    changeText();
                                }
                                else {
                                    Intent intent = new Intent(RegisterActivity2.this, RegisterActivity3.class);
                                    intent.putExtra("userInfo2", user);
                                    RegisterActivity2.this.startActivity(intent);
                                }

                            }
                        }
                    }
                }

            }
        });

    }

    private void init() {
        phoneNum = (EditText) findViewById(R.id.phoneNum_new);
        password = (EditText) findViewById(R.id.password_new);
        passwordConf = (EditText) findViewById(R.id.passwordconfirmReg_new);
        isMatch = (ImageView) findViewById(R.id.isMatch2);
        yanzheng = (EditText) findViewById(R.id.register_yanzheng);
        yanzhengtext = (TextView) findViewById(R.id.yanzhengText2);//显示的验证码
        // Must run after both yanzhengtext and isMatch are found, because changeText writes the
        // one and hides the other. This draws the first code.
        changeText();
        nextTip = (Button) findViewById(R.id.nextTip3);
        // Reads the object RegisterActivity1 put under "userInfo".
        user = (UserInfo) this.getIntent().getSerializableExtra("userInfo");

        yanzheng.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit. On a mismatch the tick is set to GONE, so it also gives up
                // its layout space.
                String text = yanzheng.getText().toString();
                if (text.equals(yanzhengtext.getText())) {
                    isMatch.setVisibility(View.VISIBLE);
                } else {
                    isMatch.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        yanzhengtext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeText();
            }
        });
    }

    /**
     * On every tap, overwrites the phone and password with trimmed text and resets both scores to
     * 0.
     */
    public void packetData() {
        user.setPhoneNum(phoneNum.getText().toString().trim());
        user.setPassword(password.getText().toString().trim());
        user.setRankScore(0);
        user.setCreditScore(0);

    }

    /**
     * Accepts exactly eleven digits: a 1, then 3 to 9, then nine more. For example "13912345678"
     * passes, "12912345678" fails at the second digit, and a ten-digit number fails on length.
     */
    public boolean checkPhoneNum() {
        String matchs = "^[1][3-9][0-9]{9}$";
        Pattern p = Pattern.compile(matchs);
        Matcher m = p.matcher(user.getPhoneNum());
        return m.matches();
    }

    /**
     * Builds four random lowercase letters. Math.random()*26 truncates to 0..25, and adding 97
     * gives 'a'..'z', so 0 becomes 'a' and 25 becomes 'z'.
     */
    private void changeText() {
        String text = "";
        for (int i = 0; i < 4; i++) {
            int rand = (int) (Math.random() * 26);
            text += (char) (rand + 97);
        }
        yanzhengtext.setText(text);
        // A new code makes any earlier match stale, so the tick is hidden.
        isMatch.setVisibility(View.INVISIBLE);
    }


}
