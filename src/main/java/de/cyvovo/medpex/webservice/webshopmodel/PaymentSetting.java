/*
 * Holds one payment option exchanged with a SOAP service through ksoap2. The SoapObject
 * constructor reads a response into the public fields. The KvmSerializable methods expose the same
 * eight fields by index so the library can write them out. getProperty, getPropertyInfo and
 * setProperty share one index order, and getPropertyCount must match it, so adding a field means
 * extending all four.
 */
package de.cyvovo.medpex.webservice.webshopmodel;

import java.io.Serializable;
import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class PaymentSetting implements KvmSerializable, Serializable {

	public String NAMESPACE = " http://webservice.shop.factfinder.de";

	public ArrayOfAdditionalParameters2stringMapEntry additionalParameters;
	public String description;
	public String id;
	public String owner;
	public String paymentType;
	public double costs;
	public String declineReason;
	/**
	 * Defaults to true, so a response with no usable available property leaves the option marked
	 * available.
	 */
	public boolean available = true;

	/**
	 * Known paymentType values; the constructor copies the received text as is, so paymentType is
	 * not limited to this set.
	 */
	public static final String PAYMENT_TYPE_DEBIT = "Debit";
	public static final String PAYMENT_TYPE_CASH = "Cash";
	public static final String PAYMENT_TYPE_CREDIT_CARD = "CreditCard";
	public static final String PAYMENT_TYPE_INVOICE = "Invoice";
	public static final String PAYMENT_TYPE_PREPAYMENT = "Prepayment";
	public static final String PAYMENT_TYPE_PAYPAL = "PayPal";

	public PaymentSetting() {
	}

	/**
	 * Each property is copied only when present and when its value's class is exactly
	 * SoapPrimitive; otherwise the field keeps its default of null, 0.0 or true.
	 */
	public PaymentSetting(SoapObject soap) {

		if (soap.hasProperty("additionalParameters")) {
			// This cast throws ClassCastException if the service sends the property as a
			// primitive.
			additionalParameters = new ArrayOfAdditionalParameters2stringMapEntry((SoapObject) soap.getProperty("additionalParameters"));

		}
		if (soap.hasProperty("description")) {
			Object o = soap.getProperty("description");
			if (o.getClass().equals(SoapPrimitive.class)) {
				description = o.toString();
			}
		}
		if (soap.hasProperty("id")) {
			Object o = soap.getProperty("id");
			if (o.getClass().equals(SoapPrimitive.class)) {
				id = o.toString();
			}
		}
		if (soap.hasProperty("owner")) {
			Object o = soap.getProperty("owner");
			if (o.getClass().equals(SoapPrimitive.class)) {
				owner = o.toString();
			}
		}
		if (soap.hasProperty("paymentType")) {
			Object o = soap.getProperty("paymentType");
			if (o.getClass().equals(SoapPrimitive.class)) {
				paymentType = o.toString();
			}
		}
		if (soap.hasProperty("costs")) {
			Object o = soap.getProperty("costs");
			if (o.getClass().equals(SoapPrimitive.class)) {
                // Non-numeric text, such as an empty value, throws NumberFormatException and
                // aborts the whole constructor.
                costs = Double.parseDouble(o.toString());
			}
		}
		if (soap.hasProperty("available")) {
			Object o = soap.getProperty("available");
			if (o.getClass().equals(SoapPrimitive.class)) {
				// Boolean.parseBoolean gives true only for "true" in any letter case, so "1" or
				// "yes" become false.
				available = Boolean.parseBoolean(o.toString());
			}
		}
		if (soap.hasProperty("declineReason")) {
			Object o = soap.getProperty("declineReason");
			if (o.getClass().equals(SoapPrimitive.class)) {
                declineReason = o.toString();
			}
		}

	}

	@Override
	public Object getProperty(int index) {

		switch (index) {
		case 0:
			return additionalParameters;
		case 1:
			return description;
		case 2:
			return id;
		case 3:
			return owner;
		case 4:
			return paymentType;
		case 5:
			// The double is autoboxed to Double, matching the type declared for index 5.
			return costs;
		case 6:
			return available;
		case 7:
			return declineReason;

		}
		return null;
	}

	@Override
	public int getPropertyCount() {

		return 8;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable arg1, PropertyInfo info) {

		switch (index) {
		case 0:
			info.type = PropertyInfo.VECTOR_CLASS;
			info.name = "additionalParameters";
			break;
		case 1:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "description";
			break;
		case 2:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "id";
			break;
		case 3:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "owner";
			break;
		case 4:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "paymentType";
			break;
		case 5:
			info.type = Double.class;
			info.name = "costs";
			break;
		case 6:
			info.type = Boolean.class;
			info.name = "available";
			break;
		case 7:
			info.type = String.class;
			info.name = "declineReason";
			break;
		}

	}

	@Override
	public void setProperty(int index, Object val) {

		// Index 0 needs an actual ArrayOfAdditionalParameters2stringMapEntry. The other indexes
		// convert val through toString, so a null val throws NullPointerException. Unknown indexes
		// are ignored.
		switch (index) {
		case 0:

			additionalParameters = (ArrayOfAdditionalParameters2stringMapEntry) val;
			break;
		case 1:
			description = val.toString();
			break;
		case 2:
			id = val.toString();
			break;
		case 3:
			owner = val.toString();
			break;
		case 4:
			paymentType = val.toString();
			break;
		case 5:
			costs = Double.parseDouble(val.toString());
			break;
		case 6:
			available = Boolean.parseBoolean(val.toString());
			break;
		case 7:
			declineReason = val.toString();
			break;

		}

	}

}
