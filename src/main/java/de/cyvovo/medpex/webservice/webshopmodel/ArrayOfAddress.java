/*
 * Vector of Address items; the SoapObject constructor builds one Address per child property,
 * keeping their order.
 */
package de.cyvovo.medpex.webservice.webshopmodel;

import org.ksoap2.serialization.SoapObject;

public class ArrayOfAddress extends KvmVector<Address> {

	public ArrayOfAddress() {
		super("Address");
	}

	public ArrayOfAddress(SoapObject soapObject) {
		super("Address");
		for (int i = 0; i < soapObject.getPropertyCount(); i++) {
			add(new Address((SoapObject) soapObject.getProperty(i)));
		}
	}
}
