/*
 * Lists the staff passed in as an ArrayList under the "staffs" extra. onCreate finds the views,
 * then builds a StaffListAdapter over that list and registers this activity as its item-click
 * listener. Picking an item opens StaffInfoActivity for that Staff, and the back button finishes.
 */
package com.a007.robot.icanhelp.FinanceConsult.Staff;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;

import com.a007.robot.icanhelp.R;

import java.util.ArrayList;

public class StaffListActivity extends Activity implements View.OnClickListener, StaffListAdapter.OnEmployeeItemClickListener {

    private ListView list_staff;
    private Button back_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_staff_list);
        Intent intent = getIntent();
        ArrayList<Staff> staffs= (ArrayList<Staff>) intent.getSerializableExtra("staffs");
        // initView must come first because initData sets the adapter on list_staff, which is null
        // until it is found.
        initView();
        initData(staffs);
    }

    private void initData(ArrayList<Staff> staffs) {
        StaffListAdapter adapter = new StaffListAdapter(this, staffs);
        adapter.setOnEmployeeItemClickListener(this);
        list_staff.setAdapter(adapter);
    }

    private void initView() {
        list_staff = (ListView) findViewById(R.id.list_staff);
        back_btn = (Button) findViewById(R.id.button_staff_list_back);
        back_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_staff_list_back:
                finish();
                break;
        }
    }

    @Override
    public void onEmployeeItemClick(Staff staff) {
        Intent intent = new Intent(this, StaffInfoActivity.class);
        Bundle bundle = new Bundle();
        // The key "staff" is the one StaffInfoActivity reads back with getSerializableExtra, so
        // the two must stay in step.
        bundle.putSerializable("staff", staff);
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
