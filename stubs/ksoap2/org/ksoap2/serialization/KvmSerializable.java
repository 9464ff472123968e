// Stands in for ksoap2's org.ksoap2.serialization.KvmSerializable: an object written as one child element per property index.
package org.ksoap2.serialization;

import java.util.Hashtable;

public interface KvmSerializable {

	Object getProperty(int index);

	int getPropertyCount();

	/** Fills info.name (the element name) and info.type for the index. */
	void getPropertyInfo(int index, @SuppressWarnings("rawtypes") Hashtable properties, PropertyInfo info);

	void setProperty(int index, Object value);
}
