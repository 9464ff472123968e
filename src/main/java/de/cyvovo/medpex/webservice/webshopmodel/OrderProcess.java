/*
 * Ties a Cart and a User to a string id in ksoap2 serializable form. The constructor builds the
 * nested Cart and User from their SoapObject elements and copies the id only when it is a
 * primitive value. The indexed methods then expose cart, id and user at 0, 1 and 2, an order that
 * getProperty, getPropertyInfo and setProperty must all share.
 */
package de.cyvovo.medpex.webservice.webshopmodel;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

@SuppressWarnings("unchecked")
public class OrderProcess implements KvmSerializable
{
    public String NAMESPACE =" http://webservice.shop.factfinder.de";
    public Cart cart;
    public String id;
    public User user;

    public OrderProcess(){ }

    public OrderProcess(SoapObject soapObject) {
        // The nested cart and user are cast to SoapObject without a check, so a primitive element
        // there throws ClassCastException.
        if (soapObject.hasProperty("cart")) {
            cart = new Cart((SoapObject) soapObject.getProperty("cart"));
        }
        if (soapObject.hasProperty("id"))
        {
            Object obj = soapObject.getProperty("id");
            if (obj.getClass().equals(SoapPrimitive.class)) {
                id = obj.toString();
            }
        }
        if (soapObject.hasProperty("user")) {
            user = new User((SoapObject) soapObject.getProperty("user"));
        }
    }

    @Override
    public Object getProperty(int index) {
        switch(index){
            case 0:
                return cart;
            case 1:
                return id;
            case 2:
                return user;
        }
        return null;
    }
    @Override
    public int getPropertyCount() {
        // Three, matching the indices handled in each switch.
        return 3;
    }

    @Override
    public void getPropertyInfo(int index, @SuppressWarnings("rawtypes") Hashtable arg1, PropertyInfo info) {
        switch(index)
        {
            case 0:
                info.type = Cart.class;
                info.name = "cart";
                break;
            case 1:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "id";
                break;
            case 2:
                info.type = User.class;
                info.name = "user";
                break;
        }
    }

    @Override
    public void setProperty(int index, Object obj) {
        // Index 1 calls toString and needs a non-null obj. Indices 0 and 2 cast and accept null,
        // and other indices are ignored.
        switch(index){
            case 0:
                cart = (Cart) obj;
                break;
            case 1:
                id = obj.toString();
                break;
            case 2:
                user = (User) obj;
                break;
        }
    }
}
