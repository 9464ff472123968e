/*
 * Groups two enums that name extra request parameters, each constant carrying an integer code and
 * found by its exact name.
 */
package de.cyvovo.medpex.webservice.webshopmodel;

public class WS_Enums {

	public enum AdditionalParameter {
		VerificationNumber(0), VerificationNumberLength(1), PaypalPaymentToken(2), PaypalPaymentPayerId(3);

		/**
		 * Codes equal each constant's declaration position, 0 to 3, but are stored separately, so
		 * reordering the constants does not change them.
		 */
		private final int code;

		private AdditionalParameter(final int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}

		/**
		 * Matching is exact and case-sensitive. Unknown text returns null instead of throwing as
		 * valueOf does, and a null value throws NullPointerException.
		 */
		public static AdditionalParameter fromString(String value) {

			if (value.equals("VerificationNumber")) {
				return VerificationNumber;
			}

			else if (value.equals("VerificationNumberLength")) {
				return VerificationNumberLength;
			}

			else if (value.equals("PaypalPaymentToken")) {
				return PaypalPaymentToken;
			}

			else if (value.equals("PaypalPaymentPayerId")) {
				return PaypalPaymentPayerId;
			}

			return null;
		}

	}

	public enum ApplicationParameter {
		FreeShippingLimit(0), MinRequiredVersion(1), MinRequiredVersionIphone(2), MinRequiredVersionAndroid(3);

		private final int code;

		private ApplicationParameter(final int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}

		/**
		 * Same lookup rules as AdditionalParameter.fromString: exact names only, and null for
		 * anything else.
		 */
		public static ApplicationParameter fromString(String value) {

			if (value.equals("FreeShippingLimit")) {
				return FreeShippingLimit;
			}

			else if (value.equals("MinRequiredVersion")) {
				return MinRequiredVersion;
			}
			
			else if (value.equals("MinRequiredVersionIphone")) {
				return MinRequiredVersionIphone;
			}
			
			else if (value.equals("MinRequiredVersionAndroid")) {
				return MinRequiredVersionAndroid;
			}

			return null;
		}

	}

}
