/*
 * Shows two collection lists, one of questions and one of community posts, as swipeable pages
 * under a fixed tab bar. onCreate removes the title bar, sets the layout, binds the views and then
 * builds the pager.
 */
package com.a007.robot.icanhelp.profileActivity.Collection;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Window;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.a007.robot.icanhelp.Adapters.CustomFragementAdapter;
import com.a007.robot.icanhelp.R;

import java.util.ArrayList;
import java.util.List;

public class CollectionActivity extends FragmentActivity{

    @BindView(R.id.pager_collect) ViewPager pager;
    @BindView(R.id.tab_collect) TabLayout tabLayout;

    private List<Fragment> fragments = new ArrayList<>();
    private List<String> tabTitles = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_collection);
        // Binding must follow setContentView, because it looks the views up in the content just
        // set.
        ButterKnife.bind(this);
        initView();
    }

    private void initView() {
        fragments.clear();
        // Both lists are cleared first so a repeat call does not add duplicate pages. Titles and
        // fragments pair by index, so the first title names the question fragment.
        tabTitles.clear();
        tabTitles.add("问题收藏");
        tabTitles.add("动态收藏");
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        QuestionCollectionFragment questionCollectionFragment = new QuestionCollectionFragment();
        CommunityCollectionFragment communityCollectionFragment = new CommunityCollectionFragment();
        fragments.add(questionCollectionFragment);
        fragments.add(communityCollectionFragment);
        CustomFragementAdapter adapter = new CustomFragementAdapter(getSupportFragmentManager(), fragments, tabTitles);
        tabLayout.setupWithViewPager(pager);
        pager.setAdapter(adapter);
    }
}
