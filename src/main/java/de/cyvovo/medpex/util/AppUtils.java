package de.cyvovo.medpex.util;

import android.app.FragmentManager;
import android.os.Bundle;

import com.google.common.math.DoubleMath;

import java.math.BigDecimal;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Application Utility Class.
 * 
 * 
 */
public class AppUtils {
	private static final double DOUBLE_TOLERANCE = 0.0001d;
	private static final AtomicInteger nextGeneratedId = new AtomicInteger(1);
	public static String FREE_SHIPPING_LIMIT = "freeShippingLimit";

	/** Generate a value suitable for use as a view id. This value will not collide with ID values generated at build time by aapt for R.id.
	 * 
	 * @return a generated ID value */
	public static int generateViewId() {
		// Retry until no other thread changed the counter between get and compareAndSet, so
		// concurrent callers never receive the same value.
		for (;;) {
			final int result = nextGeneratedId.get();
			// aapt-generated IDs have the high byte nonzero; clamp to the range under that.
			int newValue = result + 1;
			// Returned ids stay within 1 to 0x00FFFFFF (16777215). After that many calls the
			// sequence wraps and values repeat.
			if (newValue > 0x00FFFFFF)
				newValue = 1; // Roll over to 1, not 0.
			if (nextGeneratedId.compareAndSet(result, newValue)) {
				return result;
			}
		}
	}

	/** This method opens simply a notice dialog with a title and a message.
	 * 
	 * @param fm
	 *            The FragmentManager
	 * @param title
	 *            The title of this dialog
	 * @param message
	 *            The message content */
	public static void showNoticeDialog(FragmentManager fm, String title, String message) {
		NoticeDialog dialog = new NoticeDialog();
		Bundle b = new Bundle();
		b.putString("noticeDialogDialogTitle", title);
		b.putString("noticeDialogMessage", message);
		dialog.setArguments(b);
		dialog.show(fm, "NoticeDialog");
	}

	/** Method for reading the individual bits of a bit mask.
	 * 
	 * @param mask
	 *            The bit mask
	 * @param position
	 *            The bit(s) to test in the bit mask
	 * @return true if the bit is 1, otherwise false */
	public static boolean isBit(int mask, int position) {
		// position may hold several bits, and the result is true only if all of them are set.
		// Example: isBit(0b1010, 0b1000) is true and isBit(0b1010, 0b1001) is false. A position of
		// 0 is always true.
		return (mask & position) == position;
	}

	/** HTML Wrapper
	 * 
	 * @param content
	 * @return */
	public static String getHtml(String content) {
		return "<html><head><title></title>" + "<link rel=\"stylesheet\" type=\"text/css\" href=\"productDetails.css\" /></head><body>" + content
				+ "</body></html>";
	}

	/** Method for comparing two doubles applying a given tolerance
	 * 
	 * @param a
	 * @param b
	 * @return true if the two given doubles are equal */
	public static boolean isEqual(double a, double b) {
		// Tolerance is 0.0001, so 1.00005 and 1.0 count as equal.
		return DoubleMath.fuzzyEquals(a, b, DOUBLE_TOLERANCE);
	}

	public static int convertFromShopPriceToAppPrice(final double price) {
		BigDecimal newPrice = BigDecimal.valueOf(price);
		// Rounds to cents half-up before scaling to an int. Example: 12.345 becomes 12.35 and then
		// 1235. The result fits an int only up to 21474836.47.
		newPrice = newPrice.setScale(2, BigDecimal.ROUND_HALF_UP);
		return newPrice.multiply(new BigDecimal(100)).intValue();
	}

	public static double convertFromAppPriceToShopPrice(final int price) {
		// Inverse of the conversion above. Example: 1235 becomes 12.35.
		return price / 100d;
	}
}
