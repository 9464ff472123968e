/*
 * Holds one product's catalogue data, such as German-named text sections, prices, ratings and
 * delivery details, as a Serializable bean filled by a constructor or by setters. Two int bit
 * masks carry most flags: options is read by the isOption methods against the Options constants,
 * and types by the isType methods against the Types constants, both via AppUtils.isBit. isSaleable
 * combines three type flags. getMediaGroups parses the stored jsonMediaGroups string into
 * MediaGroup objects on every call and does not cache the result.
 */
package de.cyvovo.medpex.model;

import de.cyvovo.medpex.util.AppUtils;
import de.greenrobot.MyLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every field type here (String, Date, Integer and primitives) is itself serializable, so default
 * serialization covers the whole object.
 */
public class Product implements Serializable {

    private String code;
    private boolean hasAdditionalDetails;
    private String dosierung;
    private String zusammensetzung;
    private String wirkungsweise;
    private String wichtigeHinweise;
    private String nebenwirkungen;
    private String anwendungshinweise;
    private String gegenanzeigen;
    private String aufbewahrung;
    private boolean hasDetails;
    /**
     * The getter and setter hand over the same Date instance, so changes made to it by a caller
     * show up here too.
     */
    private Date timestamp;
    private String areasOfApplication;
    private float averageRating;
    /**
     * Held as a String, while price and suggestedRetailPrice are ints; no code here converts
     * between them.
     */
    private String basePrice;
    private int bonusPoints;
    private String categorization;
    private boolean coldChain;
    private String companyName;
    private int deliveryTime;
    private String description;
    private String pharmaceuticalForm;
    private int prescriptionPrice1;
    private int prescriptionPrice2;
    private int prescriptionRequirement;
    private int price;
    private boolean productInformation;
    private String productName;
    /**
     * Kept as text, unlike the int amount in CartListItem, and nothing here parses it.
     */
    private String quantity;
    private boolean recommendedProduct;
    private boolean reimport;
    private int reviewQuantity;
    private int suggestedRetailPrice;
    /**
     * Boxed and may be null, unlike the other numeric fields, so unboxing callers must check it
     * first.
     */
    private Integer maximumQuantityInCart;
    /**
     * Bit mask tested against the Options constants; for example 1024 | 262144 = 263168 holds both
     * the VISIBLE and SALEABLE bits.
     */
    private int options;
    /**
     * Raw JSON text that getMediaGroups expects to be an object with a MediaGroups array. It is
     * stored unparsed and parsed again on each call.
     */
    private String jsonMediaGroups;
    /**
     * Bit mask built from the Types constants and read by isSaleable and the isType methods.
     */
    private int types;
    private int version;
    private String successor;
    private boolean publicPrescription;
    private boolean freePublicPrescription;

    

    public Product () {}

    public Product (String code) {
        this.code = code;
    }
    
