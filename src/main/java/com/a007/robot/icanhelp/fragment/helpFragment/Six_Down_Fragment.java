/*
 * Reads the lower half of the help-publishing form on demand: each getter takes the current text
 * or spinner selection, stores it in a matching protected field and returns it. The title and
 * content fields and the "user" SharedPreferences are bound once in onCreateView. The other
 * widgets are found again through getView() on each call, so every getter needs onCreateView to
 * have run first.
 */
package com.a007.robot.icanhelp.fragment.helpFragment;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.a007.robot.icanhelp.R;

public class Six_Down_Fragment extends Fragment {

    private EditText title;
    private EditText context;
    private Spinner sp1;
    private EditText money;
    private EditText deadline;
    private Spinner sp2;
    private EditText range;
    private String userName;
    protected String public_title;
    protected String public_context;
    protected String Stringsp1;
    protected String Stringsp2;
    protected String publish_money;
    protected String publish_deadline;
    protected String publish_range;
    SharedPreferences sp;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.help_publish_down, container, false);
        title= (EditText)view.findViewById(R.id.publish_title);
        context = (EditText)view.findViewById(R.id.publish_context);
        // Opened from the inflated view's context. Getuser_name reads from this object, so it is
        // null until onCreateView has run.
        sp=view.getContext().getSharedPreferences("user",Context.MODE_APPEND);
        return view;
    }


    /**
     * 获取标题
     * @return 标题
     */
    protected String Gettitle() {
        // public_title is overwritten on every call, so it only holds whatever the widget showed
        // at the last call.
        public_title = title.getText().toString();
        return public_title;
    }

    /**
     * 获取内容
     * @return 内容
     */
    protected String Getcontext() {
        public_context=context.getText().toString();
        return public_context;
    }

    /**
     * 获取任务类型
     * @param mycontext 上下文
     * @return 任务类型
     */
    protected String Getsp1(Context mycontext) {
        // The spinner is looked up again on every call. getSelectedItem() gives the current
        // choice, and its toString() is what gets sent as the task type.
        sp1 = (Spinner)getView().findViewById(R.id.spinner1);
        Stringsp1 = sp1.getSelectedItem().toString();//将选中的值转换为String
        return Stringsp1;
    }

    /**
     * 获取报酬
     * @return 报酬
     */
    protected String  Getmoney() {
        money=(EditText)getView().findViewById(R.id.publish_money);
        publish_money = money.getText().toString();
        return publish_money;
    }

    /**
     * 获取截止时间
     * @return 截止时间
     */
    protected String Getdeadline() {
        deadline=(EditText)getView().findViewById(R.id.publish_deadline);
        publish_deadline=deadline.getText().toString();
        return publish_deadline;
    }

    /**
     * 获取帮助范围
     * @return 帮助范围，未填写时为"1"
     */
    protected String Getrange() {
        range=(EditText)getView().findViewById(R.id.publish_range);
        // An empty field defaults to "1": blank input gives "1", while "5" is returned unchanged.
        // Text made only of spaces is not empty, so it is returned as typed.
        if(range.getText().toString().equals("")) {
            publish_range="1";
        }
        else {
            publish_range=range.getText().toString();
        }
        return publish_range;
    }

    /**
     * 获取设定的用户
     * @return 设定用户
     */
    protected String Getsp2() {
        sp2 = (Spinner)getView().findViewById(R.id.spinner2);
        Stringsp2 = sp2.getSelectedItem().toString();//将选中的值转换为String
        return Stringsp2;
    }


    /**
     * 用户名
     * @return 用户名
     */
    protected String Getuser_name() {
        // Returns the stored "realName" value, or an empty string when that key was never written.
        userName = sp.getString("realName","");
        return userName;
    }
}
