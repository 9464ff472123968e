/*
 * Reads a SOAP response's children into CustomerReview items, one per child in order, written as
 * "CustomerReview" elements.
 */
package de.cyvovo.medpex.webservice.webshopmodel;

import org.ksoap2.serialization.SoapObject;

public class ArrayOfCustomerReview extends KvmVector<CustomerReview> {

	public ArrayOfCustomerReview(SoapObject soapObject) {
		super("CustomerReview");
		for (int i = 0; i < soapObject.getPropertyCount(); i++) {
			add(new CustomerReview((SoapObject) soapObject.getProperty(i)));
		}
	}
}
