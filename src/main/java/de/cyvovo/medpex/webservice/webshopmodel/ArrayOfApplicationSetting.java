/*
 * Vector of ApplicationSetting built only from a SoapObject, one item per child property in order.
 */
package de.cyvovo.medpex.webservice.webshopmodel;

import org.ksoap2.serialization.SoapObject;

public class ArrayOfApplicationSetting extends KvmVector<ApplicationSetting> {

	public ArrayOfApplicationSetting(SoapObject soapObject) {
		super("ApplicationSetting");
		for (int i = 0; i < soapObject.getPropertyCount(); i++) {
			add(new ApplicationSetting((SoapObject) soapObject.getProperty(i)));
		}
	}
}
