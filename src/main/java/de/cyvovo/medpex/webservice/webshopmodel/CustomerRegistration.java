/*
 * Carries customer registration data both ways through ksoap2. The SoapObject constructor reads
 * eleven named children: gender, newsletter and additionalOffers are parsed as booleans, the other
 * primitives are kept as text, and affiliateIds is built from a nested element. getProperty,
 * getPropertyInfo and setProperty share one index order, from 0 gender to 10 affiliateIds, and
 * getPropertyCount returns 11 to match. ksoap2 uses indexes 0 to 10 to read, describe and fill the
 * fields, so a new field needs a new case in all three switches and a higher count.
 */
package de.cyvovo.medpex.webservice.webshopmodel;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class CustomerRegistration implements KvmSerializable {

	public String NAMESPACE = " http://webservice.shop.factfinder.de";

	/**
	 * Held as a boolean, so only two values are possible; an absent element, or any text other
	 * than "true" in any letter case, leaves it false.
	 */
	public boolean gender;
	public String firstname;
	public String lastname;
	public String email;
	public String password;
	/**
	 * Kept as the raw element text; no date parsing is done here.
	 */
	public String birthdate;
	public String healthInsuranceType;
	public String healthInsurance;
	public boolean newsletter;
	public boolean additionalOffers;
	public ArrayOfAffiliateId affiliateIds;

	public CustomerRegistration() {

	}

	/**
	 * Each field is set only when its element exists and, for the primitive fields, is a
	 * SoapPrimitive; otherwise strings stay null and booleans stay false.
	 */
	public CustomerRegistration(SoapObject soapResult) {

		if (soapResult.hasProperty("gender")) {
			Object property = soapResult.getProperty("gender");
			if (property.getClass().equals(SoapPrimitive.class)) {
				gender = Boolean.parseBoolean(property.toString());
			}
		}

		if (soapResult.hasProperty("firstname")) {
			Object property = soapResult.getProperty("firstname");
			if (property.getClass().equals(SoapPrimitive.class)) {
				firstname = property.toString();
			}
		}

		if (soapResult.hasProperty("lastname")) {
			Object property = soapResult.getProperty("lastname");
			if (property.getClass().equals(SoapPrimitive.class)) {
				lastname = property.toString();
			}
		}

		if (soapResult.hasProperty("email")) {
			Object property = soapResult.getProperty("email");
			if (property.getClass().equals(SoapPrimitive.class)) {
				email = property.toString();
			}
		}

		if (soapResult.hasProperty("password")) {
			Object property = soapResult.getProperty("password");
			if (property.getClass().equals(SoapPrimitive.class)) {
				password = property.toString();
			}
		}

		if (soapResult.hasProperty("birthdate")) {
			Object property = soapResult.getProperty("birthdate");
			if (property.getClass().equals(SoapPrimitive.class)) {
				birthdate = property.toString();
			}
		}

		if (soapResult.hasProperty("healthInsuranceType")) {
			Object property = soapResult.getProperty("healthInsuranceType");
			if (property.getClass().equals(SoapPrimitive.class)) {
				healthInsuranceType = property.toString();
			}
		}

		if (soapResult.hasProperty("healthInsurance")) {
			Object property = soapResult.getProperty("healthInsurance");
			if (property.getClass().equals(SoapPrimitive.class)) {
				healthInsurance = property.toString();
			}
		}

		if (soapResult.hasProperty("newsletter")) {
			Object property = soapResult.getProperty("newsletter");
			if (property.getClass().equals(SoapPrimitive.class)) {
				newsletter = Boolean.parseBoolean(property.toString());
			}
		}

		if (soapResult.hasProperty("additionalOffers")) {
			Object property = soapResult.getProperty("additionalOffers");
			if (property.getClass().equals(SoapPrimitive.class)) {
				additionalOffers = Boolean.parseBoolean(property.toString());
			}
		}

		if (soapResult.hasProperty("affiliateIds")) {
			// The cast expects a nested element; an affiliateIds child that is a primitive would
			// throw ClassCastException.
			affiliateIds = new ArrayOfAffiliateId((SoapObject) soapResult.getProperty("affiliateIds"));
		}
	}

	@Override
	public Object getProperty(int index) {
		switch (index) {
		case 0:
			return gender;
		case 1:
			return firstname;
		case 2:
			return lastname;
		case 3:
			return email;
		case 4:
			return password;
		case 5:
			return birthdate;
		case 6:
			return healthInsuranceType;
		case 7:
			return healthInsurance;
		case 8:
			return newsletter;
		case 9:
			return additionalOffers;
		case 10:
			return affiliateIds;
		}
		// Reached for any index outside 0 to 10.
		return null;
	}

	@Override
	public int getPropertyCount() {
		return 11;
	}

	/**
	 * Fills info only for indexes 0 to 10; for any other index info is left as passed in, and the
	 * Hashtable argument is never used.
	 */
	@Override
	public void getPropertyInfo(int index, Hashtable arg1, PropertyInfo info) {
		switch (index) {
		case 0:
			info.type = PropertyInfo.BOOLEAN_CLASS;
			info.name = "gender";
			break;
		case 1:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "firstname";
			break;
		case 2:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "lastname";
			break;
		case 3:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "email";
			break;
		case 4:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "password";
			break;
		case 5:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "birthdate";
			break;
		case 6:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "healthInsuranceType";
			break;
		case 7:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "healthInsurance";
			break;
		case 8:
			info.type = PropertyInfo.BOOLEAN_CLASS;
			info.name = "newsletter";
			break;
		case 9:
			info.type = PropertyInfo.BOOLEAN_CLASS;
			info.name = "additionalOffers";
			break;
		case 10:
			info.type = PropertyInfo.VECTOR_CLASS;
			info.name = "affiliateIds";
			break;
		default:
			break;
		}
	}

	/**
	 * Booleans are parsed from the value's text, so Boolean.TRUE and a SoapPrimitive "true" both
	 * give true, while strings take toString directly. A null value throws NullPointerException
	 * for every index from 0 to 9.
	 */
	@Override
	public void setProperty(int index, Object value) {
		switch (index) {
		case 0:
			gender = Boolean.parseBoolean(value.toString());
			break;
		case 1:
			firstname = value.toString();
			break;
		case 2:
			lastname = value.toString();
			break;
		case 3:
			email = value.toString();
			break;
		case 4:
			password = value.toString();
			break;
		case 5:
			birthdate = value.toString();
			break;
		case 6:
			healthInsuranceType = value.toString();
			break;
		case 7:
			healthInsurance = value.toString();
			break;
		case 8:
			newsletter = Boolean.parseBoolean(value.toString());
			break;
		case 9:
			additionalOffers = Boolean.parseBoolean(value.toString());
			break;
		case 10:
			// A value that is not an ArrayOfAffiliateId throws ClassCastException.
			affiliateIds = (ArrayOfAffiliateId) value;
			break;
		default:
			break;
		}
	}

}
