/*
 * Mutable record of one product code's place in a named list, with a timestamp; it stores values
 * as given and neither orders nor checks anything itself.
 */
package de.cyvovo.medpex.model;

import java.util.Date;

/**
 * Membership of a cached product in a named list (the offers, or a category key) with its position.
 */
public class ProductListItem {
    private Long id;
    private String code;
    /**
     * The Date is stored and returned by reference, so changing the object got from getTimestamp
     * also changes this item.
     */
    private Date timestamp;
    private int position;
    private String listName;

    public ProductListItem(String code, Date timestamp, int position, String listName) {
        // Delegates with a null id; no other field gets a default, and there is no no-argument
        // constructor.
        this(null, code, timestamp, position, listName);
    }

    public ProductListItem(Long id, String code, Date timestamp, int position, String listName) {
        this.id = id;
        this.code = code;
        this.timestamp = timestamp;
        this.position = position;
        this.listName = listName;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getListName() {
        return listName;
    }

    public void setListName(String listName) {
        this.listName = listName;
    }
}
