/*
 * Popup window that lists the given strings and opens as a dropdown under an anchor view. Item
 * taps go straight to the caller's listener, which receives the list position.
 */
package com.a007.robot.icanhelp.profileActivity.AskQuestionHistory;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.a007.robot.icanhelp.R;

import java.util.ArrayList;

/**
 * 标题栏下方弹出的选择列表
 */
public class TopMiddlePopup extends PopupWindow {

    public TopMiddlePopup(Context context, int width, int height,
                          AdapterView.OnItemClickListener onItemClickListener, ArrayList<String> items) {
        View view = LayoutInflater.from(context).inflate(R.layout.top_popup, null);
        ListView listView = (ListView) view.findViewById(R.id.popup_lv);
        listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items));
        listView.setOnItemClickListener(onItemClickListener);

        setContentView(view);
        // 宽度为屏幕的一半，高度随内容
        setWidth(width / 2);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Because the popup is focusable and touchable outside, it takes key events and closes
        // when the user touches outside it.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    /**
     * 在标题下方显示
     */
    public void show(View parent) {
        showAsDropDown(parent);
    }
}
