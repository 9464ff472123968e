/*
 * Reads a SOAP response's children into Tax items, one per child, in order.
 */
package de.cyvovo.medpex.webservice.webshopmodel;

import org.ksoap2.serialization.SoapObject;

public class ArrayOfTax extends KvmVector<Tax> {

	public ArrayOfTax(SoapObject soapObject) {
		super("Tax");
		for (int i = 0; i < soapObject.getPropertyCount(); i++) {
			add(new Tax((SoapObject) soapObject.getProperty(i)));
		}
	}
}
