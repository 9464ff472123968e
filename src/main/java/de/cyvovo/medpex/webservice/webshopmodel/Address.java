/*
 * Maps a postal address record between a ksoap2 SoapObject and Java fields so it can be read from
 * and sent to the SOAP service. The SoapObject constructor pulls in each named element and leaves
 * absent or non-primitive elements at their defaults. getPropertyCount, getPropertyInfo,
 * getProperty and setProperty share one fixed index order, from 0 (id) to 18 (uniqueCartId), which
 * ksoap2 walks when writing or filling the object. Indexes 0 to 14 and 18 travel as strings, and
 * 15 to 17 as booleans. createSimpleAddress derives a copy that carries only the id.
 */
package de.cyvovo.medpex.webservice.webshopmodel;

import java.io.Serializable;
import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class Address implements KvmSerializable, Serializable {

    public String NAMESPACE = " http://webservice.shop.factfinder.de";
	
	/**
	 * String fields declared in the same order as indexes 0 to 14; each stays null when the
	 * incoming SoapObject lacks the element or carries it as a non-primitive.
	 */
	public String id, name, addressType, title, firstname, lastname, company, appartment, city, street, streetnumber,
            postalcode, phone, email, country;

    /**
     * Boolean flags for indexes 15 to 17; they default to false, so after parsing a missing
     * element cannot be told apart from an explicit false.
     */
    public boolean defaultPaymentAddress, defaultDeliveryAddress, addressAlreadyChecked;

    /**
     * Sent at index 18, after the flags, so it must stay last in all three index switches.
     */
    public String uniqueCartId;

    public Address() {

    }

    /**
     * Builds an address from a received SoapObject by checking each element name on its own; the
     * order of the checks does not matter, since each one writes a different field.
     */
    public Address(SoapObject soapObject) {

        Object property;

        // hasProperty keeps absent elements from being looked up, so fields the server left out
        // simply keep their defaults.
        if (soapObject.hasProperty("id")) {
            property = soapObject.getProperty("id");

            // The class comparison is exact, so only a SoapPrimitive itself is accepted; a nested
            // SoapObject under the same name is skipped rather than turned into text.
            if (property.getClass().equals(SoapPrimitive.class)) {
                id = property.toString();
            }

        }

        if (soapObject.hasProperty("name")) {
            property = soapObject.getProperty("name");

            if (property.getClass().equals(SoapPrimitive.class)) {
                name = property.toString();
            }

        }

        if (soapObject.hasProperty("addressType")) {
            property = soapObject.getProperty("addressType");
            if (property.getClass().equals(SoapPrimitive.class)) {
                addressType = property.toString();
            }

        }

        if (soapObject.hasProperty("title")) {
            property = soapObject.getProperty("title");
            if (property.getClass().equals(SoapPrimitive.class)) {
                title = property.toString();
            }

        }

        if (soapObject.hasProperty("firstname")) {
            property = soapObject.getProperty("firstname");
            if (property.getClass().equals(SoapPrimitive.class)) {
                firstname = property.toString();
            }

        }

        if (soapObject.hasProperty("lastname")) {
            property = soapObject.getProperty("lastname");
            if (property.getClass().equals(SoapPrimitive.class)) {
                lastname = property.toString();
            }

        }

        if (soapObject.hasProperty("company")) {
            property = soapObject.getProperty("company");
            if (property.getClass().equals(SoapPrimitive.class)) {
                company = property.toString();
            }

        }

        if (soapObject.hasProperty("appartment")) {
            property = soapObject.getProperty("appartment");
            if (property.getClass().equals(SoapPrimitive.class)) {
                appartment = property.toString();
            }

        }

        if (soapObject.hasProperty("city")) {
            property = soapObject.getProperty("city");
            if (property.getClass().equals(SoapPrimitive.class)) {
                city = property.toString();
            }

        }

        if (soapObject.hasProperty("street")) {
            property = soapObject.getProperty("street");
            if (property.getClass().equals(SoapPrimitive.class)) {
                street = property.toString();
            }

        }

        if (soapObject.hasProperty("streetnumber")) {
            property = soapObject.getProperty("streetnumber");
            if (property.getClass().equals(SoapPrimitive.class)) {
                streetnumber = property.toString();
            }

        }

        if (soapObject.hasProperty("postalcode")) {
            property = soapObject.getProperty("postalcode");
            if (property.getClass().equals(SoapPrimitive.class)) {
                postalcode = property.toString();
            }

        }

        if (soapObject.hasProperty("phone")) {
            property = soapObject.getProperty("phone");
            if (property.getClass().equals(SoapPrimitive.class)) {
                phone = property.toString();
            }

        }

        if (soapObject.hasProperty("email")) {
            property = soapObject.getProperty("email");
            if (property.getClass().equals(SoapPrimitive.class)) {
                email = property.toString();
            }

        }

        if (soapObject.hasProperty("country")) {
            property = soapObject.getProperty("country");
            if (property.getClass().equals(SoapPrimitive.class)) {
                country = property.toString();
            }

        }

        if (soapObject.hasProperty("defaultPaymentAddress")) {
            property = soapObject.getProperty("defaultPaymentAddress");
            if (property.getClass().equals(SoapPrimitive.class)) {
                // parseBoolean yields true only for the text "true" in any letter case, so "1",
                // "yes" or an empty value all become false.
                defaultPaymentAddress = Boolean.parseBoolean(property.toString());
            }

        }

        if (soapObject.hasProperty("defaultDeliveryAddress")) {
            property = soapObject.getProperty("defaultDeliveryAddress");
            if (property.getClass().equals(SoapPrimitive.class)) {
                defaultDeliveryAddress = Boolean.parseBoolean(property.toString());
            }

        }

        if (soapObject.hasProperty("addressAlreadyChecked")) {
            property = soapObject.getProperty("addressAlreadyChecked");
            if (property.getClass().equals(SoapPrimitive.class)) {
                addressAlreadyChecked = Boolean.parseBoolean(property.toString());
            }

        }

        if (soapObject.hasProperty("uniqueCartId")) {
            property = soapObject.getProperty("uniqueCartId");
            if (property.getClass().equals(SoapPrimitive.class)) {
                uniqueCartId = property.toString();
            }

        }

    }

    /**
     * Returns the field for a ksoap2 index; the booleans are boxed to Boolean, and any index
     * outside 0 to 18 returns null.
     */
    @Override
    public Object getProperty(int propertyIndex) {

        Object result = null;

        // This index order mirrors getPropertyInfo; moving a case in one switch without the other
        // would send a value under the wrong element name.
        switch (propertyIndex) {
            case 0:
                result = id;
                break;
            case 1:
                result = name;
                break;
            case 2:
                result = addressType;
                break;
            case 3:
                result = title;
                break;
            case 4:
                result = firstname;
                break;
            case 5:
                result = lastname;
                break;
            case 6:
                result = company;
                break;
            case 7:
                result = appartment;
                break;
            case 8:
                result = city;
                break;
            case 9:
                result = street;
                break;
            case 10:
                result = streetnumber;
                break;
            case 11:
                result = postalcode;
                break;
            case 12:
                result = phone;
                break;
            case 13:
                result = email;
                break;
            case 14:
                result = country;
                break;
            case 15:
                result = defaultPaymentAddress;
                break;
            case 16:
                result = defaultDeliveryAddress;
                break;
            case 17:
                result = addressAlreadyChecked;
                break;
            case 18:
                result = uniqueCartId;
                break;

        }

        return result;
    }

    /**
     * Must equal the number of cases handled by getProperty and getPropertyInfo; ksoap2 asks for
     * indexes 0 through count minus one, so 19 here covers id through uniqueCartId.
     */
    @Override
    public int getPropertyCount() {
        return 19;
    }

    /**
     * Fills in the name and type that ksoap2 writes for each index; the names must match the
     * element names the constructor reads, so an address round-trips with the same keys.
     */
    @Override
    public void getPropertyInfo(int propertyIndex, Hashtable properties, PropertyInfo info) {

        switch (propertyIndex) {
            case 0:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "id";
                break;
            case 1:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "name";
                break;
            case 2:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "addressType";
                break;
            case 3:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "title";
                break;
            case 4:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "firstname";
                break;
            case 5:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "lastname";
                break;
            case 6:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "company";
                break;
            case 7:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "appartment";
                break;
            case 8:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "city";
                break;
            case 9:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "street";
                break;
            case 10:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "streetnumber";
                break;
            case 11:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "postalcode";
                break;
            case 12:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "phone";
                break;
            case 13:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "email";
                break;
            case 14:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "country";
                break;
            case 15:
                // Declared as boolean so the flags are written as boolean values rather than text,
                // matching the Boolean objects getProperty returns for indexes 15 to 17.
                info.type = PropertyInfo.BOOLEAN_CLASS;
                info.name = "defaultPaymentAddress";
                break;
            case 16:
                info.type = PropertyInfo.BOOLEAN_CLASS;
                info.name = "defaultDeliveryAddress";
                break;
            case 17:
                info.type = PropertyInfo.BOOLEAN_CLASS;
                info.name = "addressAlreadyChecked";
                break;
            case 18:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "uniqueCartId";
                break;
            default:
                break;
        }

    }

    /**
     * Sets a field using the same index order. Every value is converted through toString, so a
     * null value throws NullPointerException for any index from 0 to 18, while other indexes fall
     * to the default branch and change nothing.
     */
    @Override
    public void setProperty(int index, Object value) {

        switch (index) {
            case 0:
                id = value.toString();
                break;
            case 1:
                name = value.toString();
                break;
            case 2:
                addressType = value.toString();
                break;
            case 3:
                title = value.toString();
                break;
            case 4:
                firstname = value.toString();
                break;
            case 5:
                lastname = value.toString();
                break;
            case 6:
                company = value.toString();
                break;
            case 7:
                appartment = value.toString();
                break;
            case 8:
                city = value.toString();
                break;
            case 9:
                street = value.toString();
                break;
            case 10:
                streetnumber = value.toString();
                break;
            case 11:
                postalcode = value.toString();
                break;
            case 12:
                phone = value.toString();
                break;
            case 13:
                email = value.toString();
                break;
            case 14:
                country = value.toString();
                break;
            case 15:
                // Uses the same parsing rule as the constructor: a value of Boolean.TRUE gives the
                // text "true" and so true, while any other text gives false.
                defaultPaymentAddress = Boolean.parseBoolean(value.toString());
                break;
            case 16:
                defaultDeliveryAddress = Boolean.parseBoolean(value.toString());
                break;
            case 17:
                addressAlreadyChecked = Boolean.parseBoolean(value.toString());
                break;
            case 18:
                uniqueCartId = value.toString();
                break;
            default:
                break;
        }

    }

    /**
     * Returns a new Address whose only set field is id; all its other strings are null and all its
     * flags are false.
     */
    public Address createSimpleAddress() {

        Address simpleAddress = new Address();
        // Only the id is copied; the new object shares no other state with this one.
        simpleAddress.id = this.id;

        return simpleAddress;
    }

}
