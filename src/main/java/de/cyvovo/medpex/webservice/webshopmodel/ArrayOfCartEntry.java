/*
 * Holds CartEntry items for SOAP, each written as a "CartEntry" element; the SoapObject
 * constructor adds one entry per child, keeping the children's order.
 */
package de.cyvovo.medpex.webservice.webshopmodel;

import org.ksoap2.serialization.SoapObject;

public class ArrayOfCartEntry extends KvmVector<CartEntry> {

	public ArrayOfCartEntry() {
		super("CartEntry");
	}

	public ArrayOfCartEntry(SoapObject soapObject) {
		super("CartEntry");
		for (int i = 0; i < soapObject.getPropertyCount(); i++) {
			add(new CartEntry((SoapObject) soapObject.getProperty(i)));
		}
	}
}
