/*
 * Models a user account exchanged through ksoap2. The SoapObject constructor fills the
 * credentials, bonus points and the nested address and payment-setting lists. The KvmSerializable
 * methods expose these five fields by index. The two list fields are built by their own SoapObject
 * constructors, while the scalar fields are copied from primitive values.
 */
package de.cyvovo.medpex.webservice.webshopmodel;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class User implements KvmSerializable {

	public String NAMESPACE = " http://webservice.shop.factfinder.de";

	public ArrayOfAddress addressList;
	public String password;
	public ArrayOfPaymentSetting paymentSettingList;
	public String username;
	public int bonusPoints;

	public User() {
	}

	/**
	 * An absent property, or a scalar property whose value is not exactly a SoapPrimitive, leaves
	 * its field at null or 0.
	 */
	public User(SoapObject soap) {

		if (soap.hasProperty("addressList")) {
			// The nested value is cast to SoapObject without the primitive check used for scalars,
			// so a primitive here throws ClassCastException.
			addressList = new ArrayOfAddress((SoapObject) soap.getProperty("addressList"));

		}
		if (soap.hasProperty("password")) {
			Object o = soap.getProperty("password");
			if (o.getClass().equals(SoapPrimitive.class)) {
				password = o.toString();
			}
		}
		if (soap.hasProperty("paymentSettingList")) {
			paymentSettingList = new ArrayOfPaymentSetting((SoapObject) soap.getProperty("paymentSettingList"));

		}
		if (soap.hasProperty("username")) {
			Object o = soap.getProperty("username");
			if (o.getClass().equals(SoapPrimitive.class)) {
				username = o.toString();
			}
		}
		
		if (soap.hasProperty("bonusPoints")) {
			Object o = soap.getProperty("bonusPoints");
			if (o.getClass().equals(SoapPrimitive.class)) {
				// Integer.parseInt throws NumberFormatException for decimals such as "12.5" or for
				// values outside the int range.
				bonusPoints = Integer.parseInt(o.toString());
			}
		}

	}

	@Override
	public Object getProperty(int index) {

		switch (index) {
		case 0:
			return addressList;
		case 1:
			return password;
		case 2:
			return paymentSettingList;
		case 3:
			return username;
		case 4:
			return bonusPoints;

		}
		return null;
	}

	@Override
	public int getPropertyCount() {

		return 5;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable arg1, PropertyInfo info) {

		switch (index) {
		case 0:
			info.type = PropertyInfo.VECTOR_CLASS;
			info.name = "addressList";
			break;
		case 1:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "password";
			break;
		case 2:
			info.type = PropertyInfo.VECTOR_CLASS;
			info.name = "paymentSettingList";
			break;
		case 3:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "username";
			break;
		case 4:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "bonusPoints";
			break;
		}

	}

	@Override
	public void setProperty(int index, Object val) {

		// Indexes 0 and 2 require the matching list instances. Indexes 1, 3 and 4 convert via
		// toString, so a null val throws NullPointerException.
		switch (index) {
		case 0:

			addressList = (ArrayOfAddress) val;
			break;
		case 1:
			password = val.toString();
			break;
		case 2:
			paymentSettingList = (ArrayOfPaymentSetting) val;
			break;
		case 3:
			username = val.toString();
			break;
		case 4:
			bonusPoints = Integer.parseInt(val.toString());
			break;
			
		}

	}

}
