/*
 * Wraps a PopupWindow created in the anchor's context. setContentView must be called before
 * preShow, which otherwise throws; preShow then sets wrap-content size, a transparent background
 * and focus. dismiss closes the window.
 */
package de.greenrobot.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

/** A popup window beside an anchor view; a touch outside it dismisses it. */
public class CustomPopupWindow {
	protected final PopupWindow window;
	/**
	 * The window manager of the anchor's context, kept for subclasses.
	 */
	protected final WindowManager windowManager;
	private View root;

	public CustomPopupWindow(View anchor) {
		window = new PopupWindow(anchor.getContext());
		windowManager = (WindowManager) anchor.getContext().getSystemService(Context.WINDOW_SERVICE);
	}

	/** Call before showing; the content view must be set. */
	protected void preShow() {
		if (root == null) {
			throw new IllegalStateException("setContentView was not called");
		}
		// Transparent, so only the content view's own drawing is visible.
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setTouchable(true);
		// Focus together with outside touchability lets a touch outside the popup close it.
		window.setFocusable(true);
		window.setOutsideTouchable(true);
	}

	protected void setContentView(View root) {
		this.root = root;
		window.setContentView(root);
	}

	public void dismiss() {
		window.dismiss();
	}
}
