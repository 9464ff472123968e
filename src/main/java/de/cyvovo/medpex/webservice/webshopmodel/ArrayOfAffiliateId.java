/*
 * Vector of strings built from a SoapObject's child properties in order, each taken as its
 * toString() text.
 */
package de.cyvovo.medpex.webservice.webshopmodel;

import org.ksoap2.serialization.SoapObject;

public class ArrayOfAffiliateId extends KvmVector<String> {

	public ArrayOfAffiliateId() {
		super("string");
	}

	public ArrayOfAffiliateId(SoapObject soapObject) {
		super("string");
		for (int i = 0; i < soapObject.getPropertyCount(); i++) {
			add(soapObject.getProperty(i).toString());
		}
	}
}
