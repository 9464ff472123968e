/*
 * Holds MailingType items for SOAP, each written as a "MailingType" element; the SoapObject
 * constructor adds one item per child, in order.
 */
package de.cyvovo.medpex.webservice.webshopmodel;

import org.ksoap2.serialization.SoapObject;

public class ArrayOfMailingType extends KvmVector<MailingType> {

	public ArrayOfMailingType() {
		super("MailingType");
	}

	public ArrayOfMailingType(SoapObject soapObject) {
		super("MailingType");
		for (int i = 0; i < soapObject.getPropertyCount(); i++) {
			add(new MailingType((SoapObject) soapObject.getProperty(i)));
		}
	}
}
