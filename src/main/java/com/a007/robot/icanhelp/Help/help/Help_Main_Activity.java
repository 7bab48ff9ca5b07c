/*
 * Shows help messages loaded from a server in four swipeable pages, each with its own list,
 * pull-to-refresh, floating menu and dimming overlay, and a sliding cursor under four tab labels.
 * Loading runs on a worker thread that fetches JSON, sorts entries into four new lists and hands
 * them to a main-thread Handler. The Handler copies them into the shown lists, rebuilds adapters
 * and the pager, and stops the spinner. Pulling to refresh on any page waits two seconds, then
 * reloads all four lists. Opening a page's floating menu locks the pager on that page until the
 * menu collapses.
 */
package com.a007.robot.icanhelp.Help.help;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.a007.robot.icanhelp.Adapters.Help_Message;
import com.a007.robot.icanhelp.Adapters.Help_Message_Adapter;
import com.a007.robot.icanhelp.Adapters.Help_NoScrollViewPager;
import com.a007.robot.icanhelp.Adapters.Help_initmessage;
import com.a007.robot.icanhelp.Adapters.Help_message_detail;
import com.a007.robot.icanhelp.Help.Help_publish;
import com.a007.robot.icanhelp.MainActivity;
import com.a007.robot.icanhelp.R;
import com.ddz.floatingactionbutton.FloatingActionButton;
import com.ddz.floatingactionbutton.FloatingActionMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import com.a007.robot.icanhelp.SpeechApp;

/**
 * Every view, list and listener field is set in onCreate or its helpers. The four shown lists are
 * only ever changed on the main thread, inside the handler.
 */
public class Help_Main_Activity extends FragmentActivity {
    /**
     * Message code for the delayed refresh. It must differ from SHOW_RESPONSE, since both codes go
     * through the same handler switch.
     */
    private static final int REFRESH_COMPLETE = 0X110;
    /**
     * Backing list of page 0. The list object is never replaced, only cleared and refilled, so the
     * adapter and the item-click handler index the same rows.
     */
    private List<Help_Message> list1 = new ArrayList<>();
    private List<Help_Message> list2 = new ArrayList<>();
    private List<Help_Message> list3 = new ArrayList<>();
    private List<Help_Message> list4 = new ArrayList<>();

