/*
 * Reads and writes Status.StatusCode enum values as element text containing the constant name,
 * once registered on a ksoap2 envelope.
 */
package de.cyvovo.medpex.webservice.webshopmodel;

import java.io.IOException;

import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class MarshallStatusCode implements Marshal {

	@Override
	public Object readInstance(XmlPullParser parser, String namespace,
			String name, PropertyInfo expected) throws IOException,
			XmlPullParserException {

	    // Unknown or differently cased text makes valueOf throw IllegalArgumentException.
	    return Status.StatusCode.valueOf(parser.nextText());
	}

	@Override
	public void register(SoapSerializationEnvelope cm) {
	    
	    // Registers a fresh marshaller instance under the fixed namespace literal and the type
	    // name StatusCode.
	    cm.addMapping("http://webservice.shop.factfinder.de",
	        "StatusCode",Status.StatusCode.class, new MarshallStatusCode());
	}

	@Override
	public void writeInstance(XmlSerializer writer, Object obj)
			throws IOException {
		// Writes name(), which valueOf in readInstance turns back into the same constant.
		writer.text(((Status.StatusCode) obj).name());
	}
}
