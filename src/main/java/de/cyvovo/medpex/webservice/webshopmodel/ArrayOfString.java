package de.cyvovo.medpex.webservice.webshopmodel;

/**
 * A list of strings, each written as a "string" element.
 */
public class ArrayOfString extends KvmVector<String> {

	public ArrayOfString() {
		super("string");
	}
}