    private ListView listView1;
    private ListView listView2;
    private ListView listView3;
    private ListView listView4;
    private Help_NoScrollViewPager viewPager;
    private ImageView imageView;
    private TextView textView1;
    private TextView textView2;
    private TextView textView3;
    private TextView textView4;
    private TextView overlay1;
    private TextView overlay2;
    private TextView overlay3;
    private TextView overlay4;
    private FloatingActionMenu fl_menu1;
    private FloatingActionMenu fl_menu2;
    private FloatingActionMenu fl_menu3;
    private FloatingActionMenu fl_menu4;
    private FloatingActionButton help_floatbutton11;
    private FloatingActionButton help_floatbutton21;
    private FloatingActionButton help_floatbutton31;
    private FloatingActionButton help_floatbutton41;
    private FloatingActionButton help_floatbutton12;
    private FloatingActionButton help_floatbutton22;
    private FloatingActionButton help_floatbutton32;
    private FloatingActionButton help_floatbutton42;
    private SwipeRefreshLayout mSwipeLayout1;
    private SwipeRefreshLayout mSwipeLayout2;
    private SwipeRefreshLayout mSwipeLayout3;
    private SwipeRefreshLayout mSwipeLayout4;
    /**
     * One listener instance is shared by all four refresh layouts, so a pull on any page reloads
     * every list.
     */
    private android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener onRefreshListener;
    private final static int SHOW_RESPONSE = 0;
    /**
     * Gap in pixels between cursor positions, set by InitImageView and read when a
     * MyOnPageChangeListener is built.
     */
    private int offset = 0;
    /**
     * Index of the page last selected, 0 to 3. onPageSelected updates it; the handler and the menu
     * callbacks use it to return the pager to that page.
     */
    private int currIndex = 0;
    /**
     * Width in pixels of the cursor bitmap, set in InitImageView.
     */
    private int bmpW;
    protected String myurl;
    private List<View> views;
    private View view1;
    private View view2;
    private View view3;
    private View view4;
    /**
     * Last server response. It is written and read only on the worker thread started by
     * initMessage.
     */
    private JSONObject jObj = null;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.help_activity_main);
        // InitImageView must run before the MyOnPageChangeListener is created below, because that
        // listener computes its step from offset and bmpW when it is built.
        InitImageView();
        InitTextView();
        viewPager = (Help_NoScrollViewPager) findViewById(R.id.vPager);
        // views stays empty and the pager gets no adapter until the first SHOW_RESPONSE, so no
        // page is shown until the first load finishes or fails.
        views = new ArrayList<View>();
        LayoutInflater inflater = getLayoutInflater();
        // All four pages inflate the same layout. Each findViewById below, called on one page's
        // root, finds that page's own copy of list_view2, refresh, fab4, cloud and
        // help_floatbutton1.
        view1 = inflater.inflate(R.layout.fragment_help2, null);
        view2 = inflater.inflate(R.layout.fragment_help2, null);
        view3 = inflater.inflate(R.layout.fragment_help2, null);
        view4 = inflater.inflate(R.layout.fragment_help2, null);
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());

        listView1=(ListView)view1.findViewById(R.id.list_view2);
        listView2=(ListView)view2.findViewById(R.id.list_view2);
        listView3=(ListView)view3.findViewById(R.id.list_view2);
        listView4=(ListView)view4.findViewById(R.id.list_view2);

        // position indexes list1 directly. This holds because the adapter for listView1 always
        // wraps list1 itself. The row's five fields travel to the detail screen as extras under
        // the detail* keys.
        listView1.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Help_Message message = list1.get(position);
                Intent intent=new Intent(Help_Main_Activity.this,Help_message_detail.class);
                intent.putExtra("detailhead",message.gethead_image());
                intent.putExtra("detailname",message.getname());
                intent.putExtra("detailtime",message.gettime());
                intent.putExtra("detailtitle",message.gettitle());
                intent.putExtra("detailcontext",message.getdetail());
                startActivity(intent);
            }
        });
        listView2.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Help_Message message = list2.get(position);
                Intent intent=new Intent(Help_Main_Activity.this,Help_message_detail.class);
                intent.putExtra("detailhead",message.gethead_image());
                intent.putExtra("detailname",message.getname());
                intent.putExtra("detailtime",message.gettime());
                intent.putExtra("detailtitle",message.gettitle());
                intent.putExtra("detailcontext",message.getdetail());
                startActivity(intent);
            }
        });
        listView3.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Help_Message message = list3.get(position);
                Intent intent=new Intent(Help_Main_Activity.this,Help_message_detail.class);
                intent.putExtra("detailhead",message.gethead_image());
                intent.putExtra("detailname",message.getname());
                intent.putExtra("detailtime",message.gettime());
                intent.putExtra("detailtitle",message.gettitle());
                intent.putExtra("detailcontext",message.getdetail());
                startActivity(intent);
            }
        });
        listView4.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Help_Message message = list4.get(position);
                Intent intent=new Intent(Help_Main_Activity.this,Help_message_detail.class);
                intent.putExtra("detailhead",message.gethead_image());
                intent.putExtra("detailname",message.getname());
                intent.putExtra("detailtime",message.gettime());
                intent.putExtra("detailtitle",message.gettitle());
                intent.putExtra("detailcontext",message.getdetail());
                startActivity(intent);
            }
        });
        mSwipeLayout1 = (SwipeRefreshLayout) view1.findViewById(R.id.refresh);
        // Each pull waits two seconds before REFRESH_COMPLETE starts the reload. The load itself
        // runs later, in the handler.
        onRefreshListener = new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                handler.sendEmptyMessageDelayed(REFRESH_COMPLETE, 2000);
            }
        };
        mSwipeLayout1.setOnRefreshListener(onRefreshListener);
        // Posted so it runs once the layout is attached. It shows the spinner on page 0 during the
        // first load, and the spinner is cleared when SHOW_RESPONSE arrives.
        mSwipeLayout1.post(new Runnable()
        {
            @Override
            public void run() {
                mSwipeLayout1.setRefreshing(true);
            }
        });
        mSwipeLayout2 = (SwipeRefreshLayout) view2.findViewById(R.id.refresh);
        mSwipeLayout2.setOnRefreshListener(onRefreshListener);
        mSwipeLayout3 = (SwipeRefreshLayout) view3.findViewById(R.id.refresh);
        mSwipeLayout3.setOnRefreshListener(onRefreshListener);
        mSwipeLayout4 = (SwipeRefreshLayout) view4.findViewById(R.id.refresh);
        mSwipeLayout4.setOnRefreshListener(onRefreshListener);

        // Each page's menu callbacks follow one pattern. Expanding fades in the overlay, stops
        // paging, points the other tab labels at this page, drops the page listener and disables
        // pull-to-refresh. Collapsing undoes each step.
        fl_menu1=(FloatingActionMenu)view1.findViewById(R.id.fab4);
        fl_menu1.setOnFloatingActionsMenuUpdateListener(new FloatingActionMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                overlay1.setVisibility(View.VISIBLE);
                // Fades from transparent to 0.8 alpha over 500 ms. setFillAfter keeps the overlay
                // dimmed after the animation ends.
                AlphaAnimation alphaAnimation = new AlphaAnimation(0, 0.8f);
                alphaAnimation.setDuration(500);
                alphaAnimation.setFillAfter(true);
                overlay1.startAnimation(alphaAnimation);
                // Paired with setCanScroll(true) on collapse.
                viewPager.setCanScroll(false);
                // While this menu is open, tapping another tab label sends the pager to page 0,
                // which is this page. textView1 already targets page 0, so it is not rebound.
                textView2.setOnClickListener(new MyOnClickListener(0));
                textView3.setOnClickListener(new MyOnClickListener(0));
                textView4.setOnClickListener(new MyOnClickListener(0));
                // With no listener, no page change moves the cursor or updates currIndex while the
                // menu is open. Collapse attaches a fresh listener.
                viewPager.setOnPageChangeListener(null);
                mSwipeLayout1.setEnabled(false);
            }

            @Override
            public void onMenuCollapsed() {
                AlphaAnimation alphaAnimation = new AlphaAnimation(0.8f, 0);
                alphaAnimation.setDuration(500);
                overlay1.startAnimation(alphaAnimation);
                overlay1.setVisibility(View.INVISIBLE);
                viewPager.setCanScroll(true);
                // Restores each label to its own page, matching the bindings made in InitTextView.
                textView2.setOnClickListener(new MyOnClickListener(1));
                textView3.setOnClickListener(new MyOnClickListener(2));
                textView4.setOnClickListener(new MyOnClickListener(3));
                viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
                mSwipeLayout1.setEnabled(true);
            }
        });
        fl_menu2=(FloatingActionMenu)view2.findViewById(R.id.fab4);
        fl_menu2.setOnFloatingActionsMenuUpdateListener(new FloatingActionMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                overlay2.setVisibility(View.VISIBLE);
                AlphaAnimation alphaAnimation = new AlphaAnimation(0, 0.8f);
                alphaAnimation.setDuration(500);
                alphaAnimation.setFillAfter(true);
                overlay2.startAnimation(alphaAnimation);
                viewPager.setCanScroll(false);
                // Snaps the pager back to the last selected page without animation before paging
                // is locked.
                viewPager.setCurrentItem(currIndex, false);
                // Every label except this page's own is pointed at page 1 while the menu is open.
                textView1.setOnClickListener(new MyOnClickListener(1));
                textView3.setOnClickListener(new MyOnClickListener(1));
                textView4.setOnClickListener(new MyOnClickListener(1));
                viewPager.setOnPageChangeListener(null);
                mSwipeLayout2.setEnabled(false);
            }

            @Override
            public void onMenuCollapsed() {
                AlphaAnimation alphaAnimation = new AlphaAnimation(0.8f, 0);
                alphaAnimation.setDuration(500);
                overlay2.startAnimation(alphaAnimation);
                overlay2.setVisibility(View.INVISIBLE);
                viewPager.setCanScroll(true);
                // On collapse the return to currIndex is animated.
                viewPager.setCurrentItem(currIndex, true);
                textView1.setOnClickListener(new MyOnClickListener(0));
                textView3.setOnClickListener(new MyOnClickListener(2));
                textView4.setOnClickListener(new MyOnClickListener(3));
                viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
                mSwipeLayout2.setEnabled(true);
            }
        });
        fl_menu3=(FloatingActionMenu)view3.findViewById(R.id.fab4);
        fl_menu3.setOnFloatingActionsMenuUpdateListener(new FloatingActionMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                overlay3.setVisibility(View.VISIBLE);
                AlphaAnimation alphaAnimation = new AlphaAnimation(0, 0.8f);
                alphaAnimation.setDuration(500);
                alphaAnimation.setFillAfter(true);
                overlay3.startAnimation(alphaAnimation);
                viewPager.setCanScroll(false);
                viewPager.setCurrentItem(currIndex, false);
                // Labels other than this page's own now lead to page 2.
                textView1.setOnClickListener(new MyOnClickListener(2));
                textView2.setOnClickListener(new MyOnClickListener(2));
                textView4.setOnClickListener(new MyOnClickListener(2));
                viewPager.setOnPageChangeListener(null);
                mSwipeLayout3.setEnabled(false);
            }

            @Override
            public void onMenuCollapsed() {
                AlphaAnimation alphaAnimation = new AlphaAnimation(0.8f, 0);
                alphaAnimation.setDuration(500);
                overlay3.startAnimation(alphaAnimation);
                overlay3.setVisibility(View.INVISIBLE);
                viewPager.setCanScroll(true);
                viewPager.setCurrentItem(currIndex, true);
                textView1.setOnClickListener(new MyOnClickListener(0));
                textView2.setOnClickListener(new MyOnClickListener(1));
                textView4.setOnClickListener(new MyOnClickListener(3));
                viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
                mSwipeLayout3.setEnabled(true);
            }
        });
        fl_menu4=(FloatingActionMenu)view4.findViewById(R.id.fab4);
        fl_menu4.setOnFloatingActionsMenuUpdateListener(new FloatingActionMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                overlay4.setVisibility(View.VISIBLE);
                AlphaAnimation alphaAnimation = new AlphaAnimation(0, 0.8f);
                alphaAnimation.setDuration(500);
                alphaAnimation.setFillAfter(true);
                overlay4.startAnimation(alphaAnimation);
                viewPager.setCanScroll(false);
                viewPager.setCurrentItem(currIndex, false);
                // Labels other than this page's own now lead to page 3.
                textView1.setOnClickListener(new MyOnClickListener(3));
                textView2.setOnClickListener(new MyOnClickListener(3));
                textView3.setOnClickListener(new MyOnClickListener(3));
                viewPager.setOnPageChangeListener(null);
                mSwipeLayout4.setEnabled(false);
            }

            @Override
            public void onMenuCollapsed() {
                AlphaAnimation alphaAnimation = new AlphaAnimation(0.8f, 0);
                alphaAnimation.setDuration(500);
                overlay4.startAnimation(alphaAnimation);
                overlay4.setVisibility(View.INVISIBLE);
                viewPager.setCanScroll(true);
                viewPager.setCurrentItem(currIndex, true);
                textView1.setOnClickListener(new MyOnClickListener(0));
                textView2.setOnClickListener(new MyOnClickListener(1));
                textView3.setOnClickListener(new MyOnClickListener(2));
                viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
                mSwipeLayout4.setEnabled(true);
            }
        });

        // The first button in every page's menu opens the publish screen, then collapses the menu.
        // Collapsing runs onMenuCollapsed, which restores the labels, paging and refresh.
        help_floatbutton11=(FloatingActionButton)view1.findViewById(R.id.help_floatbutton1);
        help_floatbutton11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(Help_Main_Activity.this, Help_publish.class);
                startActivity(intent);
                fl_menu1.collapse();
            }
        });
        help_floatbutton21=(FloatingActionButton)view2.findViewById(R.id.help_floatbutton1);
        help_floatbutton21.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(Help_Main_Activity.this, Help_publish.class);
                startActivity(intent);
                fl_menu2.collapse();
            }
        });
        help_floatbutton31=(FloatingActionButton)view3.findViewById(R.id.help_floatbutton1);
        help_floatbutton31.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(Help_Main_Activity.this, Help_publish.class);
                startActivity(intent);
                fl_menu3.collapse();
            }
        });
        help_floatbutton41=(FloatingActionButton)view4.findViewById(R.id.help_floatbutton1);
        help_floatbutton41.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(Help_Main_Activity.this, Help_publish.class);
                startActivity(intent);
                fl_menu4.collapse();
            }
        });
        // Tapping a page's dimming overlay collapses that page's menu.
        overlay1=(TextView)view1.findViewById(R.id.cloud);
        overlay1.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                fl_menu1.collapse();
            }
        });
        overlay1.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                fl_menu1.collapse();
            }
        });
        overlay2=(TextView)view2.findViewById(R.id.cloud);
        overlay2.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                fl_menu2.collapse();
            }
        });
        overlay3=(TextView)view3.findViewById(R.id.cloud);
        overlay3.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                fl_menu3.collapse();
            }
        });
        overlay4=(TextView)view4.findViewById(R.id.cloud);
        overlay4.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                fl_menu4.collapse();
            }
        });
        // Scroll listeners keep each page's pull-to-refresh off unless its list is at the very
        // top.
        initScrollListeners();
        // myurl must be set before initMessage, because the worker thread reads it.
        myurl=SpeechApp.SERVER + "/android_connect/get_help_message.php";
        initMessage();

    }


    /**
     * Built during the activity's field setup on the main thread, so it handles messages there.
     * Worker threads send it results, and onRefresh sends it delayed messages.
     */
    private Handler handler = new Handler()
    {
        public void handleMessage(android.os.Message msg)
        {
            switch (msg.what)
            {
                case SHOW_RESPONSE:
                {
                    // The worker's freshly parsed lists are moved into the shown lists here, on the
                    // main thread. A failed load (no lists) keeps the shown ones and says so.
                    List<List<Help_Message>> loaded = (List<List<Help_Message>>) msg.obj;
                    if (loaded == null) {
                        Toast.makeText(Help_Main_Activity.this, "请检查网络", Toast.LENGTH_SHORT).show();
                    } else {
                        list1.clear();
                        list1.addAll(loaded.get(0));
                        list2.clear();
                        list2.addAll(loaded.get(1));
                        list3.clear();
                        list3.addAll(loaded.get(2));
                        list4.clear();
                        list4.addAll(loaded.get(3));
                    }
                    // Each result gets a new adapter wrapping the same list objects, set on the
                    // matching list view.
                    Help_Message_Adapter adapter_down1 = new Help_Message_Adapter(Help_Main_Activity.this,R.layout.help_message_item, list1);
                    adapter_down1.notifyDataSetChanged();
                    listView1.setAdapter(adapter_down1);
                    Help_Message_Adapter adapter_down2 = new Help_Message_Adapter(Help_Main_Activity.this,R.layout.help_message_item, list2);
                    adapter_down2.notifyDataSetChanged();
                    listView2.setAdapter(adapter_down2);
                    Help_Message_Adapter adapter_down3 = new Help_Message_Adapter(Help_Main_Activity.this,R.layout.help_message_item, list3);
                    adapter_down3.notifyDataSetChanged();
                    listView3.setAdapter(adapter_down3);
                    Help_Message_Adapter adapter_down4 = new Help_Message_Adapter(Help_Main_Activity.this,R.layout.help_message_item, list4);
                    adapter_down4.notifyDataSetChanged();
                    listView4.setAdapter(adapter_down4);
                    // Cleared first so views always holds exactly the four pages and getCount
                    // stays 4 after repeated loads.
                    views.clear();
                    views.add(view1);
                    views.add(view2);
                    views.add(view3);
                    views.add(view4);
                    // Detaches the four pages from any earlier adapter. The new adapter's
                    // instantiateItem adds the same view objects again, and Android rejects adding
                    // a view that still has a parent.
                    viewPager.removeAllViews();
                    viewPager.setAdapter(new MyViewPagerAdapter(views));
                    // Keeps the user on the same page across reloads. On the first load currIndex
                    // is 0.
                    viewPager.setCurrentItem(currIndex);
                    viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
                    // Ends the spinner started on page 0 in onCreate. The other three spinners are
                    // stopped in REFRESH_COMPLETE.
                    mSwipeLayout1.post(new Runnable() {
                        @Override
                        public void run() {
                            mSwipeLayout1.setRefreshing(false);
                        }
                    });
                    break;
                }
                case REFRESH_COMPLETE:
                {
                    // initMessage only starts a thread, so the spinners stop right away and the
                    // new data lands later through SHOW_RESPONSE. If several refreshes overlap,
                    // each sends its own result, and the last one handled replaces the lists.
                    initMessage();
                    mSwipeLayout1.setRefreshing(false);
                    mSwipeLayout2.setRefreshing(false);
                    mSwipeLayout3.setRefreshing(false);
                    mSwipeLayout4.setRefreshing(false);
                    break;
                }
                default:
                    break;
            }
        };
    };
    //text点击监听器，点击后切换到对应页面
    private class MyOnClickListener implements View.OnClickListener
    {
        /**
         * Page index 0 to 3 that this label switches to.
         */
        private int index = 0;
        public MyOnClickListener(int position) {
            index = position;
        }
        @Override
        public void onClick(View v) {
            viewPager.setCurrentItem(index);
        }
    }
    public class MyViewPagerAdapter extends PagerAdapter {
        /**
         * Holds the caller's list itself, not a copy. The handler clears and refills views, and
         * those changes reach this adapter.
         */
        private List<View> mListViews;

        public MyViewPagerAdapter(List<View> mListViews) {
            this.mListViews = mListViews;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view object that instantiateItem added for this position.
            container.removeView(mListViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Returns the page view itself as the item key, which is why isViewFromObject compares
            // by identity.
            container.addView(mListViews.get(position), 0);
            return mListViews.get(position);
        }

        @Override
        public int getCount() {
            // Four after the handler fills views.
            return mListViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }
    //初始化text
    private void InitTextView() {
        // Each label starts bound to its own page. The menu callbacks rebind them while a menu is
        // open, then restore these bindings.
        textView1 = (TextView) findViewById(R.id.text1);
        textView2 = (TextView) findViewById(R.id.text2);
        textView3 = (TextView) findViewById(R.id.text3);
        textView4 = (TextView) findViewById(R.id.text4);
        textView1.setOnClickListener(new MyOnClickListener(0));
        textView2.setOnClickListener(new MyOnClickListener(1));
        textView3.setOnClickListener(new MyOnClickListener(2));
        textView4.setOnClickListener(new MyOnClickListener(3));

    }
    /*初始化ImageView */
    private void InitImageView() {
        imageView = (ImageView) findViewById(R.id.cursor);
        // Width of the cursor drawable in pixels. It is the cursor's width in the offset and
        // pageStep sums.
        bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.help_viewpager_move).getWidth();
        //测量屏幕，每页的游标占屏幕4分之一的宽度
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Example: screenW 1080 and bmpW 60 give offset (270 - 60) / 3 = 70, so the cursor starts
        // at 140 px and pageStep is 70 * 3 + 60 = 270. With screenW 1000, offset is 190 / 3 = 63
        // and pageStep is 249.
        int screenW = dm.widthPixels;
        //算一算Line_move该移动的距离。
        offset = (screenW / 4 - bmpW)/3;
        //把算好的offset放入matrix中
        Matrix matrix = new Matrix();
        // Starts the cursor at two gaps from the left edge.
        matrix.postTranslate(offset * 2, 0);
        //将这个矩阵赋给imageView
        imageView.setImageMatrix(matrix);
    }
    /*
     * ViewPager滑动监听器
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener
    {
        /**
         * The distance the cursor moves per page: three gaps and the cursor width, a quarter of the
         * screen. Integer division can leave it a few pixels short of a quarter.
         */
        int pageStep = offset * 3 + bmpW;

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2)
        {
        }
        @Override
        public void onPageScrollStateChanged(int state)
        {
        }
        //选中某页时，将游标图片平移到对应位置
        @Override
        public void onPageSelected(int index)
        {
            // The animation is built from the old currIndex before it is updated. Example: with
            // pageStep 270, going from page 1 to page 3 slides from 270 to 810 px. setFillAfter
            // leaves the cursor at the end position.
            Animation animation = new TranslateAnimation(pageStep * currIndex, pageStep * index, 0, 0);
            currIndex = index;
            animation.setFillAfter(true);
            animation.setDuration(200);
            imageView.startAnimation(animation);
        }
    }
    /*初始化消息*/
    private void initMessage() {
        // Each call starts its own thread. Fetching, parsing and sending the result all happen on
        // that thread, and the UI is touched only in the handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Help_initmessage help_initmessage=new Help_initmessage();
                jObj=help_initmessage.initmessage(myurl);
                parseJSONWithJSONObject(jObj);
            }
        }).start();

    }
    /**
     * Runs on the worker thread started by initMessage, filling new lists that SHOW_RESPONSE moves
     * into list1 to list4. Entries are read from the last array index
     * down to 0, so the array's last entry becomes row 0 of every list. list2 gets every entry.
     * list3 and list4 split the entries on "tasktype", so each entry lands in exactly one of them.
     * list1 keeps entries whose "who" matches a value chosen by MainActivity.job. A null jsonData
     * or a missing key throws, and the catch then sends SHOW_RESPONSE without lists.
     */
    private  void parseJSONWithJSONObject(JSONObject jsonData) {
        try {
            JSONArray jsonArray =jsonData.getJSONArray("help_message");
            List<Help_Message> newList1 = new ArrayList<>();
            List<Help_Message> newList2 = new ArrayList<>();
            List<Help_Message> newList3 = new ArrayList<>();
            List<Help_Message> newList4 = new ArrayList<>();
            // Only the exact value "学生" selects this branch, where list1 keeps entries whose "who"
            // is "普通用户". If MainActivity.job is null, equals throws, and the catch sends
            // SHOW_RESPONSE without lists.
            if(MainActivity.job.equals("学生")){
                // Example: length 3 visits i = 2, 1, 0. With length 0 the body never runs, so four
                // empty lists are sent and every page is emptied.
                for (int i=jsonArray.length()-1;i>=0;i--){
                    JSONObject jsonObject=jsonArray.getJSONObject(i);
                    Help_Message help_message=new Help_Message(jsonObject.getString("head_image"),jsonObject.getString("user_name"),jsonObject.getString("time"),jsonObject.getString("title"),jsonObject.getString("context"));
                    if(jsonObject.getString("who").equals("普通用户")){
                        newList1.add(help_message);
                    }
                    newList2.add(help_message);
                    // Only an exact match of "委托任务" goes to list3. Any other value, including an
                    // empty string, goes to list4.
                    if(jsonObject.getString("tasktype").equals("委托任务")) {
                        newList3.add(help_message);
                    }else{
                        newList4.add(help_message);
                    }
                }
            }else{
                // Any other job value takes this branch, where list1 keeps entries whose "who" is
                // "大V用户". The rest of the sorting is the same.
                for (int i=jsonArray.length()-1;i>=0;i--){
                    JSONObject jsonObject=jsonArray.getJSONObject(i);
                    Help_Message help_message=new Help_Message(jsonObject.getString("head_image"),jsonObject.getString("user_name"),jsonObject.getString("time"),jsonObject.getString("title"),jsonObject.getString("context"));
                    if(jsonObject.getString("who").equals("大V用户")){
                        newList1.add(help_message);
                    }
                    newList2.add(help_message);
                    if(jsonObject.getString("tasktype").equals("委托任务")) {
                        newList3.add(help_message);
                    }else{
                        newList4.add(help_message);
                    }
                }
            }
            // The lists are filled off the main thread, but the shown lists, adapters and pager may
            // only be touched on the main thread. The message hands the new lists to the handler.
            Message message = new Message();
            message.what = SHOW_RESPONSE;
            // The order here must match the handler's loaded.get(0) through get(3), which map to
            // list1 through list4.
            message.obj = Arrays.asList(newList1, newList2, newList3, newList4);
            handler.sendMessage(message);
        }catch (Exception e){
            e.printStackTrace();
            // Without obj the handler shows the network toast, keeps the old rows, and still
            // rebuilds the pager and stops the page-0 spinner.
            handler.sendEmptyMessage(SHOW_RESPONSE);
        }

    }
    private void initScrollListeners(){
        listView1.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i)
            {

            }
            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                // Starts disabled, so an empty list, which has no children, can never be pulled to
                // refresh.
                boolean enable = false;
                // Refresh is enabled only when row 0 is the first visible row and its top is flush
                // with the list's top. If the list is scrolled by even one pixel, refresh stays
                // off.
                if(listView1 != null && listView1.getChildCount() > 0){
                    // check if the first item of the list is visible
                    boolean firstItemVisible = listView1.getFirstVisiblePosition() == 0;
                    // check if the top of the first item is visible
                    boolean topOfFirstItemVisible = listView1.getChildAt(0).getTop() == 0;
                    // enabling or disabling the refresh layout
                    enable = firstItemVisible && topOfFirstItemVisible;
                }
                // Runs on every scroll callback, so the refresh state follows the list's position.
                mSwipeLayout1.setEnabled(enable);
            }



        });
        listView2.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i)
            {

            }
            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                boolean enable = false;
                // Same top-of-list check as page 0, applied to page 1.
                if(listView2 != null && listView2.getChildCount() > 0){
                    boolean firstItemVisible = listView2.getFirstVisiblePosition() == 0;
                    boolean topOfFirstItemVisible = listView2.getChildAt(0).getTop() == 0;
                    enable = firstItemVisible && topOfFirstItemVisible;
                }
                mSwipeLayout2.setEnabled(enable);
            }



        });
        listView3.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i)
            {

            }
            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                boolean enable = false;
                // Same top-of-list check, applied to page 2.
                if(listView3 != null && listView3.getChildCount() > 0){
                    boolean firstItemVisible = listView3.getFirstVisiblePosition() == 0;
                    boolean topOfFirstItemVisible = listView3.getChildAt(0).getTop() == 0;
                    enable = firstItemVisible && topOfFirstItemVisible;
                }
                mSwipeLayout3.setEnabled(enable);
            }



        });
        listView4.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i)
            {

            }
            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                boolean enable = false;
                // Same top-of-list check, applied to page 3.
                if(listView4 != null && listView4.getChildCount() > 0){
                    boolean firstItemVisible = listView4.getFirstVisiblePosition() == 0;
                    boolean topOfFirstItemVisible = listView4.getChildAt(0).getTop() == 0;
                    enable = firstItemVisible && topOfFirstItemVisible;
                }
                mSwipeLayout4.setEnabled(enable);
            }



        });
    }
}
