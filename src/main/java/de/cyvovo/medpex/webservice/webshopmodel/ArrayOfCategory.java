/*
 * Reads a SOAP response's children into Category items, one per child in order, written back as
 * "Category" elements.
 */
package de.cyvovo.medpex.webservice.webshopmodel;

import org.ksoap2.serialization.SoapObject;

public class ArrayOfCategory extends KvmVector<Category> {

	public ArrayOfCategory(SoapObject soapObject) {
		super("Category");
		for (int i = 0; i < soapObject.getPropertyCount(); i++) {
			add(new Category((SoapObject) soapObject.getProperty(i)));
		}
	}
}
