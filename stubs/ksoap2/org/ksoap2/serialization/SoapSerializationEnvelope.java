// Stands in for ksoap2's org.ksoap2.serialization.SoapSerializationEnvelope: writes bodyOut (a SoapObject) with its
// KvmSerializable values, and reads the answer's Body into SoapObject and SoapPrimitive trees. No model class is
// built here: the app's own X(SoapObject) constructors read those trees.
package org.ksoap2.serialization;

import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapSerializationEnvelope extends SoapEnvelope {

	/** Every caller sets it, so no value carries an xsi:type attribute. */
	public boolean implicitTypes;

	private final Map<Class<?>, Marshal> marshals = new HashMap<Class<?>, Marshal>();

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	/** Only named xsi:types, which implicitTypes leaves out. */
	public void addMapping(String namespace, String name, Class<?> clazz) {
	}

	/** Values of the class are written by the marshal. */
	public void addMapping(String namespace, String name, Class<?> clazz, Marshal marshal) {
		marshals.put(clazz, marshal);
	}

	/** The first child of the answer's response element, or null. */
	public Object getResponse() {
		return bodyIn instanceof SoapObject && ((SoapObject) bodyIn).getPropertyCount() > 0
				? ((SoapObject) bodyIn).getProperty(0) : null;
	}

	@Override
	protected void writeBody(XmlSerializer writer) throws IOException {
		SoapObject request = (SoapObject) bodyOut;
		writer.setPrefix("n0", request.namespace);
		writer.startTag(request.namespace, request.name);
		writeProperties(writer, request);
		writer.endTag(request.namespace, request.name);
	}

	/** One element per property, unprefixed: it belongs to the default namespace in force. */
	private void writeProperties(XmlSerializer writer, KvmSerializable object) throws IOException {
		Hashtable<Object, Object> properties = new Hashtable<Object, Object>();
		for (int i = 0; i < object.getPropertyCount(); i++) {
			PropertyInfo info = new PropertyInfo();
			object.getPropertyInfo(i, properties, info);
			Object value = object.getProperty(i);
			writer.startTag(null, info.name);
			if (value == null) {
				writer.attribute(xsi, "nil", "true");
			} else {
				writeValue(writer, value);
			}
			writer.endTag(null, info.name);
		}
	}

	private void writeValue(XmlSerializer writer, Object value) throws IOException {
		Marshal marshal = marshals.get(value.getClass());
		if (marshal != null) {
			marshal.writeInstance(writer, value);
		} else if (value instanceof KvmSerializable) {
			writeProperties(writer, (KvmSerializable) value);
		} else {
			writer.text(value.toString());
		}
	}

	/** Reads the Body's first element; a SOAP Fault becomes an IOException with its faultstring. */
	@Override
	protected void parseBody(XmlPullParser parser) throws IOException, XmlPullParserException {
		if (parser.nextTag() != XmlPullParser.START_TAG) {
			return;
		}
		boolean fault = env.equals(parser.getNamespace()) && "Fault".equals(parser.getName());
		bodyIn = read(parser);
		if (fault) {
			throw new IOException("SOAP fault: " + (bodyIn instanceof SoapObject
					? ((SoapObject) bodyIn).getProperty("faultstring") : bodyIn));
		}
	}

	/**
	 * The element at the parser: a SoapObject of its child elements (also when it is empty or blank),
	 * a SoapPrimitive of its text, or null when it is xsi:nil.
	 */
	private Object read(XmlPullParser parser) throws IOException, XmlPullParserException {
		String namespace = parser.getNamespace();
		String name = parser.getName();
		boolean nil = "true".equals(parser.getAttributeValue(xsi, "nil"));
		SoapObject object = null;
		StringBuilder text = new StringBuilder();
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				if (object == null) {
					object = new SoapObject(namespace, name);
				}
				String child = parser.getName();
				Object value = read(parser);
				if (value != null) {
					object.addProperty(child, value);
				}
			} else if (parser.getEventType() == XmlPullParser.TEXT) {
				text.append(parser.getText());
			}
		}
		if (nil) {
			return null;
		}
		if (object == null && text.toString().trim().length() > 0) {
			return new SoapPrimitive(text.toString());
		}
		return object != null ? object : new SoapObject(namespace, name);
	}
}
