package de.greenrobot.ui;

import android.view.View;
import android.view.ViewGroup;

/** Visits a view and all its descendants, depth first, parents before children. */
public class ViewWalker {

    public interface ViewVisitor {
        void visitView(View view);
    }

    public static void walkViewTree(View view, ViewVisitor visitor) {
        visitor.visitView(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                walkViewTree(group.getChildAt(i), visitor);
            }
        }
    }
}
