/*
 * Lets a ksoap2 envelope read and write WS_Enums.AdditionalParameter values as plain element text
 * holding the constant's name.
 */
package de.cyvovo.medpex.webservice.webshopmodel;

import java.io.IOException;

import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class MarshalEnum implements Marshal {
	@Override
	public Object readInstance(XmlPullParser parser, String namespace,
			String name, PropertyInfo expected) throws IOException,
			XmlPullParserException {
		// nextText consumes the element's text. valueOf needs the exact, case-sensitive constant
		// name and throws IllegalArgumentException otherwise.
		return WS_Enums.AdditionalParameter.valueOf(parser.nextText());
	}

	@Override
	public void writeInstance(XmlSerializer writer, Object obj)
			throws IOException {
		writer.text(((WS_Enums.AdditionalParameter) obj).name());
	}

	@Override
	public void register(SoapSerializationEnvelope cm) {
		// Maps the XSD namespace and this type name to the enum class, with this instance as its
		// marshaller.
		cm.addMapping(cm.xsd, "WS_Enums.AdditionalParameter", WS_Enums.AdditionalParameter.class, this);
	}
}
