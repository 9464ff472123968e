/*
 * Carries one application setting, made of an enum key, a flag and a string value, between a
 * ksoap2 SoapObject and Java fields. The SoapObject constructor reads the elements by name. The
 * four KvmSerializable methods share the index order key, keySpecified, value for writing and
 * filling.
 */
package de.cyvovo.medpex.webservice.webshopmodel;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class ApplicationSetting implements KvmSerializable {

	public String NAMESPACE = " http://webservice.shop.factfinder.de";
	
	public WS_Enums.ApplicationParameter key;
	/**
	 * Parsed from its own element; it is false both when the element is absent and when its text
	 * is anything other than "true" in any letter case.
	 */
	public boolean keySpecified;
	public String value;

    public ApplicationSetting() {

    }

    public ApplicationSetting(SoapObject soapObject) {

        Object property;
        if (soapObject.hasProperty("key")) {

            property = soapObject.getProperty("key");

            // The class check is exact: only a SoapPrimitive is converted, so a nested SoapObject
            // under "key" leaves key null.
            if (property.getClass().equals(SoapPrimitive.class)) {
                key = WS_Enums.ApplicationParameter.fromString(property.toString());
            }

        }
        if (soapObject.hasProperty("keySpecified")) {

            property = soapObject.getProperty("keySpecified");

            if (property.getClass().equals(SoapPrimitive.class)) {
                keySpecified = Boolean.parseBoolean(property.toString());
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
                // The key is written in the enum's string form, which matches the STRING_CLASS
                // type given for index 0.
                result = key.toString();
                break;
            case 1:
                result = keySpecified;
                break;
            case 2:
                result = value;
                break;

        }

        return result;
    }

    @Override
    public int getPropertyCount() {
        // Three properties, matching the three cases in getProperty, getPropertyInfo and
        // setProperty.
        return 3;
    }

    @Override
    public void getPropertyInfo(int propertyIndex, Hashtable properties, PropertyInfo info) {

        switch (propertyIndex) {

            case 0:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "key";
                break;
            case 1:
                info.type = PropertyInfo.BOOLEAN_CLASS;
                info.name = "keySpecified";
                break;
            case 2:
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
                key = WS_Enums.ApplicationParameter.fromString(value.toString());
                break;
            case 1:
                keySpecified = Boolean.parseBoolean(value.toString());
                break;
            case 2:
                // this.value is needed because the parameter, also named value, shadows the field.
                this.value = value.toString();
                break;

        }

    }
}
