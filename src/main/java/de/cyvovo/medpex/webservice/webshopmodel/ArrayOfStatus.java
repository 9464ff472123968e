/*
 * Reads a SOAP response's children into Status items, one per child in order, written as "Status"
 * elements.
 */
package de.cyvovo.medpex.webservice.webshopmodel;

import org.ksoap2.serialization.SoapObject;

public class ArrayOfStatus extends KvmVector<Status> {

	public ArrayOfStatus(SoapObject soapObject) {
		super("Status");
		for (int i = 0; i < soapObject.getPropertyCount(); i++) {
			add(new Status((SoapObject) soapObject.getProperty(i)));
		}
	}
}
