/*
 * Holds Cart items for SOAP, each written as a "Cart" element; the SoapObject constructor reads
 * one Cart per child, in order.
 */
package de.cyvovo.medpex.webservice.webshopmodel;

import org.ksoap2.serialization.SoapObject;

public class ArrayOfCart extends KvmVector<Cart> {

	public ArrayOfCart() {
		super("Cart");
	}

	public ArrayOfCart(SoapObject soapObject) {
		super("Cart");
		for (int i = 0; i < soapObject.getPropertyCount(); i++) {
			add(new Cart((SoapObject) soapObject.getProperty(i)));
		}
	}
}
