package de.greenrobot.utils;

import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;

/**
 * Helps to run notifyDataSetChanged of a BaseAdapter deferred until scrolling stops (catching up with events from
 * background threads while scrolling is very slow with many items).
 * 
 */
public class AdapterLateNotifyHelper {

    boolean running = false;
    private BaseAdapter adapter = null;
    private AbsListView listView = null;
    private boolean notifyDataSetChanged = false;
    private boolean isScrolling = false;

    /**
     * Scroll events are ignored unless running. When scrolling settles to idle, at most one notify
     * is delivered, however many were requested meanwhile.
     */
    private final OnScrollListener onScrollListener = new OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (running) {
                isScrolling = (scrollState != SCROLL_STATE_IDLE);
                if (!isScrolling && notifyDataSetChanged) {
                    notifyDataSetChanged = false;
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };

    /**
     * Replaces any scroll listener already set on the list view. Throws if already started; call
     * stop() first.
     */
    public void start(BaseAdapter adapter, AbsListView listView) {
        if (running) {
            throw new IllegalStateException("already running");
        }
        this.adapter = adapter;
        this.listView = listView;
        listView.setOnScrollListener(onScrollListener);
        running = true;
    }

    /**
     * Unbinds from the adapter and list view and resets the state (e.g. call this in onDestroyView()).
     */
    public void stop() {
        if (!running) {
            throw new IllegalStateException("not running");
        }
        running = false;
        // Detaches the listener so the list view no longer holds this helper.
        listView.setOnScrollListener(null);
        adapter = null;
        listView = null;
        notifyDataSetChanged = false;
        isScrolling = false;

    }

    /**
     * Dropped before start() or after stop(). While scrolling only a flag is set, so repeated
     * calls collapse into one later notify.
     */
    public void notifyDataSetChanged() {
        if (running) {
            if (isScrolling) {
                notifyDataSetChanged = true;
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Is this helper bound to an adapter and list view?
     */
    public boolean isRunning() {
        return running;
    }

}
