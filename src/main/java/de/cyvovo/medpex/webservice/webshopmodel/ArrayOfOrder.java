/*
 * Holds Order items for SOAP, each written as an "Order" element; the SoapObject constructor adds
 * one Order per child, in document order.
 */
package de.cyvovo.medpex.webservice.webshopmodel;

import org.ksoap2.serialization.SoapObject;

public class ArrayOfOrder extends KvmVector<Order> {

	public ArrayOfOrder() {
		super("Order");
	}

	public ArrayOfOrder(SoapObject soapObject) {
		super("Order");
		for (int i = 0; i < soapObject.getPropertyCount(); i++) {
			add(new Order((SoapObject) soapObject.getProperty(i)));
		}
	}
}
