// Stands in for ksoap2's org.ksoap2.serialization.SoapObject: a request element with named properties, or an
// answer element with child elements (its properties, in document order, names may repeat).
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class SoapObject implements KvmSerializable {

	final String namespace;
	final String name;
	private final List<String> names = new ArrayList<String>();
	private final List<Object> values = new ArrayList<Object>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public void addProperty(String name, Object value) {
		names.add(name);
		values.add(value);
	}

	public boolean hasProperty(String name) {
		return names.contains(name);
	}

	/** The first property of that name, or null. */
	public Object getProperty(String name) {
		int index = names.indexOf(name);
		return index < 0 ? null : values.get(index);
	}

	@Override
	public Object getProperty(int index) {
		return values.get(index);
	}

	@Override
	public int getPropertyCount() {
		return values.size();
	}

	@Override
	public void getPropertyInfo(int index, @SuppressWarnings("rawtypes") Hashtable properties, PropertyInfo info) {
		info.name = names.get(index);
	}

	@Override
	public void setProperty(int index, Object value) {
		values.set(index, value);
	}
}
