/*
 * Lets ksoap2 read and write XML Schema double values as Java Double objects, converting through
 * the element's text.
 */
package de.cyvovo.medpex.webservice.webshopmodel;

import java.io.IOException;

import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Maps Double to and from its Java text form, with a dot as decimal separator ("12.5").
 */
public class MarshalDouble implements Marshal {
	@Override
	public Object readInstance(XmlPullParser parser, String namespace,
			String name, PropertyInfo expected) throws IOException,
			XmlPullParserException {
		// Double.valueOf accepts text such as "12.5" or "1.0E10"; empty or other text throws
		// NumberFormatException.
		return Double.valueOf(parser.nextText());
	}

	@Override
	public void writeInstance(XmlSerializer writer, Object obj)
			throws IOException {
		// Double.toString writes e.g. "12.5", but "1.0E-4" for 0.0001.
		writer.text(obj.toString());
	}

	@Override
	public void register(SoapSerializationEnvelope cm) {
		// Binds the xsd double type to Double in this envelope, with this object handling both
		// directions.
		cm.addMapping(cm.xsd, "double", Double.class, this);
	}
}
