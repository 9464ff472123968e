package de.cyvovo.medpex.model;

import java.io.Serializable;

/**
 * Image URLs of one product picture in three sizes, as Product.getMediaGroups builds them. Any of
 * them may be null.
 */
public class MediaGroup implements Serializable {

    private final String border;
    private final String middle;
    private final String fill;

    public MediaGroup(String border, String middle, String fill) {
        this.border = border;
        this.middle = middle;
        this.fill = fill;
    }

    public String getTinyImage() {
        return border;
    }

    public String getSmallImage() {
        return middle;
    }

    public String getLargeImage() {
        return fill;
    }
}
