/*
 * Builds the PayPal mobile express-checkout URL for a given checkout token.
 */
package de.cyvovo.medpex.manager;

public class PayPalManager {

    private static final String URL = "https://www.paypal.com/cgi-bin/webscr?cmd=_express-checkout-mobile&useraction=commit&token=";

    /**
     * The token is appended as is, with no encoding; a null token gives the text "null".
     */
    public static String getPayPalUrl(String token) {
        return URL + token;
    }
}
