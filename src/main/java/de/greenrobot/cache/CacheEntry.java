/*
 * Holds one cache record as a plain mutable bean. It has a text key, creation and last-used times,
 * an optional expiry time, a size and a file name. CacheEntryDao copies these fields to and from
 * the table's columns in a fixed order.
 */
package de.greenrobot.cache;

/**
 * Entity mapped to table "CACHE_ENTRY".
 */
public class CacheEntry {

    /**
     * Identifies the entry and is the table's primary key, so two entries with the same key map to
     * one row.
     */
    private String key;
    /** Not-null value. */
    private long timestampCreated;
    /** Not-null value. */
    private long timestampLastUsed;
    /**
     * Boxed so that a null value can stand for "no expiry". It is stored as a NULL column rather
     * than as zero.
     */
    private Long timestampExpires;
    /** Not-null value. */
    private int size;
    /** Not-null value. */
    private String filename;

    public CacheEntry() {
    }

    public CacheEntry(String key) {
        this.key = key;
    }

    /**
     * Arguments follow the column order 0 to 5, which is the order readEntity reads from the
     * cursor.
     */
    public CacheEntry(String key, long timestampCreated, long timestampLastUsed, Long timestampExpires, int size, String filename) {
        this.key = key;
        this.timestampCreated = timestampCreated;
        this.timestampLastUsed = timestampLastUsed;
        this.timestampExpires = timestampExpires;
        this.size = size;
        this.filename = filename;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /** Not-null value. */
    public long getTimestampCreated() {
        return timestampCreated;
    }

    public void setTimestampCreated(long timestampCreated) {
        this.timestampCreated = timestampCreated;
    }

    /** Not-null value. */
    public long getTimestampLastUsed() {
        return timestampLastUsed;
    }

    public void setTimestampLastUsed(long timestampLastUsed) {
        this.timestampLastUsed = timestampLastUsed;
    }

    public Long getTimestampExpires() {
        return timestampExpires;
    }

    public void setTimestampExpires(Long timestampExpires) {
        this.timestampExpires = timestampExpires;
    }

    /** Not-null value. */
    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    /** Not-null value. */
    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

}
