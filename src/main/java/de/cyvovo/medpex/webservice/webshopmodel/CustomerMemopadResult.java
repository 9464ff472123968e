/*
 * Holds a memo pad reply. The constructor scans a SoapObject's children by position, turning each
 * nested object into the cart and adding each primitive's text to messageList. The index accessors
 * expose cart as 0 and messageList as 1 to ksoap2.
 */
package de.cyvovo.medpex.webservice.webshopmodel;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class CustomerMemopadResult implements KvmSerializable {

	public String NAMESPACE = " http://webservice.shop.factfinder.de";

	public Cart cart;
	public ArrayOfString messageList;

	public CustomerMemopadResult() {

	}

	public CustomerMemopadResult(SoapObject soapResult) {

		// With a null argument or no matching children both fields stay null; if there are several
		// nested objects, only the last becomes the cart.
		if (soapResult != null) {
			int size = soapResult.getPropertyCount();
			// nested objects carry the cart, primitives are messages
			for (int i = 0; i < size; i++) {
				Object property = soapResult.getProperty(i);
				if (property.getClass().equals(SoapObject.class)) {
					SoapObject soapCart = (SoapObject) property;
					cart = new Cart(soapCart);
				} else if (property.getClass().equals(SoapPrimitive.class)) {
					SoapPrimitive soapPrimitive = (SoapPrimitive) property;
					// The list is created on the first primitive, so a reply without primitive
					// children yields null rather than an empty list.
					if (messageList == null) {
						messageList = new ArrayOfString();
					}
					messageList.add(soapPrimitive.toString());
				}
			}

		}

	}

	@Override
	public Object getProperty(int index) {
		switch (index) {
		case 0:
			return cart;
		case 1:
			return messageList;
		}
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
			info.type = Cart.class;
			info.name = "cart";
			break;
		case 1:
			info.type = PropertyInfo.VECTOR_CLASS;
			info.name = "messageList";
			break;
		default:
			break;
		}
	}

	@Override
	public void setProperty(int index, Object value) {
		switch (index) {
		case 0:
			cart = (Cart) value;
			break;
		case 1:
			messageList = (ArrayOfString) value;
			break;
		default:
			break;
		}
	}

}
