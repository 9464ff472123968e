/*
 * Mutable holder for eight independent text fields of product information, each read and written
 * through a plain getter and setter pair. No constructor, validation or conversion is involved.
 * Every field starts as null and stays null until its setter is called, so readers must cope with
 * missing values. Setting one field never touches the others.
 */
package de.cyvovo.medpex.util;

public class AdditionalProductInformation {

    /**
     * Every field is a String reached only through its own accessor pair. A new field therefore
     * needs a declaration plus a getter and a setter; there is no constructor or map-based access
     * that would pick it up.
     */
    private String nebenwirkungen;
    private String anwendungshinweise;
    private String aufbewahrung;
    private String gegenanzeigen;
    private String wichtigeHinweise;
    private String wirkungsweise;
    private String zusammensetzung;
    private String dosierung;

    /**
     * Returns the stored reference unchanged, null included, like every getter in this class.
     */
    public String getNebenwirkungen() {
        return nebenwirkungen;
    }

    public void setNebenwirkungen(String nebenwirkungen) {
        this.nebenwirkungen = nebenwirkungen;
    }

    public String getAnwendungshinweise() {
        return anwendungshinweise;
    }

    public void setAnwendungshinweise(String anwendungshinweise) {
        this.anwendungshinweise = anwendungshinweise;
    }

    public String getAufbewahrung() {
        return aufbewahrung;
    }

    public void setAufbewahrung(String aufbewahrung) {
        this.aufbewahrung = aufbewahrung;
    }

    public String getGegenanzeigen() {
        return gegenanzeigen;
    }

    public void setGegenanzeigen(String gegenanzeigen) {
        this.gegenanzeigen = gegenanzeigen;
    }

    public String getWichtigeHinweise() {
        return wichtigeHinweise;
    }

    public void setWichtigeHinweise(String wichtigeHinweise) {
        this.wichtigeHinweise = wichtigeHinweise;
    }

    public String getWirkungsweise() {
        return wirkungsweise;
    }

    public void setWirkungsweise(String wirkungsweise) {
        this.wirkungsweise = wirkungsweise;
    }

    public String getZusammensetzung() {
        return zusammensetzung;
    }

    public void setZusammensetzung(String zusammensetzung) {
        this.zusammensetzung = zusammensetzung;
    }

    public String getDosierung() {
        return dosierung;
    }

    public void setDosierung(String dosierung) {
        this.dosierung = dosierung;
    }


}
