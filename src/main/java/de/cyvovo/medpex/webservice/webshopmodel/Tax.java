package de.cyvovo.medpex.webservice.webshopmodel;

import java.io.Serializable;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

/**
 * One tax line of an order: the tax amount applied, in shop units. Serializable because orders
 * travel in Intents.
 */
public class Tax implements Serializable {

	private static final long serialVersionUID = 1L;

	public double appliedValue;

	public Tax(SoapObject soapObject) {
		Object obj = soapObject.getProperty("appliedValue");
		if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
			appliedValue = Double.parseDouble(obj.toString());
		}
	}
}
