/*
 * Wraps the reply to an address create or update. The constructor walks the children of a
 * SoapObject by position, turning nested objects into status and collecting primitives into
 * suggestionList. The index accessors expose these two fields to ksoap2, with status at 0 and
 * suggestionList at 1.
 */
package de.cyvovo.medpex.webservice.webshopmodel;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class CreateOrUpdateAddressStatus implements KvmSerializable {

	public String NAMESPACE = " http://webservice.shop.factfinder.de";
	public Status status;
	public ArrayOfString suggestionList;

	public CreateOrUpdateAddressStatus() {

	}

	/**
	 * A null argument leaves both fields null. Each nested object replaces status, so the last one
	 * wins, and children of any other class are skipped.
	 */
	public CreateOrUpdateAddressStatus(SoapObject soapResult) {
		if (soapResult != null) {
			int size = soapResult.getPropertyCount();

			// nested objects carry the status, primitives are address suggestions
			for (int i = 0; i < size; i++) {

				Object property = soapResult.getProperty(i);
				if (property.getClass().equals(SoapObject.class)) {
					SoapObject soapStatus = (SoapObject) property;
					status = new Status(soapStatus);
				} else if (property.getClass().equals(SoapPrimitive.class)) {
					SoapPrimitive soapPrimitive = (SoapPrimitive) property;
					// The list is created lazily, so it stays null when there is no primitive
					// child; primitive children "A" then "B" give a two-entry list in that order.
					if (suggestionList == null) {
						suggestionList = new ArrayOfString();
					}
					suggestionList.add(soapPrimitive.toString());
				}
			}

		}

	}

	@Override
	public Object getProperty(int index) {
		switch (index) {
		case 0:
			return status;
		case 1:
			return suggestionList;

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
			info.type = Status.class;
			info.name = "status";
			break;
		case 1:
			info.type = PropertyInfo.VECTOR_CLASS;
			info.name = "suggestionList";
			break;

		default:
			break;
		}
	}

	@Override
	public void setProperty(int index, Object value) {
		switch (index) {
		case 0:
			status = (Status) value;
			break;
		case 1:
			suggestionList = (ArrayOfString) value;
			break;

		default:
			break;
		}
	}

}
