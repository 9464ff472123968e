/*
 * Models one shop order: code, date and status strings, payment and delivery addresses, a payment
 * setting, a mailing type, the entries, a total price and the tax totals. Parsing from a
 * SoapObject hands each nested element to its own type's SoapObject constructor, so a response
 * tree becomes objects from the top down. The KvmSerializable methods expose the ten fields by a
 * fixed index 0-9, which getProperty, getPropertyInfo and setProperty share and getPropertyCount
 * counts. Because Order also implements Serializable, each non-null nested value must itself be
 * Serializable for Java serialization to succeed.
 */
package de.cyvovo.medpex.webservice.webshopmodel;

import java.io.Serializable;
import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

@SuppressWarnings("unchecked")
public class Order implements KvmSerializable, Serializable {
    public String NAMESPACE =" http://webservice.shop.factfinder.de";
    public String code;
    public String date;
    public String status;
    public Address paymentAddress;
    public Address deliveryAddress;
    public PaymentSetting paymentSetting;
    public MailingType mailingType;
    public ArrayOfCartEntry orderEntries;
    public double totalPrice;
    public ArrayOfTax totalTax;

    public Order(){ }

    /**
     * A scalar field is set only when its element exists and holds exactly a SoapPrimitive;
     * otherwise it keeps null or 0.0.
     */
    public Order(SoapObject soapObject) {
        if (soapObject.hasProperty("code")) {
               Object obj = soapObject.getProperty("code");
               if (obj.getClass().equals(SoapPrimitive.class)) {
                       code = obj.toString();
               }
        }
        if (soapObject.hasProperty("date"))
        {
                Object obj = soapObject.getProperty("date");
                if (obj.getClass().equals(SoapPrimitive.class))
                {
                        date = obj.toString();
                }
        }
        if (soapObject.hasProperty("status"))
        {
                Object obj = soapObject.getProperty("status");
                if (obj.getClass().equals(SoapPrimitive.class))
                {
                        status = obj.toString();
                }
        }
        if (soapObject.hasProperty("paymentAddress"))
        {
                // Each nested element is cast to SoapObject without a check. An element that
                // arrived as a primitive throws ClassCastException, and the whole order fails to
                // build.
                paymentAddress = new Address((SoapObject) soapObject.getProperty("paymentAddress"));
        }
        if (soapObject.hasProperty("deliveryAddress"))
        {
			deliveryAddress = new Address((SoapObject) soapObject.getProperty("deliveryAddress"));
        }
        if (soapObject.hasProperty("paymentSetting"))
        {
			paymentSetting = new PaymentSetting((SoapObject) soapObject.getProperty("paymentSetting"));
        }
        if (soapObject.hasProperty("mailingType"))
        {
            mailingType = new MailingType((SoapObject) soapObject.getProperty("mailingType"));
        }
        if (soapObject.hasProperty("orderEntries"))
        {
            // The entries element is passed whole to ArrayOfCartEntry rather than read item by
            // item here.
            orderEntries = new ArrayOfCartEntry((SoapObject) soapObject.getProperty("orderEntries"));
        }
        if (soapObject.hasProperty("totalPrice")) {
                Object obj = soapObject.getProperty("totalPrice");
                if (obj.getClass().equals(SoapPrimitive.class)){
                        // Text such as "19.90" parses to 19.9. Text that is not a double throws
                        // NumberFormatException.
                        totalPrice = Double.parseDouble(obj.toString());
                }
        }
        if (soapObject.hasProperty("totalTax"))
        {
            totalTax = new ArrayOfTax((SoapObject) soapObject.getProperty("totalTax"));
        }
    }

    @Override
    public Object getProperty(int index) {
        // Indices outside 0-9 return null, and totalPrice comes back boxed as a Double.
        switch(index) {
            case 0:
                return code;
            case 1:
                return date;
            case 2:
                return status;
            case 3:
                return paymentAddress;
            case 4:
                return deliveryAddress;
            case 5:
                return paymentSetting;
            case 6:
                return mailingType;
            case 7:
                return orderEntries;
            case 8:
                return totalPrice;
            case 9:
                return totalTax;
        }
        return null;
    }

    @Override
    public int getPropertyCount() { return 10; }

    @Override
    public void getPropertyInfo(int index, @SuppressWarnings("rawtypes") Hashtable arg1, PropertyInfo info)
    {
        switch(index) {
            case 0:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "code";
                break;
            case 1:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "date";
                break;
            case 2:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "status";
                break;
            case 3:
                info.type = Address.class;
                info.name = "paymentAddress";
                break;
            case 4:
                info.type = Address.class;
                info.name = "deliveryAddress";
                break;
            case 5:
                info.type = PaymentSetting.class;
                info.name = "paymentSetting";
                break;
            case 6:
                info.type = MailingType.class;
                info.name = "mailingType";
                break;
            case 7:
                // Index 7 is declared with ksoap2's vector type constant, while the other nested
                // entries use their own classes.
                info.type = PropertyInfo.VECTOR_CLASS;
                info.name = "orderEntries";
                break;
            case 8:
                // totalPrice is typed as Double.class, the same way MailingType types its costs.
                info.type = Double.class;
                info.name = "totalPrice";
                break;
            case 9:
                info.type = ArrayOfTax.class;
                info.name = "totalTax";
                break;
        }
    }

    @Override
    public void setProperty(int index, Object obj) {
        // Object-typed indices cast obj directly and accept null. The string indices and
        // totalPrice call toString, so they need a non-null obj, and other indices are ignored.
        switch(index){
            case 0:
                code = obj.toString();
                break;
            case 1:
                date = obj.toString();
                break;
            case 2:
                status = obj.toString();
                break;
            case 3:
                paymentAddress = (Address) obj;
                break;
            case 4:
                deliveryAddress = (Address) obj;
                break;
            case 5:
                paymentSetting = (PaymentSetting) obj;
                break;
            case 6:
                mailingType = (MailingType) obj;
                break;
            case 7:
                orderEntries = (ArrayOfCartEntry) obj;
                break;
            case 8:
                // Any object whose text is a double works, such as a Double 12.5 or the string
                // "12.5".
                totalPrice = Double.parseDouble(obj.toString());
                break;
            case 9:
                totalTax = (ArrayOfTax) obj;
                break;
        }
    }
}
