/*
 * Describes a category (code, name, image, productCount) for ksoap2 and for Java serialization.
 * The SoapObject constructor copies each named child that is a SoapPrimitive. getProperty,
 * getPropertyInfo and setProperty map indexes 0 to 3 onto the same four fields in that order, and
 * getPropertyCount returns 4 to match.
 */
package de.cyvovo.medpex.webservice.webshopmodel;

import java.io.Serializable;
import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class Category implements KvmSerializable, Serializable {

	/**
	 * Fixed version identifier for Java serialization; changing it makes instances serialized
	 * earlier fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	public String NAMESPACE = " http://webservice.shop.factfinder.de";

	public String code;
	public String name;
	public String image;
	public int productCount;

	public Category() {

	}

	/**
	 * Absent or non-primitive children leave the string fields null and productCount 0; for
	 * example, productCount text "42" becomes 42.
	 */
	public Category(SoapObject soapResult) {

		if (soapResult.hasProperty("code")) {
			Object property = soapResult.getProperty("code");
			if (property.getClass().equals(SoapPrimitive.class)) {
				code = property.toString();
			}
		}

		if (soapResult.hasProperty("name")) {
			Object property = soapResult.getProperty("name");
			if (property.getClass().equals(SoapPrimitive.class)) {
				name = property.toString();
			}
		}

		if (soapResult.hasProperty("image")) {
			Object property = soapResult.getProperty("image");
			if (property.getClass().equals(SoapPrimitive.class)) {
				image = property.toString();
			}
		}

		if (soapResult.hasProperty("productCount")) {
			Object property = soapResult.getProperty("productCount");
			if (property.getClass().equals(SoapPrimitive.class)) {
				productCount = Integer.parseInt(property.toString());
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
		case 2:
			return image;
		case 3:
			return productCount;

		}
		// Indexes outside 0 to 3 return null, which is also what an unset string field returns.
		return null;
	}

	@Override
	public int getPropertyCount() {
		return 4;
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
		case 2:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "image";
			break;
		case 3:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "productCount";
			break;

		default:
			break;
		}
	}

	@Override
	public void setProperty(int index, Object value) {
		switch (index) {
		case 0:
			code = value.toString();
			break;
		case 1:
			name = value.toString();
			break;
		case 2:
			image = value.toString();
			break;
		case 3:
			// Integer.parseInt works on the value's text, so "7" sets 7 and non-numeric text
			// throws NumberFormatException.
			productCount = Integer.parseInt(value.toString());
			break;
		default:
			break;
		}
	}

}
