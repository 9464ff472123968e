/*
 * Holds a voucher's name, its monetary value and an embedded Status, read from a ksoap2 SoapObject
 * and exposed by index through KvmSerializable.
 */
package de.cyvovo.medpex.webservice.webshopmodel;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class Voucher implements KvmSerializable {

	public String NAMESPACE = " http://webservice.shop.factfinder.de";

	/**
	 * The index order is name, value, status in getProperty, getPropertyInfo and setProperty,
	 * which differs from this declaration order.
	 */
	public Status status;
	public String name;
	public double value;

	public Voucher() {
	}

	public Voucher(SoapObject soap) {

		if (soap.hasProperty("name")) {
			Object o = soap.getProperty("name");
			if (o.getClass().equals(SoapPrimitive.class)) {
				name = o.toString();
			}
		}
		if (soap.hasProperty("value")) {
			Object o = soap.getProperty("value");
			if (o.getClass().equals(SoapPrimitive.class)) {
				// Non-numeric text throws NumberFormatException; a missing value leaves 0.0.
				value = Double.parseDouble(o.toString());
			}
		}
		if (soap.hasProperty("status")) {
			// Status's own constructor parses the nested object, so an unknown code text there
			// also makes this constructor throw IllegalArgumentException.
			status = new Status((SoapObject) soap.getProperty("status"));
		}

	}

	@Override
	public Object getProperty(int index) {

		switch (index) {
		case 0:
			return name;
		case 1:
			return value;
		case 2:
			return status;
		}
		return null;
	}

	@Override
	public int getPropertyCount() {

		return 3;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable arg1, PropertyInfo info) {

		switch (index) {
		case 0:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "name";
			break;
		case 1:
			info.type = Double.class;
			info.name = "value";
			break;
		case 2:
			info.type = Status.class;
			info.name = "status";
			break;
		}

	}

	@Override
	public void setProperty(int index, Object val) {

		switch (index) {
		case 0:
			name = val.toString();
			break;

		case 1:
			value = Double.parseDouble(val.toString());
			break;

		case 2:
			// Expects a Status instance; any other type throws ClassCastException.
			status = (Status) val;
			break;

		}

	}

}
