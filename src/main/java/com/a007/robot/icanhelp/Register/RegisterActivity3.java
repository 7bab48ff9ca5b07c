/*
 * Third registration screen: adds gender, ID number, city and school to the UserInfo received as
 * "userInfo2", then opens RegisterActivity4 with it as "userInfo3". The city comes from
 * CitySelect1Activity, which is started for a result that onActivityResult reads back. The next
 * button checks that all three text fields are filled and that IDCard.verify accepts the ID
 * number. The skip link forwards the UserInfo unchanged and runs none of these checks. The public
 * static jump records which of the two paths was taken.
 */
package com.a007.robot.icanhelp.Register;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.a007.robot.icanhelp.Login.UserInfo;
import com.a007.robot.icanhelp.R;
import com.a007.robot.icanhelp.Util.IDCard;

import java.util.ArrayList;

public class RegisterActivity3  extends Activity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener{

    /**
     * Set true by the skip link and false by the next button.
     */
    public static boolean jump;

    private RadioGroup gender;
    private EditText idNum;
    private TextView tv_city1;
    private EditText school;
    private UserInfo user;
    /**
     * The current selection, sent to the picker and replaced by the picker's result.
     */
    private City city;
    private ArrayList<City> toCitys;
    /**
     * '1' for man and '0' for woman. It stays '1' if the radio group is never changed.
     */
    private char sex='1';

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.register_layout4);

        init();
    }

    private void init() {
        gender = (RadioGroup) findViewById(R.id.gender_new);
        idNum = (EditText) findViewById(R.id.idNum_new);
        tv_city1 = (TextView) findViewById(R.id.tv_city1_new);
        school = (EditText) findViewById(R.id.schoolReg_new);
        TextView jumpTip = (TextView) findViewById(R.id.jump_tip);
        Button nextTip = (Button) findViewById(R.id.nextTip4);
        city=new City();
        toCitys = new ArrayList<>();
        jumpTip.setOnClickListener(this);
        nextTip.setOnClickListener(this);
        tv_city1.setOnClickListener(this);
        gender.setOnCheckedChangeListener(this);

        // Reads the object RegisterActivity2 put under "userInfo2".
        user = (UserInfo) this.getIntent().getSerializableExtra("userInfo2");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_city1_new:
                Intent in=new Intent(RegisterActivity3.this,CitySelect1Activity.class);
                in.putExtra("city", city);
                // Request code 1 tells onActivityResult to read back a single city.
                startActivityForResult(in, 1);
                break;
            case R.id.jump_tip:
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                }
                // The skip path does not call packetData, so gender, ID, city and school are not
                // set from this screen.
                jump=true;
                Intent intent=new Intent(RegisterActivity3.this,RegisterActivity4.class);
                intent.putExtra("userInfo3", user);
                RegisterActivity3.this.startActivity(intent);
                break;
            case R.id.nextTip4:
                jump=false;
                this.packetData();
                // The city is taken untrimmed from the label text, which onActivityResult sets
                // after a pick.
                if(user.getIdNum().equals("") || user.getCity().equals("") || user.getSchool().equals(""))
                    Toast.makeText(RegisterActivity3.this, "请填写完整信息", Toast.LENGTH_SHORT).show();
                else{
                    IDCard idCard = new IDCard();
                    // Only IDCard's verdict decides here; a rejected number keeps the user on this
                    // screen.
                    if (idCard.verify(user.getIdNum()) == false) {
                        Toast.makeText(RegisterActivity3.this, "身份证号码不符合规则", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent2=new Intent(RegisterActivity3.this, RegisterActivity4.class);
                        intent2.putExtra("userInfo3",user);
                        RegisterActivity3.this.startActivity(intent2);
                    }
                }
                break;
            default:
                break;
        }
    }

    public void packetData(){
        user.setGender(sex);
        user.setIdNum(idNum.getText().toString().trim());
        user.setCity(tv_city1.getText().toString());
        user.setSchool(school.getText().toString().trim());
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Reacts only to the gender group. Any other checked id leaves sex unchanged.
        if(group == gender){
            switch (checkedId) {
                case R.id.man_new:
                    sex='1';
                    break;
                case R.id.female_new:
                    sex='0';
                    break;
                default:
                    break;
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //选择城市后的回调
        if(resultCode==8){
            if (requestCode==1) {
                city=data.getParcelableExtra("city");
                // Province, city and district are joined with no separator.
                tv_city1.setText(city.getProvince()+city.getCity()+city.getDistrict());
            }else if(requestCode==2){
                toCitys = data.getParcelableArrayListExtra("toCitys");

                // The returned city names are joined with "， " between them and none after the
                // last.
                StringBuffer cityNames=new StringBuffer();
                for (int i = 0; i < toCitys.size(); i++) {
                    if (i==toCitys.size()-1) {
                        cityNames.append(toCitys.get(i).getCity());
                    }else {
                        cityNames.append(toCitys.get(i).getCity()+"， ");
                        tv_city1.setText(cityNames);
                    }
                }
            }
        }
    }
}
