// Stand-in for SmartRefreshLayout 1.0.x: pull-down refresh through SwipeRefreshLayout, plus load-more when the list is pulled up at its end.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class SmartRefreshLayout extends SwipeRefreshLayout {
    private final int touchSlop;
    private OnRefreshListener onRefreshListener;
    private OnLoadmoreListener onLoadmoreListener;
    private boolean loadingMore;
    private boolean refreshingAtDown;
    private float downY;

    public interface OnLoadmoreListener {
        void onLoadmore();
    }

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Called as soon as a pull-down gesture sets the indicator refreshing (not after its animation, which needs drawing). */
    @Override
    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    public void setOnLoadmoreListener(OnLoadmoreListener listener) {
        onLoadmoreListener = listener;
    }

    public void finishRefresh() {
        setRefreshing(false);
    }

    public void finishLoadMore() {
        loadingMore = false;
    }

    /**
     * Sees every touch on the list, whoever consumes it. A released pull-down that left the indicator refreshing calls
     * the refresh listener; an upward drag released with the list at its end loads more.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            refreshingAtDown = isRefreshing();
        }
        boolean handled = super.dispatchTouchEvent(ev);
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (!refreshingAtDown && isRefreshing()) {
                if (onRefreshListener != null) onRefreshListener.onRefresh();
            } else if (action == MotionEvent.ACTION_UP && downY - ev.getY() > touchSlop && !loadingMore
                    && !isRefreshing() && onLoadmoreListener != null && !listCanScrollDown()) {
                loadingMore = true;
                onLoadmoreListener.onLoadmore();
            }
        }
        return handled;
    }

    private boolean listCanScrollDown() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == VISIBLE && child.canScrollVertically(1)) {
                return true;
            }
        }
        return false;
    }
}
