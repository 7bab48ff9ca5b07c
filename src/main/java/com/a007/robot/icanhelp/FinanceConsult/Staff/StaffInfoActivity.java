/*
 * Shows one staff member's details. onCreate takes the Staff passed under the "staff" extra and
 * copies its fields into this activity. It then looks up the views, writes the copied text into
 * them, and hands the image address and icon view to VolleyUtil to load the picture. The only
 * interaction is the back button, which closes the screen.
 */
package com.a007.robot.icanhelp.FinanceConsult.Staff;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.a007.robot.icanhelp.R;
import com.a007.robot.icanhelp.Util.Volley.VolleyUtil;

import de.hdodenhof.circleimageview.CircleImageView;

public class StaffInfoActivity extends Activity implements View.OnClickListener {

    Button backButton;

    TextView textView_name,staff_office,staff_duty,staff_room,staff_phone1,staff_phone2,staff_status;


    View staff_office_layout;
    CircleImageView icon;
    private int staff_id;
    private String staff_name,duty,office,room,phone1,phone2,staff_image;
    public static final String[] signinSource = {"清水河在岗","沙河在岗","会议中","出差","休假"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_staff_info);
        // The key "staff" must match the one StaffListActivity puts in its bundle, and the cast
        // assumes the extra holds a Staff. initdata and initView must both run before initAction,
        // because initAction reads the copied fields and the found views.
        Staff staff= (Staff) getIntent().getSerializableExtra("staff");
        initdata(staff);
        initView();
        initAction();
    }

    private void initdata(Staff staff) {
        staff_id=staff.getStaff_id();
        staff_name=staff.getStaff_name();
        office=staff.getOffice();
        duty=staff.getDuty();
        room=staff.getRoom();
        phone1=staff.getPhone1();
        phone2=staff.getPhone2();
        staff_image=staff.getStaff_image();
    }


    private void initView() {

        textView_name= (TextView) findViewById(R.id.staff_name);
        staff_office= (TextView) findViewById(R.id.staff_office);
        staff_duty= (TextView) findViewById(R.id.staff_duty);
        staff_room= (TextView) findViewById(R.id.staff_room);
        staff_phone1= (TextView) findViewById(R.id.staff_phone1);
        staff_status = (TextView) findViewById(R.id.staff_status);
        staff_office_layout = findViewById(R.id.staff_office_layout);
        icon= (CircleImageView) findViewById(R.id.staff_image);

        backButton= (Button) findViewById(R.id.btn_1);
        backButton.setOnClickListener(this);
    }


    private void initAction() {

        // init is called on VolleyUtil before getImage each time this screen is created.
        VolleyUtil.init();
        VolleyUtil.getImage(staff_image,icon);

        textView_name.setText(staff_name);

        staff_duty.setText(duty);
        staff_office.setText(office);
        staff_room.setText(room);
        staff_phone1.setText(phone1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_1:
                finish();
                break;
        }
    }


}
