/*
 * Represents a service result as a StatusCode plus a message, read from a ksoap2 SoapObject and
 * exposed by index through KvmSerializable.
 */
package de.cyvovo.medpex.webservice.webshopmodel;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class Status implements KvmSerializable {

	public String NAMESPACE = " http://webservice.shop.factfinder.de";

	public StatusCode code;
	public String message;

	/**
	 * Ten outcome constants; the constructor maps the service's code text onto them by exact
	 * constant name.
	 */
	public enum StatusCode {
		OK(), ORDERING_SUCCESSFUL(), USER_LOGIN_FAILED(), INTERNAL_ERROR(), DELIVER_ADDRESS_ERROR(), PAYMENT_SETTING_ERROR(), CREDIT_CARD_VERIFICATION_FAILED(), CART_EMPTY_ERROR(), CUSTOMER_REGISTRATION_ERROR(), ADDRESS_CREATION_ERROR();
	}

	public Status() {

	}

	public Status(SoapObject soap) {

		if (soap.hasProperty("code")) {
			Object o = soap.getProperty("code");
			if (o.getClass().equals(SoapPrimitive.class)) {
				// valueOf is case-sensitive and throws IllegalArgumentException for text that
				// names no constant, for example "ok" rather than "OK".
				code = Status.StatusCode.valueOf(o.toString());
			}
		}
		if (soap.hasProperty("message")) {
			Object o = soap.getProperty("message");
			if (o.getClass().equals(SoapPrimitive.class)) {
				message = o.toString();
			}
		}

	}

	@Override
	public Object getProperty(int index) {

		switch (index) {
		case 0:
			return code;
		case 1:
			return message;
		}
		return null;
	}

	@Override
	public int getPropertyCount() {
		return 2;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable arg1, PropertyInfo info) {

		switch (index) {
		case 0:
			info.type = StatusCode.class;
			info.name = "code";
			break;

		case 1:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "message";
			break;
		}

	}

	@Override
	public void setProperty(int index, Object val) {
		switch (index) {
		case 0:
			// Expects a StatusCode instance rather than its text, unlike the constructor, which
			// parses text; a String here throws ClassCastException.
			code = (StatusCode) val;
			break;
		case 1:
			message = val.toString();
			break;
		}
	}

}
