/*
 * Describes a shipping option with an id, name, description and numeric cost, and converts it both
 * ways between a SOAP element and this object through ksoap2. The constructor reads child elements
 * by name. The KvmSerializable methods address the same four fields by index 0-3, and that order
 * must stay aligned across getProperty, getPropertyInfo and setProperty. It also implements
 * java.io.Serializable, so instances can be passed as Java-serialized objects.
 */
package de.cyvovo.medpex.webservice.webshopmodel;

import java.io.Serializable;
import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

@SuppressWarnings("unchecked")
public class MailingType implements KvmSerializable, Serializable {
	public String NAMESPACE =" http://webservice.shop.factfinder.de";
	public String id;
	public String name;
	public String description;
	public double costs;
	
	public MailingType(){ }
	
	/**
	 * A field is set only when its element is present and holds exactly a SoapPrimitive. The costs
	 * text goes through Double.parseDouble, so "4.95" becomes 4.95, while non-numeric text throws
	 * NumberFormatException.
	 */
	public MailingType(SoapObject soapObject)
	{
		if (soapObject.hasProperty("id"))
		{
			Object obj = soapObject.getProperty("id");
			if (obj.getClass().equals(SoapPrimitive.class))
			{
				id = obj.toString();
			}
		}
		if (soapObject.hasProperty("name"))
		{
			Object obj = soapObject.getProperty("name");
			if (obj.getClass().equals(SoapPrimitive.class))
			{
				name = obj.toString();
			}
		}
		if (soapObject.hasProperty("description"))
		{
			Object obj = soapObject.getProperty("description");
			if (obj.getClass().equals(SoapPrimitive.class))
			{
				description = obj.toString();
			}
		}
		if (soapObject.hasProperty("costs"))
		{
			Object obj = soapObject.getProperty("costs");
			if (obj.getClass().equals(SoapPrimitive.class)){
			costs = Double.parseDouble(obj.toString());		
			}
		}
	}
	
	@Override
	public Object getProperty(int index) {
		switch (index) {
		case 0:
			return id;
		case 1:
			return name;
		case 2:
			return description;
		case 3:
			// The double field is returned boxed as a Double, and any index above 3 yields null.
			return costs;
		}
		return null;
	}

	@Override
	public int getPropertyCount() {
		return 4;
	}

	@Override
	public void getPropertyInfo(int index, @SuppressWarnings("rawtypes") Hashtable hash, PropertyInfo info) {
		switch (index)
		{
		case 0:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "id";
			break;
        case 1:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "name";
			break;
        case 2:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "description";
			break;
        case 3:
			// Declared with Double.class rather than one of PropertyInfo's type constants.
			info.type = Double.class;
			info.name = "costs";
			break;
		}
	}

	@Override
	public void setProperty(int index, Object obj) {
		switch(index){
		case 0:
			id = obj.toString();
			break;
        case 1:
			name = obj.toString();
			break;
        case 2:
			description = obj.toString();
			break;
        case 3:
			// Accepts any object whose toString parses as a double, such as a Double or the string
			// "0". A null obj throws before any field changes.
			costs = Double.parseDouble(obj.toString());
			break;
		}
	}
}
