/*
 * Builds a task-publish form with an expandable section toggled by a button, a multi-line text box
 * inside a ScrollView, and two spinners where the second's choices depend on the first. The text
 * box's touch listener and canVerticalScroll work together so that a drag inside the box scrolls
 * its text rather than the surrounding ScrollView.
 */
package com.a007.robot.icanhelp.Help;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;

import com.a007.robot.icanhelp.R;

public class Help_publish extends Activity{

    private Button expandbutton;

    private ScrollView scrollView;
    private EditText mEditText;
    private Spinner sp1;
    private Spinner sp2;
    private Help_ExpandView mExpandView;

    public String title;//题目

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.help_publish_layout);
        initExpandView();
        mEditText=findViewById(R.id.publish_context);
        // While the box has text to scroll, the parent chain is told not to intercept the gesture,
        // so the ScrollView cannot take it. On ACTION_UP that request is released, so later
        // touches reach the ScrollView again. Returning false leaves the event to the EditText's
        // own handling.
        mEditText.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() == R.id.publish_context) {
                    if (canVerticalScroll(mEditText)) {
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                        }
                    }
                }
                return false;
            }
        });
        scrollView = (ScrollView) findViewById(R.id.scrollView1);
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            public boolean onTouch(View v, MotionEvent event) {

                return false;
            }
        });
        sp1=findViewById(R.id.spinner1);
        sp2=findViewById(R.id.spinner2);
        ArrayAdapter<CharSequence> taskTypeAdapter = ArrayAdapter.createFromResource(this,R.array.spingarr1,android.R.layout.simple_spinner_item);
        // 定义下拉列表的样式
        taskTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp1.setAdapter(taskTypeAdapter);
        sp1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {
                // The text selected in the first spinner picks the entries for the second: one
                // label loads spingarr2, another loads spingarr3. Any other value leaves
                // userAdapter null, and that null is still passed to sp2. This listener also fires
                // for the initial selection once the spinner is laid out, so sp2 is filled without
                // any tap.
                Spinner s = (Spinner)arg0;
                String taskType = (String)s.getItemAtPosition(arg2);
                ArrayAdapter<CharSequence> userAdapter = null;
                if(taskType.equals("委托任务")){
                    userAdapter = ArrayAdapter.createFromResource
                            (Help_publish.this, R.array.spingarr2, android.R.layout.simple_spinner_item);
                }else if(taskType.equals("科研任务")){
                    userAdapter = ArrayAdapter.createFromResource
                            (Help_publish.this, R.array.spingarr3, android.R.layout.simple_spinner_item);
                }
                sp2.setAdapter(userAdapter);
            }
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });


    }
    protected void initExpandView() {

        mExpandView = (Help_ExpandView) findViewById(R.id.expandView);
        mExpandView.setContentView();
        expandbutton=findViewById(R.id.expand_button);

        expandbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After each tap the label is set to name the opposite action, matching what the
                // next tap will do.
                if(mExpandView.isExpand()){
                    mExpandView.collapse();
                    expandbutton.setText("点击向下展开");
                }
                else{
                    mExpandView.expand();
                    expandbutton.setText("点击向上收叠");

                }
            }
        });
    }

    /**
     * Reports whether the text can move vertically. scrollRange is the laid-out text height and
     * scrollExtent is the visible height inside the compound padding. Example: text 600 px tall in
     * a 400 px box with 20 px padding top and bottom gives an extent of 360 and a difference of
     * 240, so at scrollY 0 the test 0 < 239 is true. When the text is shorter, the difference is
     * negative and scrollY 0 fails both tests, so the method returns false.
     */
    private boolean canVerticalScroll(EditText editText) {
        //滚动的距离
        int scrollY = editText.getScrollY();
        //控件内容的总高度
        int scrollRange = editText.getLayout().getHeight();
        //控件实际显示的高度
        int scrollExtent = editText.getHeight() - editText.getCompoundPaddingTop() -editText.getCompoundPaddingBottom();
        //控件内容总高度与实际显示高度的差值
        int scrollDifference = scrollRange - scrollExtent;
        if(scrollDifference == 0) {
            return false;
        }
        return (scrollY > 0) || (scrollY < scrollDifference - 1);
    }


}
