/*
 * Carries eight free-text product sections read from a ksoap2 SoapObject and exposed again by
 * index through KvmSerializable. The wire property names start with a capital letter while the
 * Java fields start lower-case. The constructor and getPropertyInfo spell out the wire names, so
 * renaming a field changes neither what is read nor what is described.
 */
package de.cyvovo.medpex.webservice.webshopmodel;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class ProductInformation implements KvmSerializable{

	public String NAMESPACE = " http://webservice.shop.factfinder.de";

	public String anwendungshinweise;
	public String aufbewahrung;
	public String gegenanzeigen;
	public String nebenwirkungen;
	public String wichtige_Hinweise;
	public String wirkungsweise;
	public String zusammensetzung;
	public String dosierung;

	public ProductInformation() {
	}

	/**
	 * Each section is read on its own: a missing property, or one whose value is not exactly a
	 * SoapPrimitive, leaves that field null while the other sections are still filled.
	 */
	public ProductInformation(SoapObject soap) {

		if (soap.hasProperty("Anwendungshinweise")) {
			Object o = soap.getProperty("Anwendungshinweise");
			if (o.getClass().equals(SoapPrimitive.class)) {
				anwendungshinweise = o.toString();
			}
		}
		if (soap.hasProperty("Aufbewahrung")) {
			Object o = soap.getProperty("Aufbewahrung");
			if (o.getClass().equals(SoapPrimitive.class)) {
				aufbewahrung = o.toString();
			}
		}
		if (soap.hasProperty("Gegenanzeigen")) {
			Object o = soap.getProperty("Gegenanzeigen");
			if (o.getClass().equals(SoapPrimitive.class)) {
				gegenanzeigen = o.toString();
			}
		}
		if (soap.hasProperty("Nebenwirkungen")) {
			Object o = soap.getProperty("Nebenwirkungen");
			if (o.getClass().equals(SoapPrimitive.class)) {
				nebenwirkungen = o.toString();
			}
		}
		// The wire name Wichtige_Hinweise is used verbatim here and at getPropertyInfo index 4, so
		// both must change together.
		if (soap.hasProperty("Wichtige_Hinweise")) {
			Object o = soap.getProperty("Wichtige_Hinweise");
			if (o.getClass().equals(SoapPrimitive.class)) {
				wichtige_Hinweise = o.toString();
			}
		}
		if (soap.hasProperty("Wirkungsweise")) {
			Object o = soap.getProperty("Wirkungsweise");
			if (o.getClass().equals(SoapPrimitive.class)) {
				wirkungsweise = o.toString();
			}
		}
		if (soap.hasProperty("Zusammensetzung")) {
			Object o = soap.getProperty("Zusammensetzung");
			if (o.getClass().equals(SoapPrimitive.class)) {
				zusammensetzung = o.toString();
			}
		}
		if (soap.hasProperty("Dosierung")) {
			Object o = soap.getProperty("Dosierung");
			if (o.getClass().equals(SoapPrimitive.class)) {
				dosierung = o.toString();
			}
		}

	}

	@Override
	public Object getProperty(int index) {
		// Indexes 0 to 7 follow the constructor's reading order and must match getPropertyInfo and
		// setProperty. For example, index 4 returns wichtige_Hinweise, which is described as
		// Wichtige_Hinweise. Other indexes give null.
		switch (index) {
		case 0:
			return anwendungshinweise;

		case 1:
			return aufbewahrung;

		case 2:
			return gegenanzeigen;

		case 3:
			return nebenwirkungen;

		case 4:
			return wichtige_Hinweise;

		case 5:
			return wirkungsweise;

		case 6:
			return zusammensetzung;

		case 7:
			return dosierung;

		}
		return null;
	}

	@Override
	public int getPropertyCount() {
		// ksoap2 walks indexes from 0 up to this count, so it must equal the eight cases handled
		// in each index method.
		return 8;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable arg1, PropertyInfo info) {
		// All eight sections are declared as strings.
		switch (index) {
		case 0:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "Anwendungshinweise";
			break;

		case 1:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "Aufbewahrung";
			break;

		case 2:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "Gegenanzeigen";
			break;

		case 3:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "Nebenwirkungen";
			break;

		case 4:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "Wichtige_Hinweise";
			break;

		case 5:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "Wirkungsweise";
			break;

		case 6:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "Zusammensetzung";
			break;

		case 7:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "Dosierung";
			break;
		}

	}

	@Override
	public void setProperty(int index, Object val) {
		// Each value is stored as its toString text, so a null val throws NullPointerException;
		// unknown indexes are ignored.
		switch (index) {
		case 0:
			anwendungshinweise = val.toString();
			break;

		case 1:
			aufbewahrung = val.toString();
			break;

		case 2:
			gegenanzeigen = val.toString();
			break;

		case 3:
			nebenwirkungen = val.toString();
			break;

		case 4:
			wichtige_Hinweise = val.toString();
			break;

		case 5:
			wirkungsweise = val.toString();
			break;

		case 6:
			zusammensetzung = val.toString();
			break;

		case 7:
			dosierung = val.toString();
			break;
		}

	}

}
