package com.a007.robot.icanhelp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;

import com.a007.robot.icanhelp.Adapters.FriendCommunity;
import com.a007.robot.icanhelp.fragment.WriteBlogFregment;
import com.a007.robot.icanhelp.profileActivity.blog.WriteBlogActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * 主界面：首页、社区、求助、我的
 */
public class MainActivity extends FragmentActivity implements WriteBlogFregment.wBlogFragmentListener {

    public static int userID;
    public static String RealName;
    public static String PhoneNum;
    public static String FaceImageName;
    public static String job;
    public static int Version_flag;
    public static Set<String> setAtten = new HashSet<>();
    public static ArrayList<FriendCommunity> friendCommunityArrayList = new ArrayList<>();
    public static ArrayList<FriendCommunity> myCommunityArrayList = new ArrayList<>();
    public static boolean mainFragmentCheck;

    private final ArrayList<MyOnTouchListener> onTouchListeners = new ArrayList<>();

    public interface MyOnTouchListener {
        boolean onTouchEvent(MotionEvent ev);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadUser();
    }

    /**
     * 从登录时保存的 "user" 中读取当前用户
     */
    private void loadUser() {
        SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
        userID = sp.getInt("id", 0);
        RealName = sp.getString("realName", "");
        PhoneNum = sp.getString("phoneNum", "");
        FaceImageName = sp.getString("faceImageName", "");
        job = sp.getString("job", "");
        Set<String> attention = sp.getStringSet("attention", null);
        setAtten = attention == null ? new HashSet<String>() : new HashSet<>(attention);
        try {
            Version_flag = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (Exception e) {
            Version_flag = 0;
        }
    }

    public void registerMyOnTouchListener(MyOnTouchListener listener) {
        onTouchListeners.add(listener);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        for (MyOnTouchListener listener : onTouchListeners) {
            listener.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void getDataFromDialogFragment(String str) {
        if ("voice".equals(str)) {
            Intent intent = new Intent(this, WriteBlogActivity.class);
            intent.putExtra("id", userID);
            intent.putExtra("fileType", "voice");
            startActivity(intent);
        }
    }
}
