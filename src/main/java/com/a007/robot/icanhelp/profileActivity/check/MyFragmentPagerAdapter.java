/*
 * Supplies a ViewPager with fragments from a caller-supplied list, one per position; the page
 * count is the list's size. The field keeps the caller's list reference, so every page must
 * already be in that list when the pager asks for it.
 */
package com.a007.robot.icanhelp.profileActivity.check;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * 审核页面的两个Fragment（动态、求助）
 */
public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
    private ArrayList<Fragment> fragmentList;

    public MyFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragmentList) {
        super(fm);
        this.fragmentList = fragmentList;
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }
}
