/*
 * Shows a two-tab screen whose pages, a community check page and a help check page, live in a
 * ViewPager with a cursor bar under the tab texts. Tab clicks only move the pager; the pager's
 * selection callback then slides the cursor and recolors the texts, using currIndex as the
 * previously shown page to pick the slide direction. The cursor is sized to half the screen width,
 * so its two resting offsets are 0 and that width.
 */
package com.a007.robot.icanhelp.profileActivity.check;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.a007.robot.icanhelp.R;

import java.util.ArrayList;

public class CheckActivity extends FragmentActivity implements View.OnClickListener,ViewPager.OnPageChangeListener  {

    @BindView(R.id.cursor)
    ImageView cursor;
    @BindView(R.id.dongtai) TextView communityText;
    @BindView(R.id.qiuzhu) TextView helpText;
    @BindView(R.id.vPager) ViewPager vpage;
    private int bmpW;
    private Animation animation = null;
    private int currIndex = 0;
    private int positionOne;
    private FragmentManager fragmentManager;
    private ArrayList<Fragment> fragmentArrayList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, otherwise the framework rejects
        // the request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.check_layout);
        // Binding has to follow setContentView and come before initData, which reads the bound
        // views.
        ButterKnife.bind(this);

        initData();
        vpage.setOnPageChangeListener(this);
        communityText.setOnClickListener(this);
        helpText.setOnClickListener(this);

    }
    private void initData(){
        // the tab cursor spans half the screen width
        bmpW = getResources().getDisplayMetrics().widthPixels/2;
        // Offset of the second tab; e.g. a 1080-pixel-wide screen gives a 540-pixel cursor that
        // slides between x 0 and x 540.
        positionOne= bmpW;
        ViewGroup.LayoutParams params = cursor.getLayoutParams();
        params.width = bmpW;
        cursor.setLayoutParams(params);
        initFragment();
        resetTextViewTextColor();
        // Page 0 is shown first, so the community text starts highlighted to match currIndex 0.
        communityText.setTextColor(getResources().getColor(R.color.main_top_tab_color_2));
    }
    private void initFragment(){
        fragmentManager = getSupportFragmentManager();
        fragmentArrayList = new ArrayList<>();
        CommunityCheckFragment communityCheckFragment = new CommunityCheckFragment();
        HelpCheckFragment helpCheckFragment = new HelpCheckFragment();
        fragmentArrayList.add(communityCheckFragment);
        fragmentArrayList.add(helpCheckFragment);
        MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(fragmentManager,fragmentArrayList);
        vpage.setAdapter(adapter);
        vpage.setCurrentItem(0);
    }
    private void resetTextViewTextColor(){
        communityText.setTextColor(getResources().getColor(R.color.main_top_tab_color));
        helpText.setTextColor(getResources().getColor(R.color.main_top_tab_color));
    }
    @Override
    public void onClick(View v) {
        // Changing the page here triggers onPageSelected, which does the cursor and color work for
        // both clicks and swipes.
        switch(v.getId()){
            case R.id.dongtai:
                vpage.setCurrentItem(0);
                break;
            case R.id.qiuzhu:
                vpage.setCurrentItem(1);
                break;
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        switch (i){
            case 0:
                // Only a move from the other page builds a new animation and recolors the texts.
                if (currIndex==1){
                    animation = new TranslateAnimation(positionOne,0,0,0);
                    resetTextViewTextColor();
                    communityText.setTextColor(getResources().getColor(R.color.main_top_tab_color_2));
                }
                break;
            case 1:
                if (currIndex==0){
                    animation = new TranslateAnimation(0,positionOne,0,0);
                    resetTextViewTextColor();
                    helpText.setTextColor(getResources().getColor(R.color.main_top_tab_color_2));
                }
                break;
        }
        // Recorded before animating so the next selection knows which side the cursor starts from.
        currIndex = i;
        // Fill-after keeps the cursor at the animation's end offset, since a TranslateAnimation
        // does not change the view's layout position.
        animation.setFillAfter(true);
        animation.setDuration(300);
        cursor.startAnimation(animation);
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }
}
