/*
 * A ListView that detects a downward pull at the top and calls the listener once. ACTION_DOWN
 * records the start Y only when the first row is visible. ACTION_UP fires onRefresh if the finger
 * moved down far enough, no refresh is pending and a listener is set. onRefreshComplete clears the
 * pending flag. Every event still goes to ListView, so scrolling is unaffected.
 */
package com.fw.gps.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/** A list that asks its listener for older rows when it is pulled down at its top. */
public class MListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private OnRefreshListener refreshListener;
    /**
     * -1 means no pull is being tracked for this gesture.
     */
    private float pullStart = -1;
    /**
     * Set when onRefresh fires; stays true until onRefreshComplete, blocking further refreshes.
     */
    private boolean refreshing;

    public MListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void onRefreshComplete() {
        refreshing = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only the first row's visibility is checked, not whether the list is scrolled
                // fully to the top.
                pullStart = getFirstVisiblePosition() == 0 ? event.getY() : -1;
                break;
            case MotionEvent.ACTION_UP:
                // The threshold is 60 density-independent units: at density 2 the finger must
                // travel over 120 px.
                if (pullStart >= 0 && event.getY() - pullStart > getResources().getDisplayMetrics().density * 60
                        && !refreshing && refreshListener != null) {
                    refreshing = true;
                    refreshListener.onRefresh();
                }
                pullStart = -1;
                break;
        }
        return super.onTouchEvent(event);
    }
}
