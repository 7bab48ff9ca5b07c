/*
 * A vertical layout that places a text header above a ListView, hides it with a negative top
 * margin equal to its height, and reveals it as the user pulls the list down from its top. Touches
 * on the list pass through onTouch, where the header follows half the pull distance. Releasing
 * once the header is fully shown starts RefreshingTask, which calls the listener on a background
 * thread. The listener must then call finishRefreshing, which stores the update time under a
 * per-id key and hides the header. The status moves from finished to pull or release, then to
 * refreshing, then back to finished.
 */
package com.a007.robot.icanhelp.view;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.a007.robot.icanhelp.Photo.util.NormalUtil;
import com.a007.robot.icanhelp.Util.DateUtil;

/**
 * 下拉刷新布局：里面放一个 ListView，列表在顶部时下拉，松手后在后台线程调用 onRefresh
 */
public class RefreshableView extends LinearLayout implements View.OnTouchListener {

    public static final int STATUS_PULL_TO_REFRESH = 0;
    public static final int STATUS_RELEASE_TO_REFRESH = 1;
    public static final int STATUS_REFRESHING = 2;
    public static final int STATUS_REFRESH_FINISHED = 3;

    private TextView header;
    private ListView listView;
    private LayoutParams headerLayoutParams;
    /**
     * The negative header height in pixels; used as topMargin, it pushes the header exactly out of
     * sight.
     */
    private int hideHeaderHeight;
    private int touchSlop;
    private int currentStatus = STATUS_REFRESH_FINISHED;
    /**
     * A value of -1 means no start point has been recorded for the current gesture.
     */
    private float yDown = -1;
    private boolean ableToPull;
    private PullToRefreshListener mListener;
    /**
     * Suffix for the preferences key, so each list keeps its own last update time; it is -1 until
     * setOnRefreshListener is called.
     */
    private int mId = -1;

    public RefreshableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        int headerHeight = NormalUtil.dip2px(context, 60);
        hideHeaderHeight = -headerHeight;
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setText("下拉可以刷新");
        headerLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight);
        headerLayoutParams.topMargin = hideHeaderHeight;
        addView(header, 0, headerLayoutParams);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The header was added in the constructor, before the XML children, so the XML's first
        // child sits at index 1 and must be a ListView.
        listView = (ListView) getChildAt(1);
        listView.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        setIsAbleToPull();
        if (!ableToPull) {
            yDown = -1;
            return false;
        }
        // 按下可能落在列表项上，列表只从后面的移动开始收到事件：以能下拉后收到的第一个点为起点
        if (yDown < 0) {
            yDown = event.getRawY();
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                yDown = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                int distance = (int) (event.getRawY() - yDown);
                // 向上滑或距离太小，交给列表处理
                if (distance <= 0 && headerLayoutParams.topMargin <= hideHeaderHeight) {
                    return false;
                }
                if (distance < touchSlop) {
                    return false;
                }
                if (currentStatus != STATUS_REFRESHING) {
                    // The header moves by half the finger distance. Example with a 180 px header:
                    // pulling 200 px gives topMargin 100 - 180 = -80, which is the pull state;
                    // pulling 400 px gives 20, which is above 0, so the status becomes release.
                    headerLayoutParams.topMargin = (distance / 2) + hideHeaderHeight;
                    header.setLayoutParams(headerLayoutParams);
                    currentStatus = headerLayoutParams.topMargin > 0 ? STATUS_RELEASE_TO_REFRESH : STATUS_PULL_TO_REFRESH;
                    updateHeaderView();
                }
                break;
            case MotionEvent.ACTION_UP:
            // UP, CANCEL and any other action end the gesture; a refresh starts only if the header
            // had been pulled past fully visible.
            default:
                yDown = -1;
                if (currentStatus == STATUS_RELEASE_TO_REFRESH) {
                    currentStatus = STATUS_REFRESHING;
                    headerLayoutParams.topMargin = 0;
                    header.setLayoutParams(headerLayoutParams);
                    updateHeaderView();
                    new RefreshingTask().execute();
                } else if (currentStatus == STATUS_PULL_TO_REFRESH) {
                    currentStatus = STATUS_REFRESH_FINISHED;
                    hideHeader();
                }
                break;
        }
        // While the user is pulling, the event is consumed so the list neither scrolls nor shows a
        // pressed row.
        if (currentStatus == STATUS_PULL_TO_REFRESH || currentStatus == STATUS_RELEASE_TO_REFRESH) {
            // 下拉时列表不滚动、不响应点击
            listView.setPressed(false);
            return true;
        }
        return false;
    }

    /**
     * The id selects the key used for the last update time; call this before the first pull so the
     * header text reads the right key.
     */
    public void setOnRefreshListener(PullToRefreshListener listener, int id) {
        mListener = listener;
        mId = id;
    }

    /**
     * 刷新结束，收起头部；可在任意线程调用
     */
    public void finishRefreshing() {
        // The status is set directly so this can run from any thread, while the header change is
        // posted to the UI thread, because views may only be changed there.
        currentStatus = STATUS_REFRESH_FINISHED;
        getContext().getSharedPreferences("refreshable_view", Context.MODE_PRIVATE).edit()
                .putString("updated_at" + mId, DateUtil.getDate()).apply();
        post(new Runnable() {
            @Override
            public void run() {
                hideHeader();
            }
        });
    }

    private void hideHeader() {
        headerLayoutParams.topMargin = hideHeaderHeight;
        header.setLayoutParams(headerLayoutParams);
        updateHeaderView();
    }

    /**
     * 列表为空或第一项完全显示时才能下拉
     */
    private void setIsAbleToPull() {
        // A ListView's children are only its visible rows, so child 0 is the first visible row,
        // not necessarily item 0.
        View firstChild = listView.getChildAt(0);
        if (firstChild != null) {
            int firstVisiblePos = listView.getFirstVisiblePosition();
            if (firstVisiblePos == 0 && firstChild.getTop() == 0) {
                ableToPull = true;
            } else {
                // Once the list has scrolled away from its top, the header is forced back to
                // hidden so that no partly pulled header stays on screen.
                if (headerLayoutParams.topMargin != hideHeaderHeight) {
                    headerLayoutParams.topMargin = hideHeaderHeight;
                    header.setLayoutParams(headerLayoutParams);
                }
                ableToPull = false;
            }
        } else {
            // An empty list has no children and can always be pulled.
            ableToPull = true;
        }
    }

    private void updateHeaderView() {
        // The stored time is read on every update, so the text reflects the latest write by
        // finishRefreshing.
        String updatedAt = getContext().getSharedPreferences("refreshable_view", Context.MODE_PRIVATE)
                .getString("updated_at" + mId, null);
        String last = updatedAt == null ? "暂未更新过" : "上次更新于 " + updatedAt;
        if (currentStatus == STATUS_RELEASE_TO_REFRESH) {
            header.setText("释放立即刷新\n" + last);
        } else if (currentStatus == STATUS_REFRESHING) {
            header.setText("正在刷新…");
        } else {
            header.setText("下拉可以刷新\n" + last);
        }
    }

    /**
     * 在后台线程调用监听器的 onRefresh
     */
    class RefreshingTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            if (mListener != null) {
                // onRefresh runs off the UI thread. Until something calls finishRefreshing, the
                // status stays at refreshing and the header stays shown.
                mListener.onRefresh();
            }
            return null;
        }
    }

    public interface PullToRefreshListener {
        /**
         * 刷新时在后台线程调用
         */
        void onRefresh();
    }
}
