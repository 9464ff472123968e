/*
 * Looks up the version of the own package, or of a named one, once at construction and serves it
 * afterwards. When the lookup fails, the getters return "" or 0.
 */
package de.greenrobot.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

import de.greenrobot.MyLog;

public class VersionHelper {
	private PackageInfo packageInfo;

	public VersionHelper(Context context) {
		this(context, context.getPackageName());
	}

	public VersionHelper(Context context, String packageName) {
		try {
			packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
		} catch (Throwable ex) {
			// Any failure, including an unknown package, only logs and leaves packageInfo null, so
			// no getter throws.
			MyLog.w("Could not get package info", ex);
		}
	}

	public String getVersionName() {
		return (packageInfo != null) ? packageInfo.versionName : "";
	}

	public int getVersionCode() {
		return (packageInfo != null) ? packageInfo.versionCode : 0;
	}

	public String getVersionNameAndCode() {
		// For example, "1.2 (12)".
		return (packageInfo != null) ? packageInfo.versionName + " (" + packageInfo.versionCode + ")" : "";
	}
}
