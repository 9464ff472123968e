/*
 * Holds one customer review as a ksoap2 KvmSerializable bean. The SoapObject constructor copies
 * each known child element into a field. The four indexed methods expose the same seven fields by
 * a fixed index, from 0 title through 6 reviewRatingQuantity. That index-to-field mapping must
 * match across getProperty, getPropertyInfo and setProperty, because the serializer takes a
 * property's name and type from getPropertyInfo and its value from getProperty for the same index.
 */
package de.cyvovo.medpex.webservice.webshopmodel;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

@SuppressWarnings("unchecked")
public class CustomerReview implements KvmSerializable
{
	public String NAMESPACE =" http://webservice.shop.factfinder.de";
	public String title;
	public String date;
	public String text;
	public String author;
	public String rating;
	public int reviewRating;
	public int reviewRatingQuantity;


	public CustomerReview(){ }

	/**
	 * A field is set only when its element is present and its value's class is exactly
	 * SoapPrimitive, so subclasses are also skipped. Otherwise the field keeps its default: null
	 * for the strings and 0 for the two ints.
	 */
	public CustomerReview(SoapObject soapObject)
	{
		if (soapObject.hasProperty("title"))
		{
			Object obj = soapObject.getProperty("title");
			if (obj.getClass().equals(SoapPrimitive.class))
			{
				title = obj.toString();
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
		if (soapObject.hasProperty("text"))
		{
			Object obj = soapObject.getProperty("text");
			if (obj.getClass().equals(SoapPrimitive.class))
			{
				text = obj.toString();
			}
		}
		if (soapObject.hasProperty("author"))
		{
			Object obj = soapObject.getProperty("author");
			if (obj.getClass().equals(SoapPrimitive.class))
			{
				author = obj.toString();
			}
		}
		if (soapObject.hasProperty("rating"))
		{
			Object obj = soapObject.getProperty("rating");
			if (obj.getClass().equals(SoapPrimitive.class))
			{
				rating = obj.toString();
			}
		}
		if (soapObject.hasProperty("reviewRating"))
		{
			Object obj = soapObject.getProperty("reviewRating");
			if (obj.getClass().equals(SoapPrimitive.class)){
			// Integer.parseInt throws NumberFormatException for text that is not a whole number,
			// such as "4.5" or empty text. The exception propagates out of the constructor.
			reviewRating = Integer.parseInt(obj.toString());
			}
		}
		if (soapObject.hasProperty("reviewRatingQuantity"))
		{
			Object obj = soapObject.getProperty("reviewRatingQuantity");
			if (obj.getClass().equals(SoapPrimitive.class)){
			reviewRatingQuantity = Integer.parseInt(obj.toString());
			}
		}
	}

	@Override
	public Object getProperty(int index)
	{
		// The int fields come back autoboxed as Integer, and any index outside 0-6 falls through
		// to null.
		switch(index){
		case 0:
			return title;
		case 1:
			return date;
		case 2:
			return text;
		case 3:
			return author;
		case 4:
			return rating;
		case 5:
			return reviewRating;
		case 6:
			return reviewRatingQuantity;
		}
		return null;
	}
	@Override
	public int getPropertyCount() {
		// Must equal the number of cases handled in the switches, since the serializer walks
		// indices from 0 up to this count.
		return 7;
	}

	@Override
	public void getPropertyInfo(int index, @SuppressWarnings("rawtypes") Hashtable arg1, PropertyInfo info) {
		// An unknown index leaves info unchanged.
		switch(index)
		{
		case 0:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "title";
			break;
		case 1:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "date";
			break;
		case 2:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "text";
			break;
		case 3:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "author";
			break;
		case 4:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "rating";
			break;
		case 5:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "reviewRating";
			break;
		case 6:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "reviewRatingQuantity";
			break;
		}
	}

	@Override
	public void setProperty(int index, Object obj) {
		// Every case calls toString, so obj must be non-null. For indices 5 and 6 its text must
		// parse as an int; an Integer 3 and the string "3" both give 3.
		switch(index){
		case 0:
			title = obj.toString();
			break;
		case 1:
			date = obj.toString();
			break;
		case 2:
			text = obj.toString();
			break;
		case 3:
			author = obj.toString();
			break;
		case 4:
			rating = obj.toString();
			break;
		case 5:
			reviewRating = Integer.parseInt(obj.toString());
			break;
		case 6:
			reviewRatingQuantity = Integer.parseInt(obj.toString());
			break;
		}
	}
}
