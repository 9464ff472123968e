/*
 * Plain mutable record of one memo-list row. The constructors fill every field at once, and the
 * getters and setters read and replace single fields, with no checks or conversions on any value.
 */
package de.cyvovo.medpex.model;

/**
 * One row of the memo list kept on the phone. saleable starts true, as the column's default.
 */
public class MemoListItem {
    /**
     * A Long rather than long so it can be null; the eight-argument constructor leaves it null
     * until setId is called.
     */
    private Long id;
    private String productName;
    private String code;
    private int prescription;
    private int price;
    private int types;
    private boolean coldChain;
    private int version;
    /**
     * Only the no-argument constructor keeps this initial true; both other constructors overwrite
     * it with their saleable argument, false included.
     */
    private boolean saleable = true;

    /**
     * Leaves id, productName and code null, the int fields 0 and coldChain false, to be filled
     * through the setters.
     */
    public MemoListItem() {}

    public MemoListItem(String productName, String code, int prescription, int price, int types, boolean coldChain, int version, boolean saleable) {
        // Delegates to the full constructor with a null id, so every field but id comes from the
        // arguments.
        this(null, productName, code, prescription, price, types, coldChain, version, saleable);
    }

    public MemoListItem(Long id, String productName, String code, int prescription, int price, int types, boolean coldChain, int version, boolean saleable) {
        this.id = id;
        this.productName = productName;
        this.code = code;
        this.prescription = prescription;
        this.price = price;
        this.types = types;
        this.coldChain = coldChain;
        this.version = version;
        this.saleable = saleable;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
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

    public int getTypes() {
        return types;
    }

    public void setTypes(int types) {
        this.types = types;
    }

    public boolean getColdChain() {
        return coldChain;
    }

    public void setColdChain(boolean coldChain) {
        this.coldChain = coldChain;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public boolean getSaleable() {
        return saleable;
    }

    public void setSaleable(boolean saleable) {
        this.saleable = saleable;
    }
}
