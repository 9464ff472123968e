// Stands in for ksoap2's org.ksoap2.serialization.SoapPrimitive: an answer element holding only text.
package org.ksoap2.serialization;

public class SoapPrimitive {

	private final String value;

	SoapPrimitive(String value) {
		this.value = value;
	}

	/** The element's text, unchanged. */
	@Override
	public String toString() {
		return value;
	}
}
