/*
 * Models one cart line for ksoap2 and for plain Java serialization. The SoapObject constructor
 * parses each named child that is a SoapPrimitive, and turns a nested product element into a
 * Product. The index accessors map positions 0 to 6 onto the seven fields in declaration order,
 * and getPropertyCount must stay at 7 to match them.
 */
package de.cyvovo.medpex.webservice.webshopmodel;

import java.io.Serializable;
import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class CartEntry implements KvmSerializable, Serializable {

	public String NAMESPACE = " http://webservice.shop.factfinder.de";

	public Product product;
	public int amount;
	public String prescription;
	public double price;
	/**
	 * Integer rather than int, so an absent or skipped types or version stays null and can be told
	 * apart from 0.
	 */
	public Integer types;
	public Integer version;
	public boolean saleable;

	public CartEntry() {

	}

	public CartEntry(SoapObject soapResult) {

		if (soapResult.hasProperty("product")) {
			product = new Product((SoapObject) soapResult.getProperty("product"));
		}
		if (soapResult.hasProperty("amount")) {
			Object property = soapResult.getProperty("amount");
			if (property.getClass().equals(SoapPrimitive.class)) {
				// Integer.parseInt needs a whole number: "3" gives 3, while "3.0" or an empty
				// string throws NumberFormatException and aborts the constructor.
				amount = Integer.parseInt(property.toString());
			}
		}
		if (soapResult.hasProperty("prescription")) {
			Object property = soapResult.getProperty("prescription");
			if (property.getClass().equals(SoapPrimitive.class)) {
				prescription = property.toString();
			}
		}
		if (soapResult.hasProperty("price")) {
			Object property = soapResult.getProperty("price");
			if (property.getClass().equals(SoapPrimitive.class)) {
				// Text such as "12.5" becomes 12.5 and is kept as a double with no rounding.
				price = Double.parseDouble(property.toString());
			}
		}
		if (soapResult.hasProperty("types")) {
			Object property = soapResult.getProperty("types");
			// Unlike the earlier fields, these three checks accept a null property, which leaves
			// types and version null and saleable false.
			if (property != null && property.getClass().equals(SoapPrimitive.class)) {
				types = Integer.valueOf(property.toString());
			}
		}

		if (soapResult.hasProperty("version")) {
			Object property = soapResult.getProperty("version");
			if (property != null && property.getClass().equals(SoapPrimitive.class)) {
				version = Integer.valueOf(property.toString());
			}
		}

		if (soapResult.hasProperty("saleable")) {
			Object property = soapResult.getProperty("saleable");
			if (property != null && property.getClass().equals(SoapPrimitive.class)) {
				saleable = Boolean.parseBoolean(property.toString());
			}
		}
	}

	@Override
	public Object getProperty(int index) {
		switch (index) {
		case 0:
			return product;
		case 1:
			return amount;
		case 2:
			return prescription;
		case 3:
			return price;
		case 4:
			return types;
		case 5:
			return version;
		case 6:
			return saleable;
		}
		return null;
	}

	@Override
	public int getPropertyCount() {
		return 7;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable arg1, PropertyInfo info) {
		switch (index) {
		case 0:
			info.type = Product.class;
			info.name = "product";
			break;
		case 1:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "amount";
			break;
		case 2:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "prescription";
			break;
		case 3:
			info.type = Double.class;
			info.name = "price";
			break;
		case 4:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "types";
			break;
		case 5:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "version";
			break;
		case 6:
			info.type = Boolean.class;
			info.name = "saleable";
			break;
		default:
			break;
		}
	}

	/**
	 * Each value goes through toString, so a boxed value and a SoapPrimitive with the same text
	 * give the same result. A null value throws NullPointerException, and an index outside 0 to 6
	 * is ignored.
	 */
	@Override
	public void setProperty(int index, Object value) {
		switch (index) {
		case 0:
			product = (Product) value;
			break;
		case 1:
			amount = Integer.parseInt(value.toString());
			break;
		case 2:
			prescription = value.toString();
			break;
		case 3:
			price = Double.parseDouble(value.toString());
			break;
		case 4:
			types = Integer.valueOf(value.toString());
			break;
		case 5:
			version = Integer.valueOf(value.toString());
			break;
		case 6:
			saleable = Boolean.parseBoolean(value.toString());
			break;
		default:
			break;
		}
	}

}
