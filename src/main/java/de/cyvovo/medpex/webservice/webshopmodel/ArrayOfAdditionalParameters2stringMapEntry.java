/*
 * Vector of AdditionalParameters2stringMapEntry items, named for KvmVector by that type's name.
 */
package de.cyvovo.medpex.webservice.webshopmodel;

import org.ksoap2.serialization.SoapObject;

public class ArrayOfAdditionalParameters2stringMapEntry extends KvmVector<AdditionalParameters2stringMapEntry> {

	public ArrayOfAdditionalParameters2stringMapEntry() {
		super("AdditionalParameters2stringMapEntry");
	}

	public ArrayOfAdditionalParameters2stringMapEntry(SoapObject soapObject) {
		super("AdditionalParameters2stringMapEntry");
		// Children are read by index in order, and each must be a SoapObject, else the cast
		// throws.
		for (int i = 0; i < soapObject.getPropertyCount(); i++) {
			add(new AdditionalParameters2stringMapEntry((SoapObject) soapObject.getProperty(i)));
		}
	}
}
