/*
 * Static helpers that give an activity a custom title-bar layout and make a view act as a back
 * button that returns to a given activity.
 */
package de.greenrobot.utils;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.Window;

public class ActionbarManager {
	/**
	 * The order matters: requestWindowFeature must come before setContentView, and the title
	 * layout is set after the content so the requested window feature already exists.
	 */
	public final static void setContentView(Activity activity, int layout,
			int actionbar) {

		// 设置顶层窗口显示
		activity.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		activity.setContentView(layout);
		// 将actionbar指定的布局文件设置成标题
		activity.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				actionbar);
	}

	public static void backToActivity(final Activity activity, int backBtnId,
			final Class<?> targetActivity) {
		// The button must be in the current content view, so call this after setContentView.
		View backView = activity.findViewById(backBtnId);
		backView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, targetActivity);
				// 直接返回到一个存在的activity
				// 检查activity 栈里面是否存在，如果存在，把other recent activity 都结束掉
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				activity.startActivity(intent);
			}
		});
	}
}
