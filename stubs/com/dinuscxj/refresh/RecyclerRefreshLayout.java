// Stand-in for RecyclerRefreshLayout (com.dinuscxj.refresh): a pull-to-refresh layout around one list. When
// the list is at its top, a downward drag pulls the list and the refresh view down; letting go after at least
// the refresh view's height calls the refresh listener. The refresh view, when it is an IRefreshStatus, is
// told each step. setRefreshing(false) puts all back at rest.
package com.dinuscxj.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class RecyclerRefreshLayout extends ViewGroup {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private final int touchSlop;
    private View refreshView;
    private IRefreshStatus refreshStatus;
    private OnRefreshListener onRefreshListener;
    private boolean refreshing;
    private boolean dragging;
    private boolean releaseToRefresh;
    private float downY;
    private float pullDistance;

    /**
     * Starts with no refresh view, unlike the library, which makes a default one; until
     * setRefreshView is called, a pull of just the touch slop is enough to refresh.
     */
    public RecyclerRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setRefreshView(View view, ViewGroup.LayoutParams layoutParams) {
        if (refreshView != null) {
            removeView(refreshView);
        }
        refreshView = view;
        refreshStatus = view instanceof IRefreshStatus ? (IRefreshStatus) view : null;
        addView(view, layoutParams);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    /**
     * Jumps straight to the new offset through requestLayout; the library animates the list and
     * refresh view to rest or to the refreshing position.
     */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        pullDistance = refreshing ? refreshDistance() : 0;
        if (refreshStatus != null) {
            if (refreshing) {
                refreshStatus.refreshing();
            } else {
                refreshStatus.reset();
            }
        }
        requestLayout();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        View target = target();
        if (!isEnabled() || refreshing || target == null || target.canScrollVertically(-1)) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            return false;
        }
        return event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getY() - downY > touchSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || refreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // The list moves exactly with the finger, with no cap; the library passes the pull
                // through a drag distance converter that damps it.
                pullDistance = Math.max(0, event.getY() - downY);
                boolean ready = pullDistance >= refreshDistance();
                if (refreshStatus != null) {
                    if (!dragging || ready != releaseToRefresh) {
                        if (ready) {
                            refreshStatus.releaseToRefresh();
                        } else {
                            refreshStatus.pullToRefresh();
                        }
                    }
                    refreshStatus.pullProgress(pullDistance, pullDistance / refreshDistance());
                }
                dragging = true;
                releaseToRefresh = ready;
                requestLayout();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean refresh = releaseToRefresh && event.getActionMasked() == MotionEvent.ACTION_UP;
                dragging = false;
                releaseToRefresh = false;
                setRefreshing(refresh);
                if (refresh && onRefreshListener != null) {
                    onRefreshListener.onRefresh();
                }
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        View target = target();
        if (target != null) {
            target.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
        if (refreshView != null) {
            measureChild(refreshView, widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int offset = (int) pullDistance;
        View target = target();
        if (target != null) {
            target.layout(0, offset, r - l, offset + b - t);
        }
        if (refreshView != null) {
            int width = refreshView.getMeasuredWidth();
            int height = refreshView.getMeasuredHeight();
            int left = (r - l - width) / 2;
            int top = Math.min(offset, height) - height;
            refreshView.layout(left, top, left + width, top + height);
        }
    }

    private View target() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != refreshView) {
                return getChildAt(i);
            }
        }
        return null;
    }

    /** How far a pull must go to start a refresh: the refresh view's height. */
    private float refreshDistance() {
        return Math.max(refreshView != null ? refreshView.getMeasuredHeight() : 0, touchSlop);
    }
}
