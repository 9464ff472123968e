/*
 * Holds one key/value pair of the enum-keyed additional-parameter map so it can travel over SOAP
 * with ksoap2. The SoapObject constructor reads an incoming entry by element name.
 * getPropertyCount, getPropertyInfo and getProperty describe the two properties by index when the
 * entry is written, and setProperty fills them by that same index. In every index method, index 0
 * is key and index 1 is value.
 */
package de.cyvovo.medpex.webservice.webshopmodel;

import java.io.Serializable;
import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class AdditionalParameters2stringMapEntry implements KvmSerializable, Serializable {

    public String NAMESPACE = " http://webservice.shop.factfinder.de";
	
	public WS_Enums.AdditionalParameter key;
	public String value;

    public AdditionalParameters2stringMapEntry() {

    }

    public AdditionalParameters2stringMapEntry(SoapObject soapObject) {

        Object property;

        // Each element is read only when it is present and its exact runtime class is
        // SoapPrimitive; otherwise the field keeps its default of null.
        if (soapObject.hasProperty("key")) {
            property = soapObject.getProperty("key");
            if (property.getClass().equals(SoapPrimitive.class)) {
                key = WS_Enums.AdditionalParameter
                        .fromString(property.toString());
            }

        }

        if (soapObject.hasProperty("value")) {
            property = soapObject.getProperty("value");
            if (property.getClass().equals(SoapPrimitive.class)) {
                value = property.toString();
            }

        }
    }

    @Override
    public Object getProperty(int propertyIndex) {
        Object result = null;

        switch (propertyIndex) {
            case 0:
                // The enum key is sent in its string form, which matches the STRING_CLASS type
                // declared for index 0 in getPropertyInfo.
                result = key.toString();

                break;

            case 1:
                result = value;

                break;

        }

        return result;
    }

    @Override
    public int getPropertyCount() {
        return 2;
    }

    @Override
    public void getPropertyInfo(int propertyIndex, Hashtable properties, PropertyInfo info) {

        switch (propertyIndex) {

            case 0:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "key";
                break;

            case 1:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "value";
                break;

        }

    }

    @Override
    public void setProperty(int index, Object value) {
        switch (index) {

            case 0:
                // The key is rebuilt from its text through fromString, the reverse of the toString
                // used in getProperty.
                key = WS_Enums.AdditionalParameter.fromString(value.toString());
                break;

            case 1:
                this.value = value.toString();
                break;

        }

    }
}
