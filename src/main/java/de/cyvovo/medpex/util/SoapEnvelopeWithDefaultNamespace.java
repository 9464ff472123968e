package de.cyvovo.medpex.util;

import java.io.IOException;

import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlSerializer;

/**
 * Envelope whose request element declares a default namespace, so the parameters (in0, in1, ...)
 * and every model field below them are written unprefixed in that namespace, while the request
 * element itself keeps its own.
 */
public class SoapEnvelopeWithDefaultNamespace extends SoapSerializationEnvelope {

	private final String defaultNamespace;

	public SoapEnvelopeWithDefaultNamespace(int version, String defaultNamespace) {
		super(version);
		this.defaultNamespace = defaultNamespace;
	}

	@Override
	protected void writeBody(XmlSerializer writer) throws IOException {
		writer.setPrefix("", defaultNamespace);
		super.writeBody(writer);
	}
}
