/*
 * Holds one cart line: a product's code, name, version and saleable flag, plus the amount, price,
 * prescription value, delivery flags and a bit mask of item types. It can be filled field by field
 * through the setters, from a full list of values, or from a Product plus the cart-specific
 * values. The isType methods read the mask through AppUtils.isBit with the constants in Types.
 */
package de.cyvovo.medpex.model;

import de.cyvovo.medpex.util.AppUtils;

public class CartListItem {
    /**
     * Boxed so it can stay null, as it does after the no-argument and Product-based constructors;
     * only the id-taking constructors and setId set it.
     */
    private Long id;
    private int amount;
    private String code;
    private int prescription;
    private int price;
    private String productName;
    private boolean coldChain;
    /**
     * Bit mask built from the Types constants, so one value can carry several flags; for example 1
     * | 64 = 65 holds both the STANDARD and BIRTHDAYPRESENT bits.
     */
    private int types;
    private int version;
    /**
     * Boxed and may be null, so callers that unbox it must check for null first.
     */
    private Integer maximumQuantityInCart;
    private boolean freeShipping;
    private boolean saleable;

    public CartListItem() {}

    public CartListItem(Long id) {
        this.id = id;
    }

    public CartListItem(Long id, int amount, String code, int prescription, int price, String productName, boolean coldChain, int types, int version, Integer maximumQuantityInCart, boolean freeShipping, boolean saleable) {
        this.id = id;
        this.amount = amount;
        this.code = code;
        this.prescription = prescription;
        this.price = price;
        this.productName = productName;
        this.coldChain = coldChain;
        this.types = types;
        this.version = version;
        this.maximumQuantityInCart = maximumQuantityInCart;
        this.freeShipping = freeShipping;
        this.saleable = saleable;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getPrescription() {
        return prescription;
    }

    public void setPrescription(int prescription) {
        this.prescription = prescription;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public boolean getColdChain() {
        return coldChain;
    }

    public void setColdChain(boolean coldChain) {
        this.coldChain = coldChain;
    }

    public int getTypes() {
        return types;
    }

    public void setTypes(int types) {
        this.types = types;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public Integer getMaximumQuantityInCart() {
        return maximumQuantityInCart;
    }

    public void setMaximumQuantityInCart(Integer maximumQuantityInCart) {
        this.maximumQuantityInCart = maximumQuantityInCart;
    }

    public boolean getFreeShipping() {
        return freeShipping;
    }

    public void setFreeShipping(boolean freeShipping) {
        this.freeShipping = freeShipping;
    }

    public boolean getSaleable() {
        return saleable;
    }

    public void setSaleable(boolean saleable) {
        this.saleable = saleable;
    }

    /**
     * Constructor from Product.
     */
    public CartListItem(Product product, int amount, int prescription, int price, boolean coldChain, int types, Integer maximumQuantityInCart, boolean freeShipping ) {
        // Reads code, name, version and the SALEABLE option from product, so product must not be
        // null. The id stays null, and types, price and coldChain come from the parameters rather
        // than from product.
        this.code = product.getCode();
        this.productName = product.getProductName();
        this.version = product.getVersion();
        // Uses the option bit from isOptionSaleable, not Product.isSaleable, which derives its
        // result from the types mask instead.
        this.saleable = product.isOptionSaleable();
        this.amount = amount;
        this.prescription = prescription;
        this.price = price;
        this.coldChain = coldChain;
        this.types = types;
        this. maximumQuantityInCart = maximumQuantityInCart;
        this.freeShipping = freeShipping;
    }

    /**
     * Each isType method passes types and one Types constant to AppUtils.isBit; the eight methods
     * differ only in the constant.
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
     * Each constant is a distinct power of two from 1 to 128, so the eight flags fit in the low
     * eight bits of types and can be combined with bitwise OR; the values match Product.Types.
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
