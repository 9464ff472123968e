package de.cyvovo.medpex.webservice.webshopmodel;

import java.util.Hashtable;
import java.util.Vector;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * List sent as one element per item, each named after the item type. The ArrayOf* classes extend
 * it; their SoapObject constructors read one item per child element, in document order.
 */
public class KvmVector<T> extends Vector<T> implements KvmSerializable {

	private final String itemName;

	protected KvmVector(String itemName) {
		this.itemName = itemName;
	}

	@Override
	public T getProperty(int index) {
		return get(index);
	}

	@Override
	public int getPropertyCount() {
		return size();
	}

	@Override
	public void getPropertyInfo(int index, @SuppressWarnings("rawtypes") Hashtable properties, PropertyInfo info) {
		info.name = itemName;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void setProperty(int index, Object value) {
		set(index, (T) value);
	}
}
