/*
 * Represents a shopping cart exchanged with the SOAP service through ksoap2, including its
 * entries, affiliate ids, a collective-order flag and a total price. The SoapObject constructor
 * reads simple elements as primitives and hands the two list elements to ArrayOfCartEntry and
 * ArrayOfAffiliateId, which parse them. getPropertyCount, getPropertyInfo, getProperty and
 * setProperty share one index order, from 0 (id) to 7 (affiliateIds), which ksoap2 uses when
 * writing or filling the cart. The nested OrderType enum pairs each order kind with a fixed
 * number.
 */
package de.cyvovo.medpex.webservice.webshopmodel;

import java.io.Serializable;
import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class Cart implements KvmSerializable, Serializable {

    public String NAMESPACE = " http://webservice.shop.factfinder.de";
	
	public String id, voucherCode, name, date;

    public ArrayOfCartEntry cartEntryList;

    public boolean isCollectiveOrderCart;

    public double totalPrice;

    public ArrayOfAffiliateId affiliateIds;

	/**
	 * Each constant stores a number returned by getValue: NORMAL gives 1, COLLECTIVE 2 and UNKNOWN
	 * 3. ordinal() would give 0, 1 and 2 instead, so use getValue when the number matters.
	 */
	public enum OrderType{
        NORMAL(1), COLLECTIVE(2), UNKNOWN(3);

        private int value;

        OrderType(int value)
        {
            this.value = value;
        }

        public int getValue()
        {
            return value;
        }
    }

    public Cart() {

    }

    public Cart(SoapObject soapObject) {

        Object property;

        if (soapObject.hasProperty("id")) {
            property = soapObject.getProperty("id");
            if (property.getClass().equals(SoapPrimitive.class)) {
                id = property.toString();
            }

        }

        if (soapObject.hasProperty("voucherCode")) {
            property = soapObject.getProperty("voucherCode");

            if (property.getClass().equals(SoapPrimitive.class)) {
                voucherCode = property.toString();
            }

        }

        if (soapObject.hasProperty("name")) {
            property = soapObject.getProperty("name");
            if (property.getClass().equals(SoapPrimitive.class)) {
                name = property.toString();
            }

        }

        if (soapObject.hasProperty("date")) {
            property = soapObject.getProperty("date");

            if (property.getClass().equals(SoapPrimitive.class)) {
                date = property.toString();
            }

        }

        if (soapObject.hasProperty("cartEntryList")) {
            // The element is cast straight to SoapObject with no class check, so the list must
            // arrive as a complex object; ArrayOfCartEntry does the parsing.
            cartEntryList = new ArrayOfCartEntry((SoapObject) soapObject.getProperty("cartEntryList"));
        }

        if (soapObject.hasProperty("isCollectiveOrderCart")) {
            property = soapObject.getProperty("isCollectiveOrderCart");

            if (property.getClass().equals(SoapPrimitive.class)) {
                isCollectiveOrderCart = Boolean.parseBoolean(property.toString());
            }

        }

        if (soapObject.hasProperty("totalPrice")) {
            property = soapObject.getProperty("totalPrice");

            if (property.getClass().equals(SoapPrimitive.class)) {
                // parseDouble reads text such as "12.5" as 12.5 and throws NumberFormatException
                // on text that is not a number; a missing element leaves totalPrice at 0.0.
                totalPrice = Double.parseDouble(property.toString());
            }

        }

        if (soapObject.hasProperty("affiliateIds")) {
            // Uses the same direct cast as cartEntryList; ArrayOfAffiliateId parses the affiliate
            // list.
            affiliateIds = new ArrayOfAffiliateId((SoapObject) soapObject.getProperty("affiliateIds"));
        }
    }

    @Override
    public Object getProperty(int propertyIndex) {
        Object result = null;

        switch (propertyIndex) {
            case 0:
                result = id;
                break;
            case 1:
                result = voucherCode;
                break;
            case 2:
                result = name;
                break;
            case 3:
                result = date;
                break;
            case 4:
                result = cartEntryList;
                break;
            case 5:
                result = isCollectiveOrderCart;
                break;
            case 6:
                // The double is boxed to Double here, matching the Double.class declared for index
                // 6 in getPropertyInfo.
                result = totalPrice;
                break;
            case 7:
                result = affiliateIds;
                break;
        }


        return result;
    }

    @Override
    public int getPropertyCount() {
        return 8;
    }

    @Override
    public void getPropertyInfo(int propertyIndex, Hashtable properties, PropertyInfo info) {

        switch (propertyIndex) {
            case 0:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "id";
                break;
            case 1:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "voucherCode";
                break;
            case 2:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "name";
                break;
            case 3:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "date";
                break;
            case 4:
                // Both list properties are declared as vectors, and getProperty returns the list
                // objects themselves for indexes 4 and 7.
                info.type = PropertyInfo.VECTOR_CLASS;
                info.name = "cartEntryList";
                break;
            case 5:
                info.type = PropertyInfo.BOOLEAN_CLASS;
                info.name = "isCollectiveOrderCart";
                break;
            case 6:
                info.type = Double.class;
                info.name = "totalPrice";
                break;
            case 7:
                info.type = PropertyInfo.VECTOR_CLASS;
                info.name = "affiliateIds";
                break;

        }

    }

    @Override
    public void setProperty(int index, Object value) {

        switch (index) {
            case 0:
                // A null value leaves the current id in place. The other string, flag and number
                // cases call toString directly, so they throw NullPointerException on null.
                id = value != null ? value.toString() : id;
                break;
            case 1:
                voucherCode = value.toString();
                break;
            case 2:
                name = value.toString();
                break;
            case 3:
                date = value.toString();
                break;
            case 4:
                // List values are cast, not converted, so the caller must pass an ArrayOfCartEntry
                // here and an ArrayOfAffiliateId at index 7, or a ClassCastException follows.
                cartEntryList = (ArrayOfCartEntry) value;
                break;
            case 5:
                isCollectiveOrderCart = Boolean.parseBoolean(value.toString());
                break;
            case 6:
                // Parses the text form: a Double of 9.99 gives "9.99" and back 9.99, while text
                // that is not a number throws NumberFormatException.
                totalPrice = Double.parseDouble(value.toString());
                break;
            case 7:
                affiliateIds = (ArrayOfAffiliateId) value;
                break;

        }

    }
}
