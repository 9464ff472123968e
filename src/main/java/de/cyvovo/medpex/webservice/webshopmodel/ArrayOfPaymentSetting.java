/*
 * Holds PaymentSetting items for SOAP, each written as a "PaymentSetting" element; the SoapObject
 * constructor builds one per child, keeping their order.
 */
package de.cyvovo.medpex.webservice.webshopmodel;

import org.ksoap2.serialization.SoapObject;

public class ArrayOfPaymentSetting extends KvmVector<PaymentSetting> {

	public ArrayOfPaymentSetting() {
		super("PaymentSetting");
	}

	public ArrayOfPaymentSetting(SoapObject soapObject) {
		super("PaymentSetting");
		for (int i = 0; i < soapObject.getPropertyCount(); i++) {
			add(new PaymentSetting((SoapObject) soapObject.getProperty(i)));
		}
	}
}
