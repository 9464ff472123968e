package de.greenrobot.ui;

import android.os.Handler;
import android.view.View;

import de.greenrobot.MyLog;

import java.util.ArrayList;
import java.util.List;

/**
 * <p/>
 * Disables all Views in a hierarchy for a given period. Instead of a full-screen "glass pane" that visually blocks
 * the UI, the elements are just put in the disabled state. They will appear grayed out for a short time.
 */
public class UiDisabler {
    /**
     * Holds only views this class disabled, so views that were already disabled stay disabled
     * after re-enabling.
     */
    private final List<View> viewsToReEnable = new ArrayList<View>();
    private final ViewWalker.ViewVisitor visitorDisable = new ViewWalker.ViewVisitor() {

        public void visitView(View view) {
            if (view.isEnabled()) {
                view.setEnabled(false);
                viewsToReEnable.add(view);
            }

        }
    };
    /**
     * Bound to the thread that creates this object; the delayed re-enable runs there.
     */
    private final Handler handler = new Handler();
    private final Runnable reEnabler = new Runnable() {

        public void run() {
            reenableViews();
        }
    };

    public void disableViewHierarchy(View root, int durationInMs) {
        disableViewHierarchy(root);
        handler.postDelayed(reEnabler, durationInMs);
        MyLog.d("Views scheduled be re-enabled in " + durationInMs + " ms");
    }

    public void disableViewHierarchy(View root) {
        // Each batch must be re-enabled before another can start.
        if (!viewsToReEnable.isEmpty()) {
            throw new IllegalStateException(
                    "There are already views to re-enable. Did you call this method twice concurrently?");
        }
        ViewWalker.walkViewTree(root, visitorDisable);
        MyLog.d(viewsToReEnable.size() + " views disabled");
    }

    public void reenableViews() {
        for (View view : viewsToReEnable) {
            view.setEnabled(true);
        }
        MyLog.d(viewsToReEnable.size() + " views re-enabled");
        // Clearing the list allows the next disable call; calling this again with nothing stored
        // does nothing.
        viewsToReEnable.clear();
    }

}
