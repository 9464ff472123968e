package de.greenrobot.ui;

import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** One entry of a {@link QuickAction}: title, optional icon and listener, and the sub items its click shows. */
public class QuickActionItem {
	private final String title;
	private final Drawable icon;
	private final View.OnClickListener listener;
	private final List<QuickActionSubItem> subItems = new ArrayList<QuickActionSubItem>();

	public QuickActionItem(String title, Drawable icon, View.OnClickListener listener) {
		this.title = title;
		this.icon = icon;
		this.listener = listener;
	}

	public String getTitle() {
		return title;
	}

	public Drawable getIcon() {
		return icon;
	}

	public View.OnClickListener getListener() {
		return listener;
	}

	/** The live list: add sub items to it. */
	public List<QuickActionSubItem> getSubItemList() {
		return subItems;
	}
}
