/*
 * First registration screen: collects a real name, a role from a three-item spinner and a job or
 * student number, and checks the name and number pair against the server before the user may
 * continue. A check runs on every edit of the number field and on a tap of the yanzheng view. Each
 * check queues a Volley request whose reply code is posted to myHandler, which sets
 * isFitNameAndJobNum and shows or hides the isMatch tick. Editing the name clears the match
 * without checking again. The next button copies the fields into a UserInfo with packetData and
 * opens RegisterActivity2 with it only while the match flag is true.
 */
package com.a007.robot.icanhelp.Register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.a007.robot.icanhelp.Login.UserInfo;
import com.a007.robot.icanhelp.R;
import com.a007.robot.icanhelp.SpeechApp;
import com.a007.robot.icanhelp.Util.Volley.VolleyUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity1 extends Activity implements View.OnClickListener {

    /**
     * One UserInfo, filled by packetData and handed to RegisterActivity2 as the "userInfo" extra.
     */
    private UserInfo user;
    private boolean verifyClicked=false;//判断是否点击了验证按钮

    /**
     * Receives the server's reply code from the response listener in matchNameAndJobNum: 0 means
     * mismatch, 1 means match and 2 means already registered. Any other value matches no case and
     * leaves the flag and the tick as they were.
     */
    private Handler myHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    isFitNameAndJobNum = false;
                    isMatch.setVisibility(View.INVISIBLE);
                    // A mismatch found by the automatic check on a number edit stays silent. Only
                    // a check started from the yanzheng tap shows this toast, while codes 1 and 2
                    // always show theirs.
                    if(verifyClicked==true)
                        Toast.makeText(RegisterActivity1.this,"姓名和工号(学号)不匹配,请修改",Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    isFitNameAndJobNum = true;
                    isMatch.setVisibility(View.VISIBLE);
                    Toast.makeText(RegisterActivity1.this,"姓名和工号匹配成功",Toast.LENGTH_SHORT).show();
                    break;
                // An already registered pair counts as not matched, so the next button stays
                // blocked.
                case 2:
                    isFitNameAndJobNum = false;
                    isMatch.setVisibility(View.INVISIBLE);
                    Toast.makeText(RegisterActivity1.this,"已经注册，请直接登录",Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    //定义下拉菜单相关变量
    private Spinner spinner;
    private ArrayAdapter<String> adapter;
    /**
     * The order of the labels added in init fixes the spinner positions: 0 is teacher, 1 is
     * student and 2 is staff.
     */
    private List<String> list = new ArrayList<String>();

    private ImageView isMatch;
    private TextView gonghao;
    private EditText realname;
    private EditText jobNum;
    private TextView yanzheng;
    private Button nextTip;
    /**
     * Gate for the next button. It is set true only by code 1 and cleared by any name edit, by a
     * failed request, and by codes 0 and 2.
     */
    private Boolean isFitNameAndJobNum = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.register_layout2);
        init();

        //实现下拉框显示的时候选项的变换
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // By the list order in init, position 1 is the student entry, which gets the
                // student-number label. Positions 0 and 2 get the staff-number label, and both
                // branches enable yanzheng.
                if (position==1){
                    gonghao.setText("学    号：");
                    yanzheng.setEnabled(true);
                } else {
                    gonghao.setText("工    号：");
                    yanzheng.setEnabled(true);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                parent.setVisibility(View.VISIBLE);
            }
        });

    }

    private void init() {
      //初始化下拉框
        list.add("教    师");
        list.add("学    生");
        list.add("职    工");
        adapter=new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,list);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner=(Spinner)findViewById(R.id.spinner1);
        spinner.setAdapter(adapter);

        isMatch = (ImageView) findViewById(R.id.isMatch);//匹配结果标注
        gonghao = (TextView) findViewById(R.id.gonghao);//学工号选择
        realname = (EditText) findViewById(R.id.realName_new);//真实姓名
        jobNum = (EditText) findViewById(R.id.jobNumm_new);//学工号输入
        yanzheng = (TextView) findViewById(R.id.yanzheng);//姓名与学工号的验证
        nextTip = (Button) findViewById(R.id.nextTip2);//下一步按钮
        yanzheng.setOnClickListener(this);
        nextTip.setOnClickListener(this);

        // The same instance is reused, so each tap of next overwrites its fields through
        // packetData.
        user = new UserInfo();

        //对输入的改变进行监听
        jobNum.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An edit to the number makes the next check an automatic one, which keeps a
                // mismatch toast hidden (see handler code 0).
                verifyClicked=false;
                // Each keystroke starts its own thread and request, so several checks can be in
                // flight at once. The reply that the handler processes last decides the flag.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        matchNameAndJobNum();
                    }
                }).start();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        //改了姓名，之前的匹配结果不再有效
        realname.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A name edit makes an earlier match stale but does not check again. The user must
                // edit the number or tap yanzheng to get a new result.
                isFitNameAndJobNum = false;
                isMatch.setVisibility(View.INVISIBLE);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    //对各个组件进行监听
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.yanzheng:
                // Both fields must be non-empty before a server check starts. The check itself
                // sends the trimmed values.
                if (realname.getText().toString().equals("") || jobNum.getText().toString().equals(""))
                    Toast.makeText(RegisterActivity1.this, "姓名和工号(学号)为必填项，请不要为空", Toast.LENGTH_SHORT).show();
                else {
                    verifyClicked=true;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            matchNameAndJobNum();
                        }
                    }).start();
                }
                break;
            case R.id.nextTip2:
                this.packetData();
                // packetData has just stored trimmed text, so an entry of only spaces counts as
                // empty here.
                if (user.getRealName().equals("") || user.getJobNum().equals(""))
                    Toast.makeText(RegisterActivity1.this, "此为必填项，请不要为空", Toast.LENGTH_SHORT).show();
                else {
                    // Proceeds only after a code 1 reply that no later edit, error or other code
                    // has cleared.
                    if (isFitNameAndJobNum) {
                        Intent intent = new Intent(RegisterActivity1.this, RegisterActivity2.class);
                        // Passed as a Serializable extra, which RegisterActivity2 reads back under
                        // the same key.
                        intent.putExtra("userInfo", user);
                        RegisterActivity1.this.startActivity(intent);
                    } else {
                        Toast.makeText(RegisterActivity1.this, "姓名和工号(学号)不匹配,请修改", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Copies the trimmed name and number into user and uses the real name as the sort key as well.
     * The spaced spinner label is mapped to a plain role name, for example "学    生" becomes "学生".
     */
    public void packetData() {
        user.setRealName(realname.getText().toString().trim());
        user.setJobNum(jobNum.getText().toString().trim());
        user.setSortkey(realname.getText().toString().trim());
        String job = null;
        // Any label that is neither the teacher nor the student entry falls to the default "职工".
        switch(spinner.getSelectedItem().toString().trim()){
            case "教    师": job = "教师";break;
            case "学    生": job = "学生";break;
            default:job = "职工";
        }
        user.setJob(job);
    }

    /**
     * Puts the trimmed name and number into a map and lets VolleyUtil build the server's
     * matchNameAndJobNum URL from it. It then queues a JsonObjectRequest and returns at once, so
     * the result arrives later through the two listeners.
     */
    private void matchNameAndJobNum() {
        HashMap<String, String> requestMap = new HashMap<String, String>();
        requestMap.put("realName", realname.getText().toString().trim());
        requestMap.put("jobNum", jobNum.getText().toString().trim());

        String url = VolleyUtil.formatGetUrl(SpeechApp.SERVER + "/web_connect/index.php/Home/Android/matchNameAndJobNum", requestMap);

        JsonObjectRequest request = new JsonObjectRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A reply without an integer "code" throws JSONException, which is only
                    // printed, so the flag and the tick keep their earlier state.
                    int code = response.getInt("code");
                    myHandler.sendEmptyMessage(code);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or server error counts as not matched, so next stays blocked.
                isFitNameAndJobNum = false;
                isMatch.setVisibility(View.INVISIBLE);
                Toast.makeText(RegisterActivity1.this, "验证失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
            }
        });
        // The request queue comes from SpeechApp and is shared app-wide.
        SpeechApp.getRequestQueue().add(request);
    }
}
