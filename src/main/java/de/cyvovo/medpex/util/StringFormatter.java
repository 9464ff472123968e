package de.cyvovo.medpex.util;

import java.util.Locale;

public class StringFormatter {

	/**
	 * Formats an amount in cents the German way, without the currency sign: 123456 gives "1.234,56".
	 */
	public static String formatCurrency(int cents) {
		return String.format(Locale.GERMANY, "%,.2f", AppUtils.convertFromAppPriceToShopPrice(cents));
	}
}
