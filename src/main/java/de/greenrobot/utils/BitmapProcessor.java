package de.greenrobot.utils;

import android.graphics.Bitmap;

/** Turns a downloaded bitmap into the one shown (scaled, rounded...). */
public interface BitmapProcessor {
	/** Tells processors apart in cache keys; equal keys must process alike. */
	String getBitmapProcessorKey();

	Bitmap processBitmap(Bitmap bitmap);
}
