/*
 * Pairs a Status with an Order, both parsed from nested SOAP elements and exposed at indices 0 and
 * 1 through the KvmSerializable methods.
 */
package de.cyvovo.medpex.webservice.webshopmodel;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

@SuppressWarnings("unchecked")
public class OrderItemsResult implements KvmSerializable
{
	public String NAMESPACE =" http://webservice.shop.factfinder.de";
	public Status status;
	public Order order;

	public OrderItemsResult(){ }

	/**
	 * Either part may be missing, which leaves that field null. A part that is present must be a
	 * SoapObject, or the cast throws ClassCastException.
	 */
	public OrderItemsResult(SoapObject soapObject)
	{
		if (soapObject.hasProperty("status"))
		{
			status = new Status((SoapObject) soapObject.getProperty("status"));
		}
		if (soapObject.hasProperty("order"))
		{
			order = new Order((SoapObject) soapObject.getProperty("order"));
		}
	}

	@Override
	public Object getProperty(int index)
	{
		switch(index){
		case 0:
			return status;
		case 1:
			return order;
		}
		// Any index other than 0 or 1 yields null.
		return null;
	}
	@Override
	public int getPropertyCount() {
		return 2;
	}

	@Override
	public void getPropertyInfo(int index, @SuppressWarnings("rawtypes") Hashtable arg1, PropertyInfo info) {
		switch(index)
		{
		case 0:
			info.type = Status.class;
			info.name = "status";
			break;
		case 1:
			info.type = Order.class;
			info.name = "order";
			break;
		}
	}

	@Override
	public void setProperty(int index, Object obj) {
		// The casts accept null but throw ClassCastException for a value of any other type;
		// unknown indices are ignored.
		switch(index){
		case 0:
			status = (Status) obj;
			break;
		case 1:
			order = (Order) obj;
			break;
		}
	}
}
