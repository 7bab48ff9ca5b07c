/*
 * Hosts the app's main screen. On creation it copies the saved login record into public static
 * fields that other screens read, inflates the layout and shows the home tab. Tab clicks switch
 * between three fragments that stay alive under fixed tags, while the help tab and the community
 * bar's buttons open separate screens or a dialog. Every touch on the activity goes to the
 * registered listeners before normal dispatch. The write-blog dialog reports back through
 * getDataFromDialogFragment, which opens the voice blog editor.
 */
package com.a007.robot.icanhelp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;

import com.a007.robot.icanhelp.Adapters.FriendCommunity;
import com.a007.robot.icanhelp.Help.help.Help_Main_Activity;
import com.a007.robot.icanhelp.fragment.CommunityFriendFragment;
import com.a007.robot.icanhelp.fragment.ProfileFragment;
import com.a007.robot.icanhelp.fragment.WriteBlogFregment;
import com.a007.robot.icanhelp.fragment.mainFragment.MainFragment;
import com.a007.robot.icanhelp.profileActivity.blog.BlogMineActivity;
import com.a007.robot.icanhelp.profileActivity.blog.WriteBlogActivity;
import com.a007.robot.icanhelp.profileActivity.friend.AttentionActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * 主界面：首页、社区、求助、我的
 */
public class MainActivity extends FragmentActivity implements WriteBlogFregment.wBlogFragmentListener, View.OnClickListener {

    /**
     * Current user's id from the saved login record, or 0 when none was saved; sent as the "id"
     * extra to the blog screens opened here.
     */
    public static int userID;
    public static String RealName;
    public static String PhoneNum;
    public static String FaceImageName;
    public static String job;
    public static int versionCode;
    /**
     * Replaced on each onCreate by a copy of the stored "attention" set, or by an empty set when
     * nothing was stored.
     */
    public static Set<String> setAtten = new HashSet<>();
    public static ArrayList<FriendCommunity> friendCommunityArrayList = new ArrayList<>();
    public static ArrayList<FriendCommunity> myCommunityArrayList = new ArrayList<>();
    /**
     * True only while the home tab is selected; selectTab sets it on every switch.
     */
    public static boolean mainFragmentCheck;

    /**
     * Receivers of every touch event this activity gets, called in registration order by
     * dispatchTouchEvent.
     */
    private final ArrayList<MyOnTouchListener> onTouchListeners = new ArrayList<>();

    // 首页、社区、我的 三个Fragment的标签
    private static final String[] TAB_TAGS = {"home", "community", "profile"};
    /**
     * Indexes into TAB_TAGS, so these values must stay in the same order as the tags.
     */
    private static final int TAB_HOME = 0;
    private static final int TAB_COMMUNITY = 1;
    private static final int TAB_PROFILE = 2;

    // 社区页顶部：发动态、我的动态、我的关注
    private View communityBar;

    /**
     * Lets a fragment see raw touches on the whole activity; dispatchTouchEvent ignores the
     * returned value.
     */
    public interface MyOnTouchListener {
        boolean onTouchEvent(MotionEvent ev);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The static user fields are filled before the layout is set and before any fragment is
        // added.
        loadUser();
        setContentView(R.layout.activity_main);
        // initView must run before selectTab, which sets the visibility of communityBar.
        initView();
        selectTab(TAB_HOME);
    }

    private void initView() {
        communityBar = findViewById(R.id.community_bar);
        findViewById(R.id.tab_home).setOnClickListener(this);
        findViewById(R.id.tab_community).setOnClickListener(this);
        findViewById(R.id.tab_help).setOnClickListener(this);
        findViewById(R.id.tab_profile).setOnClickListener(this);
        findViewById(R.id.btn_write_blog).setOnClickListener(this);
        findViewById(R.id.btn_blog_mine).setOnClickListener(this);
        findViewById(R.id.btn_attention).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_home:
                selectTab(TAB_HOME);
                break;
            case R.id.tab_community:
                selectTab(TAB_COMMUNITY);
                break;
            case R.id.tab_help:
                // 求助是单独的界面
                startActivity(new Intent(this, Help_Main_Activity.class));
                break;
            case R.id.tab_profile:
                selectTab(TAB_PROFILE);
                break;
            case R.id.btn_write_blog:
                // The dialog's choice comes back through getDataFromDialogFragment.
                new WriteBlogFregment().show(getSupportFragmentManager(), "writeBlog");
                break;
            case R.id.btn_blog_mine:
                Intent mineIntent = new Intent(this, BlogMineActivity.class);
                mineIntent.putExtra("id", userID);
                startActivity(mineIntent);
                break;
            case R.id.btn_attention:
                startActivity(new Intent(this, AttentionActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * 显示一个标签页，隐藏其余的（已创建的Fragment保留，重建Activity后按标签找回）
     */
    private void selectTab(int tab) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // Hides every tab already added, the target included; the target is shown again below, so
        // after the commit only one tab is visible.
        for (String tag : TAB_TAGS) {
            Fragment fragment = fm.findFragmentByTag(tag);
            if (fragment != null) {
                transaction.hide(fragment);
            }
        }
        Fragment fragment = fm.findFragmentByTag(TAB_TAGS[tab]);
        // A tab not yet added, or not restored after recreation, is created and added under its
        // tag so later calls find it. Any index other than home or community builds the profile
        // fragment.
        if (fragment == null) {
            switch (tab) {
                case TAB_HOME:
                    fragment = new MainFragment();
                    break;
                case TAB_COMMUNITY:
                    fragment = new CommunityFriendFragment();
                    break;
                default:
                    fragment = new ProfileFragment();
                    break;
            }
            transaction.add(R.id.main_content, fragment, TAB_TAGS[tab]);
        } else {
            transaction.show(fragment);
        }
        // commit only schedules the change, so the flag and the bar below update before the
        // transaction actually runs.
        transaction.commit();

        mainFragmentCheck = tab == TAB_HOME;
        // The post, my-posts and attention buttons live in this bar, which is visible only on the
        // community tab.
        communityBar.setVisibility(tab == TAB_COMMUNITY ? View.VISIBLE : View.GONE);
    }

    /**
     * 从登录时保存的 "user" 中读取当前用户
     */
    private void loadUser() {
        SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
        // Missing keys fall back to 0 or empty strings, so a user who never logged in gets id 0
        // and blank fields.
        userID = sp.getInt("id", 0);
        RealName = sp.getString("realName", "");
        PhoneNum = sp.getString("phoneNum", "");
        FaceImageName = sp.getString("faceImageName", "");
        job = sp.getString("job", "");
        Set<String> attention = sp.getStringSet("attention", null);
        setAtten = attention == null ? new HashSet<String>() : new HashSet<>(attention);
        // versionCode falls back to 0 if the package lookup throws.
        try {
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (Exception e) {
            versionCode = 0;
        }
    }

    public void registerMyOnTouchListener(MyOnTouchListener listener) {
        onTouchListeners.add(listener);
    }

    public void unregisterMyOnTouchListener(MyOnTouchListener listener) {
        onTouchListeners.remove(listener);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Each listener sees the event first; their results are dropped and the normal dispatch
        // result is returned.
        for (MyOnTouchListener listener : onTouchListeners) {
            listener.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void getDataFromDialogFragment(String str) {
        // Only the "voice" choice is handled; any other string does nothing.
        if ("voice".equals(str)) {
            Intent intent = new Intent(this, WriteBlogActivity.class);
            intent.putExtra("id", userID);
            intent.putExtra("fileType", "voice");
            startActivity(intent);
        }
    }
}
