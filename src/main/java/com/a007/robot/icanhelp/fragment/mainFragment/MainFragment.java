/*
 * Hosts two swipeable tabs in a ViewPager, with GuideFragment at index 0 and EmotionFragment at
 * index 1, each labelled by titleList in the same order. A PagerSlidingTabStrip is styled and then
 * bound to the pager, and its page listener keeps the static emotionCheck flag in step with the
 * selected page.
 */
package com.a007.robot.icanhelp.fragment.mainFragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.a007.robot.icanhelp.Adapters.CustomFragementAdapter;
import com.a007.robot.icanhelp.R;
import com.astuetz.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class MainFragment extends Fragment {

    private ViewPager mainPager;
    private PagerSlidingTabStrip mainTab;

    private int mTextColorNormal = Color.BLACK;
    private int mTextColorSelected = Color.parseColor("#ff00bb99");

    private CustomFragementAdapter adapter;

    /**
     * True only while page 1 is selected; it starts false, which matches page 0 being shown first.
     */
    public static boolean emotionCheck = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_guide, null);

        initView(view);
        return view;
    }

    private void initView(View view) {
        mainPager = (ViewPager) view.findViewById(R.id.mainPager);
        mainTab = (PagerSlidingTabStrip) view.findViewById(R.id.mainTabs);

        // The listener is set on the tab strip because setViewPager installs the strip's own
        // listener on the pager and forwards page events to this one.
        mainTab.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                if (i == 1){
                    emotionCheck = true;
                } else {
                    emotionCheck = false;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        //实例化fragment
        GuideFragment guideFragment = new GuideFragment();
        EmotionFragment emotionFragment = new EmotionFragment();

        // fragmentList and titleList are parallel lists: entry i of titleList labels entry i of
        // fragmentList.
        List<Fragment> fragmentList = new ArrayList<Fragment>();
        List<String> titleList = new ArrayList<String>();
        //设置fragment
        fragmentList.add(guideFragment);
        fragmentList.add(emotionFragment);

        //设置fragment标签
        titleList.add("问问");
        titleList.add("聊天");

        //初始化
        setTabsValue();

        //初始化适配器
        adapter = new CustomFragementAdapter(getChildFragmentManager(), fragmentList, titleList);
        //配置适配器
        mainPager.setAdapter(adapter);

        //PagerSlidingTabStrip关联viewpager
        mainTab.setViewPager(mainPager);
    }

    /**
     * Needs mainTab to be found first. The indicator height turns 5 dp into pixels for the screen
     * density, for example 10 px at density 2.0, and setShouldExpand spreads both tabs across the
     * full width.
     */
    private void setTabsValue() {

        mainTab.setShouldExpand(true);
        mainTab.setTextColor(mTextColorNormal);
        mainTab.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics()));
        mainTab.setIndicatorColor(mTextColorSelected);
        mainTab.setBackgroundColor(Color.WHITE);
        mainTab.setDividerColor(Color.TRANSPARENT);
    }


}