    /**
     * Assigns each field from the parameter of the same name. Many neighbouring parameters share a
     * type, so arguments given in the wrong order still compile; check each one by name when
     * calling.
     */
    public Product (String code, boolean hasAdditionalDetails, String dosierung, String zusammensetzung, String wirkungsweise, String wichtigeHinweise, String nebenwirkungen, String anwendungshinweise, String gegenanzeigen, String aufbewahrung, boolean hasDetails, Date timestamp, String areasOfApplication, float averageRating, String basePrice, int bonusPoints, String categorization, boolean coldChain, String companyName, int deliveryTime, String description, String pharmaceuticalForm, int prescriptionPrice1, int prescriptionPrice2, int prescriptionRequirement, int price, boolean productInformation, String productName, String quantity, boolean recommendedProduct, boolean reimport, int reviewQuantity, int suggestedRetailPrice, Integer maximumQuantityInCart, int options, String jsonMediaGroups, int types, int version, String successor, boolean publicPrescription, boolean freePublicPrescription) {
        this.code = code;
        this.hasAdditionalDetails = hasAdditionalDetails;
        this.dosierung = dosierung;
        this.zusammensetzung = zusammensetzung;
        this.wirkungsweise = wirkungsweise;
        this.wichtigeHinweise = wichtigeHinweise;
        this.nebenwirkungen = nebenwirkungen;
        this.anwendungshinweise = anwendungshinweise;
        this.gegenanzeigen = gegenanzeigen;
        this.aufbewahrung = aufbewahrung;
        this.hasDetails = hasDetails;
        this.timestamp = timestamp;
        this.areasOfApplication = areasOfApplication;
        this.averageRating = averageRating;
        this.basePrice = basePrice;
        this.bonusPoints = bonusPoints;
        this.categorization = categorization;
        this.coldChain = coldChain;
        this.companyName = companyName;
        this.deliveryTime = deliveryTime;
        this.description = description;
        this.pharmaceuticalForm = pharmaceuticalForm;
        this.prescriptionPrice1 = prescriptionPrice1;
        this.prescriptionPrice2 = prescriptionPrice2;
        this.prescriptionRequirement = prescriptionRequirement;
        this.price = price;
        this.productInformation = productInformation;
        this.productName = productName;
        this.quantity = quantity;
        this.recommendedProduct = recommendedProduct;
        this.reimport = reimport;
        this.reviewQuantity = reviewQuantity;
        this.suggestedRetailPrice = suggestedRetailPrice;
        this.maximumQuantityInCart = maximumQuantityInCart;
        this.options = options;
        this.jsonMediaGroups = jsonMediaGroups;
        this.types = types;
        this.version = version;
        this.successor = successor;
        this.publicPrescription = publicPrescription;
        this.freePublicPrescription = freePublicPrescription;
    }

 

