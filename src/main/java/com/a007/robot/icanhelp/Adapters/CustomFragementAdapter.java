/*
 * Supplies a ViewPager with pages from a fragment list and tab titles from a parallel string list,
 * both read at the same position index. The page count comes only from the fragment list, so the
 * title list needs at least as many entries or a title lookup will go out of range.
 */
package com.a007.robot.icanhelp.Adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * ViewPager 适配器：页面与标签按下标一一对应
 */
public class CustomFragementAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragmentList;
    private List<String> titleList;

    public CustomFragementAdapter(FragmentManager fm, List<Fragment> fragmentList, List<String> titleList) {
        super(fm);
        this.fragmentList = fragmentList;
        this.titleList = titleList;
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    /**
     * 标签文字
     */
    @Override
    public CharSequence getPageTitle(int position) {
        return titleList.get(position);
    }
}
