/*
 * Plain data holder for one CATEGORY row, filled by CategoryDao's readEntity and read by its
 * bindValues, with code as the key.
 */
package de.cyvovo.medpex.model;

import java.io.Serializable;

/**
 * One category of the shop's tree, cached under the code of its parent. Serializable, since lists of
 * categories travel in intents.
 */
public class Category implements Serializable {

    /**
     * An explicit value stops the serial version from being computed from the class shape, which
     * would change with any visible member change.
     */
    private static final long serialVersionUID = 1L;

    private String code;
    private String name;
    private String parent;
    private boolean hasNoSubcategories;

    public Category(String code, String name, String parent, boolean hasNoSubcategories) {
        this.code = code;
        this.name = name;
        this.parent = parent;
        this.hasNoSubcategories = hasNoSubcategories;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParent() {
        return parent;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }

    /**
     * The name is getHasNoSubcategories rather than an is-prefixed form, and it is the getter that
     * CategoryDao's bindValues calls.
     */
    public boolean getHasNoSubcategories() {
        return hasNoSubcategories;
    }

    public void setHasNoSubcategories(boolean hasNoSubcategories) {
        this.hasNoSubcategories = hasNoSubcategories;
    }
}