    public String getCode(){
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public boolean getHasAdditionalDetails(){
        return hasAdditionalDetails;
    }

    public void setHasAdditionalDetails(boolean hasAdditionalDetails) {
        this.hasAdditionalDetails = hasAdditionalDetails;
    }

    public String getDosierung(){
        return dosierung;
    }

    public void setDosierung(String dosierung) {
        this.dosierung = dosierung;
    }

    public String getZusammensetzung(){
        return zusammensetzung;
    }

    public void setZusammensetzung(String zusammensetzung) {
        this.zusammensetzung = zusammensetzung;
    }

    public String getWirkungsweise(){
        return wirkungsweise;
    }

    public void setWirkungsweise(String wirkungsweise) {
        this.wirkungsweise = wirkungsweise;
    }

    public String getWichtigeHinweise(){
        return wichtigeHinweise;
    }

    public void setWichtigeHinweise(String wichtigeHinweise) {
        this.wichtigeHinweise = wichtigeHinweise;
    }

    public String getNebenwirkungen(){
        return nebenwirkungen;
    }

    public void setNebenwirkungen(String nebenwirkungen) {
        this.nebenwirkungen = nebenwirkungen;
    }

    public String getAnwendungshinweise(){
        return anwendungshinweise;
    }

    public void setAnwendungshinweise(String anwendungshinweise) {
        this.anwendungshinweise = anwendungshinweise;
    }

    public String getGegenanzeigen(){
        return gegenanzeigen;
    }

    public void setGegenanzeigen(String gegenanzeigen) {
        this.gegenanzeigen = gegenanzeigen;
    }

    public String getAufbewahrung(){
        return aufbewahrung;
    }

    public void setAufbewahrung(String aufbewahrung) {
        this.aufbewahrung = aufbewahrung;
    }

    public boolean getHasDetails(){
        return hasDetails;
    }

    public void setHasDetails(boolean hasDetails) {
        this.hasDetails = hasDetails;
    }

    public Date getTimestamp(){
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public String getAreasOfApplication(){
        return areasOfApplication;
    }

    public void setAreasOfApplication(String areasOfApplication) {
        this.areasOfApplication = areasOfApplication;
    }

    public float getAverageRating(){
        return averageRating;
    }

    public void setAverageRating(float averageRating) {
        this.averageRating = averageRating;
    }

    public String getBasePrice(){
        return basePrice;
    }

    public void setBasePrice(String basePrice) {
        this.basePrice = basePrice;
    }

    public int getBonusPoints(){
        return bonusPoints;
    }

    public void setBonusPoints(int bonusPoints) {
        this.bonusPoints = bonusPoints;
    }

    public String getCategorization(){
        return categorization;
    }

    public void setCategorization(String categorization) {
        this.categorization = categorization;
    }

    public boolean getColdChain(){
        return coldChain;
    }

    public void setColdChain(boolean coldChain) {
        this.coldChain = coldChain;
    }

    public String getCompanyName(){
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public int getDeliveryTime(){
        return deliveryTime;
    }

    public void setDeliveryTime(int deliveryTime) {
        this.deliveryTime = deliveryTime;
    }

    public String getDescription(){
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPharmaceuticalForm(){
        return pharmaceuticalForm;
    }

    public void setPharmaceuticalForm(String pharmaceuticalForm) {
        this.pharmaceuticalForm = pharmaceuticalForm;
    }

    public int getPrescriptionPrice1(){
        return prescriptionPrice1;
    }

    public void setPrescriptionPrice1(int prescriptionPrice1) {
        this.prescriptionPrice1 = prescriptionPrice1;
    }

    public int getPrescriptionPrice2(){
        return prescriptionPrice2;
    }

    public void setPrescriptionPrice2(int prescriptionPrice2) {
        this.prescriptionPrice2 = prescriptionPrice2;
    }

    public int getPrescriptionRequirement(){
        return prescriptionRequirement;
    }

    public void setPrescriptionRequirement(int prescriptionRequirement) {
        this.prescriptionRequirement = prescriptionRequirement;
    }

    public int getPrice(){
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public boolean getProductInformation(){
        return productInformation;
    }

    public void setProductInformation(boolean productInformation) {
        this.productInformation = productInformation;
    }

    public String getProductName(){
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getQuantity(){
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public boolean getRecommendedProduct(){
        return recommendedProduct;
    }

    public void setRecommendedProduct(boolean recommendedProduct) {
        this.recommendedProduct = recommendedProduct;
    }

    public boolean getReimport(){
        return reimport;
    }

    public void setReimport(boolean reimport) {
        this.reimport = reimport;
    }

    public int getReviewQuantity(){
        return reviewQuantity;
    }

    public void setReviewQuantity(int reviewQuantity) {
        this.reviewQuantity = reviewQuantity;
    }

    public int getSuggestedRetailPrice(){
        return suggestedRetailPrice;
    }

    public void setSuggestedRetailPrice(int suggestedRetailPrice) {
        this.suggestedRetailPrice = suggestedRetailPrice;
    }

    public Integer getMaximumQuantityInCart(){
        return maximumQuantityInCart;
    }

    public void setMaximumQuantityInCart(Integer maximumQuantityInCart) {
        this.maximumQuantityInCart = maximumQuantityInCart;
    }

    public int getOptions(){
        return options;
    }

    public void setOptions(int options) {
        this.options = options;
    }

    public String getJsonMediaGroups(){
        return jsonMediaGroups;
    }

    public void setJsonMediaGroups(String jsonMediaGroups) {
        this.jsonMediaGroups = jsonMediaGroups;
    }

    public int getTypes(){
        return types;
    }

    public void setTypes(int types) {
        this.types = types;
    }

    public int getVersion(){
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getSuccessor(){
        return successor;
    }

    public void setSuccessor(String successor) {
        this.successor = successor;
    }

    public boolean getPublicPrescription(){
        return publicPrescription;
    }

    public void setPublicPrescription(boolean publicPrescription) {
        this.publicPrescription = publicPrescription;
    }

    public boolean getFreePublicPrescription(){
        return freePublicPrescription;
    }

    public void setFreePublicPrescription(boolean freePublicPrescription) {
        this.freePublicPrescription = freePublicPrescription;
    }

    /**
     * Each isOption method passes options and one Options constant to AppUtils.isBit and differs
     * from the others only in the constant.
     */
    public boolean isOptionFixedPriceUpdata() {
        return AppUtils.isBit(options, Options.FIXEDPRICEUPDATA);
    }

    public boolean isOptionFixedPriceMedpex() {
        return AppUtils.isBit(options, Options.FIXEDPRICEMEDPEX);
    }

    public boolean isOptionUpdateDeleted() {
        return AppUtils.isBit(options, Options.UPDATADELETED);
    }

    public boolean isOptionWinterProduct() {
        return AppUtils.isBit(options, Options.WINTERPRODUCT);
    }

    public boolean isOptionShowLeaflet() {
        return AppUtils.isBit(options, Options.SHOWLEAFLET);
    }

    public boolean isOptionRecommendedProduct() {
        return AppUtils.isBit(options, Options.RECOMMENDEDPRODUCT);
    }

    public boolean isOptionVisible() {
        return AppUtils.isBit(options, Options.VISIBLE);
    }

    public boolean isOptionFreeShipping() {
        return AppUtils.isBit(options, Options.FREESHIPPING);
    }

    public boolean isOptionNoCollectiveOrder() {
        return AppUtils.isBit(options, Options.NOCOLLECTIVEORDER);
    }

    public boolean isOptionZeroPrice() {
        return AppUtils.isBit(options, Options.ZEROPRICE);
    }

    public boolean isOptionUseForRetargeting() {
        return AppUtils.isBit(options, Options.USEFORRETARGETING);
    }

    public boolean isOptionRecentlySold() {
        return AppUtils.isBit(options, Options.RECENTLYSOLD);
    }

    /**
     * Reads the SALEABLE option bit. This is separate from isSaleable, which looks at the types
     * mask; CartListItem's Product-based constructor copies this one.
     */
    public boolean isOptionSaleable() {
        return AppUtils.isBit(options, Options.SALEABLE);
    }

    public boolean isOptionNoColdchainDelivery() {
        return AppUtils.isBit(options, Options.NOCOLDCHAINDELIVERY);
    }

    /**
     * Each constant is a single power of two, so several can be ORed into options. Some bits, such
     * as 1, 2, 128 and 256, have no constant or accessor here.
     */
    public interface Options {
        int FIXEDPRICEUPDATA = 4;
        int FIXEDPRICEMEDPEX = 8;
        int UPDATADELETED = 16;
        int WINTERPRODUCT = 32;
        int SHOWLEAFLET = 64;
        int RECOMMENDEDPRODUCT = 512;
        int VISIBLE  = 1024;
        int FREESHIPPING = 2048;
        int NOCOLLECTIVEORDER = 16384;
        int ZEROPRICE  = 32768;
        int USEFORRETARGETING = 65536;
        int RECENTLYSOLD = 131072;
        int SALEABLE = 262144;
        int NOCOLDCHAINDELIVERY = 524288;
    }

    /**
     * Builds a new list on every call. For each MediaGroups entry it reads the media object and
     * its type, picks one string per size slot, and adds a MediaGroup only when a middle value was
     * found.
     */
    public List<MediaGroup> getMediaGroups() {
        List<MediaGroup> mediaGroups = new ArrayList<>();
        // Exceptions from unparsable JSON, a missing MediaGroups, media or type key, or a
        // non-string size value failing its cast are caught below. Entries added before the
        // failure stay in the returned list, so one bad entry cuts the list short without emptying
        // it.
        try {
            JSONObject jsonMediaGroupObject = new JSONObject(jsonMediaGroups);
            JSONArray jsonMediaGroupArray = jsonMediaGroupObject.getJSONArray("MediaGroups");
            for (int i = 0; i < jsonMediaGroupArray.length(); i++ ) {
                JSONObject jsonMediaPackage = jsonMediaGroupArray.getJSONObject(i);
                JSONObject jsonMediaObject = jsonMediaPackage.getJSONObject("media");
                String type = jsonMediaPackage.getString("type");

                if ( type != null ) {
                    // border takes only px120; when that key is absent it stays null and is still
                    // passed to MediaGroup.
                    String border = null;
                    String middle = null;
                    String fill = null;
                    if ( jsonMediaObject.has("px120")) {
                        border = (String) jsonMediaObject.get("px120");
                    }
                    // middle prefers px480 and falls back to px240.
                    if ( jsonMediaObject.has("px480")) {
                        middle = (String) jsonMediaObject.get("px480");
                    } else if ( jsonMediaObject.has("px240")) {
                        middle = (String) jsonMediaObject.get("px240");
                    }
                    // fill tries px1000, then px480, then px240. For media holding only px120 and
                    // px240, border gets the px120 value, and middle and fill both get the px240
                    // value.
                    if ( jsonMediaObject.has("px1000")) {
                        fill = (String) jsonMediaObject.get("px1000");
                    } else if ( jsonMediaObject.has("px480")) {
                        fill = (String) jsonMediaObject.get("px480");
                    } else if ( jsonMediaObject.has("px240")) {
                        fill = (String) jsonMediaObject.get("px240");
                    }
                    // Entries without px480 or px240 are skipped, so media with only px1000 or
                    // only px120 adds nothing, even though fill or border was set.
                    if ( middle != null ) {
                        mediaGroups.add(new MediaGroup(border, middle, fill));
                    }
                }

            }
        } catch (Exception e) {
            // Logs a warning and falls through to return whatever was collected, so callers get a
            // list, possibly empty, instead of the exception.
            MyLog.w("Error while parsing jsonObject: ", e);
        }

        return mediaGroups;
    }

    /**
     * True when any of isTypeStandard, isTypeBirthdayPresent or isTypeNewsletterPresent is true.
     * PACKAGE, ONPACK, SAMPLE, BOOKLET and AWARD do not count, and the SALEABLE option bit is not
     * read.
     */
    public boolean isSaleable() {
        return ( isTypeStandard() || isTypeBirthdayPresent() || isTypeNewsletterPresent() );
    }

    /**
     * Each isType method passes types and one Types constant to AppUtils.isBit; CartListItem has
     * the same eight methods over its own types field.
     */
    public boolean isTypeStandard() {
        return AppUtils.isBit(types, Types.STANDARD);
    }

    public boolean isTypePackage() {
        return AppUtils.isBit(types, Types.PACKAGE);
    }

    public boolean isTypeOnpack() {
        return AppUtils.isBit(types, Types.ONPACK);
    }

    public boolean isTypeSample() {
        return AppUtils.isBit(types, Types.SAMPLE);
    }

    public boolean isTypeBooklet() {
        return AppUtils.isBit(types, Types.BOOKLET);
    }

    public boolean isTypeAward() {
        return AppUtils.isBit(types, Types.AWARD);
    }

    public boolean isTypeBirthdayPresent() {
        return AppUtils.isBit(types, Types.BIRTHDAYPRESENT);
    }

    public boolean isTypeNewsletterPresent() {
        return AppUtils.isBit(types, Types.NEWSLETTERPRESENT);
    }

    /**
     * Uses the same eight power-of-two values, 1 through 128, as CartListItem.Types, so a mask
     * built with either interface's constants sets the same bits in both classes.
     */
    public interface Types {
        int STANDARD = 1;
        int PACKAGE = 2;
        int ONPACK = 4;
        int SAMPLE = 8;
        int BOOKLET = 16;
        int AWARD = 32;
        int BIRTHDAYPRESENT = 64;
        int NEWSLETTERPRESENT = 128;
    }

}
