/*
 * Holds a sub-menu entry's title, an optional click listener and the view last built for it;
 * QuickAction.updateSubMenu reads the title and listener and stores the inflated row through
 * setCachedView.
 */
package de.greenrobot.ui;

import android.view.View;

public class QuickActionSubItem {
    private final String title;
    private View.OnClickListener listener;
    private View cachedView;

    public QuickActionSubItem(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    public View.OnClickListener getOnClickListener() {
        return listener;
    }

    public View getCachedView() {
        return cachedView;
    }

    public void setCachedView(View cachedView) {
        this.cachedView = cachedView;
    }
}
