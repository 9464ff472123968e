// Stands in for ksoap2's org.ksoap2.SoapEnvelope: the SOAP 1.1 Envelope and Body around what subclasses write and read.
package org.ksoap2;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapEnvelope {

	public static final int VER11 = 110;

	public String env = "http://schemas.xmlsoap.org/soap/envelope/";
	public String xsi = "http://www.w3.org/2001/XMLSchema-instance";
	public String xsd = "http://www.w3.org/2001/XMLSchema";

	/** The request object written into the Body, and what was read from the answer's Body. */
	public Object bodyOut;
	public Object bodyIn;

	public SoapEnvelope(int version) {
		if (version != VER11) {
			throw new IllegalArgumentException("Only SOAP 1.1 is supported: " + version);
		}
	}

	public void write(XmlSerializer writer) throws IOException {
		writer.startDocument("UTF-8", null);
		writer.setPrefix("v", env);
		writer.setPrefix("i", xsi);
		writer.startTag(env, "Envelope");
		writer.startTag(env, "Body");
		writeBody(writer);
		writer.endTag(env, "Body");
		writer.endTag(env, "Envelope");
		writer.endDocument();
	}

	protected void writeBody(XmlSerializer writer) throws IOException {
	}

	/** Reads Envelope and Body (no Header) from a namespace-aware parser. */
	public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
		parser.nextTag();
		parser.require(XmlPullParser.START_TAG, env, "Envelope");
		parser.nextTag();
		parser.require(XmlPullParser.START_TAG, env, "Body");
		parseBody(parser);
	}

	protected void parseBody(XmlPullParser parser) throws IOException, XmlPullParserException {
	}
}
