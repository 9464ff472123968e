/*
 * Holds the result of a cart check as a ksoap2 KvmSerializable. The SoapObject constructor fills
 * status, cart and collectiveOrderPossible from child elements found by name. getProperty,
 * getPropertyInfo and setProperty expose the same three fields to ksoap2 by index. The three
 * switches and getPropertyCount share one index order (0 status, 1 cart, 2
 * collectiveOrderPossible), so they must change together.
 */
package de.cyvovo.medpex.webservice.webshopmodel;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class CartCheckResult implements KvmSerializable {

	public String NAMESPACE = " http://webservice.shop.factfinder.de";
	public Cart cart;
	public boolean collectiveOrderPossible;
	public ArrayOfStatus status;

	public CartCheckResult() {

	}

	/**
	 * Each field is set only when its element is present; otherwise status and cart stay null and
	 * collectiveOrderPossible stays false.
	 */
	public CartCheckResult(SoapObject soapResult) {

		if (soapResult.hasProperty("status")) {
			status = new ArrayOfStatus((SoapObject) soapResult.getProperty("status"));
		}
		if (soapResult.hasProperty("cart")) {
			cart = new Cart((SoapObject) soapResult.getProperty("cart"));
		}
		if (soapResult.hasProperty("collectiveOrderPossible")) {

			Object property = soapResult.getProperty("collectiveOrderPossible");
			// Boolean.parseBoolean gives true only for "true" in any letter case, so "TRUE" gives
			// true while "1" or "yes" give false.
			if (property.getClass().equals(SoapPrimitive.class)) {
				collectiveOrderPossible = Boolean.parseBoolean(property.toString());
			}
		}
	}

	@Override
	public Object getProperty(int index) {
		switch (index) {
		case 0:
			return status;
		case 1:
			return cart;
		case 2:
			return collectiveOrderPossible;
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
			info.type = PropertyInfo.VECTOR_CLASS;
			info.name = "status";
			break;
		case 1:
			info.type = Cart.class;
			info.name = "cart";
			break;
		case 2:
			info.type = PropertyInfo.BOOLEAN_CLASS;
			info.name = "collectiveOrderPossible";
			break;
		default:
			break;
		}
	}

	@Override
	public void setProperty(int index, Object value) {
		switch (index) {
		case 0:
			status = (ArrayOfStatus) value;
			break;
		case 1:
			cart = (Cart) value;
			break;
		case 2:
			collectiveOrderPossible = Boolean.parseBoolean(value.toString());
			break;
		default:
			break;
		}
	}

}
