/*
 * Maps a product's code and name between a ksoap2 SoapObject and the KvmSerializable index
 * interface, with code at index 0 and name at index 1 in every method.
 */
package de.cyvovo.medpex.webservice.webshopmodel;

import java.io.Serializable;
import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class Product implements KvmSerializable, Serializable {

	public String NAMESPACE = " http://webservice.shop.factfinder.de";

	public String code;
	public String name;

	public Product() {
	}

	/**
	 * A field stays null unless its property is present and its value is exactly a SoapPrimitive.
	 */
	public Product(SoapObject soap) {

		if (soap.hasProperty("code")) {
			Object o = soap.getProperty("code");
			if (o.getClass().equals(SoapPrimitive.class)) {
				code = o.toString();
			}
		}
		if (soap.hasProperty("name")) {
			Object o = soap.getProperty("name");
			if (o.getClass().equals(SoapPrimitive.class)) {
				name = o.toString();
			}
		}

	}

	@Override
	public Object getProperty(int index) {
		switch (index) {
		case 0:
			return code;
		case 1:
			return name;
		}
		// Any index other than 0 or 1 returns null, and the other index methods likewise leave
		// state untouched.
		return null;
	}

	@Override
	public int getPropertyCount() {
		return 2;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable arg1, PropertyInfo info) {
		switch (index) {
		case 0:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "code";
			break;

		case 1:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "name";
			break;
		}

	}

	@Override
	public void setProperty(int index, Object val) {
		switch (index) {
		case 0:
			// Because toString is called, a null val throws NullPointerException.
			code = val.toString();
			break;

		case 1:
			name = val.toString();
			break;
		}
	}

}
