/*
 * Reads a SOAP response's children into CartCheckResult items, one per child in order; each child
 * must be a SoapObject or the cast throws.
 */
package de.cyvovo.medpex.webservice.webshopmodel;

import org.ksoap2.serialization.SoapObject;

public class ArrayOfCartCheckResult extends KvmVector<CartCheckResult> {

	public ArrayOfCartCheckResult(SoapObject soapObject) {
		super("CartCheckResult");
		for (int i = 0; i < soapObject.getPropertyCount(); i++) {
			add(new CartCheckResult((SoapObject) soapObject.getProperty(i)));
		}
	}
}
