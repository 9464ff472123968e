/*
 * Links a device identifier, a push identifier, a device type string and an owning User in ksoap2
 * KvmSerializable form. The SoapObject constructor fills the fields from named child elements and
 * builds the nested User from its own SoapObject. The indexed accessors expose the same four
 * fields at 0-3, and these must stay in step with one another.
 */
package de.cyvovo.medpex.webservice.webshopmodel;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

@SuppressWarnings("unchecked")
public class MobileDevice implements KvmSerializable
{
	public String NAMESPACE =" http://webservice.shop.factfinder.de";
	public String uniqueDeviceId;
	public String pushId;
	public User customer;
	public String mobileDeviceType;
	
	public MobileDevice(){ }
	
	public MobileDevice(SoapObject soapObject)
	{
		if (soapObject.hasProperty("uniqueDeviceId"))
		{
			Object obj = soapObject.getProperty("uniqueDeviceId");
			if (obj.getClass().equals(SoapPrimitive.class))
			{
				uniqueDeviceId = obj.toString();
			}
		}
		if (soapObject.hasProperty("pushId"))
		{
			Object obj = soapObject.getProperty("pushId");
			if (obj.getClass().equals(SoapPrimitive.class))
			{
				pushId = obj.toString();
			}
		}
		if (soapObject.hasProperty("customer"))
		{
			// The cast assumes the customer element arrived as a SoapObject; a primitive value
			// there throws ClassCastException. Unlike the string fields, no class check guards it.
			customer = new User((SoapObject) soapObject.getProperty("customer"));
		}
		if (soapObject.hasProperty("mobileDeviceType"))
		{
			Object obj = soapObject.getProperty("mobileDeviceType");
			if (obj.getClass().equals(SoapPrimitive.class))
			{
				mobileDeviceType = obj.toString();
			}
		}
	}

	@Override
	public Object getProperty(int index)
	{
		switch(index){
		case 0:
			return uniqueDeviceId;
		case 1:
			return pushId;
		case 2:
			return customer;
		case 3:
			return mobileDeviceType;
		}
		return null;
	}
	@Override
	public int getPropertyCount() {
		return 4;
	}

	@Override
	public void getPropertyInfo(int index, @SuppressWarnings("rawtypes") Hashtable arg1, PropertyInfo info) {
		switch(index)
		{
		case 0:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "uniqueDeviceId";
			break;
		case 1:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "pushId";
			break;
		case 2:
			// The customer entry is typed by the User class instead of a string constant, so its
			// value is the nested object itself.
			info.type = User.class;
			info.name = "customer";
			break;
		case 3:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "mobileDeviceType";
			break;
		}
	}

	@Override
	public void setProperty(int index, Object obj) {
		switch(index){
		case 0:
			uniqueDeviceId = obj.toString();
			break;
		case 1:
			pushId = obj.toString();
			break;
		case 2:
			// Index 2 accepts null or a User, and any other type throws ClassCastException. The
			// string cases call toString, so they require a non-null obj.
			customer = (User) obj;
			break;
		case 3:
			mobileDeviceType = obj.toString();
			break;
		}
	}
}
