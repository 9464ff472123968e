package de.greenrobot.feed;

import java.io.Serializable;
import java.util.Date;

/** What a channel and its items have in common. */
public abstract class ChannelCommon implements Serializable {
    private static final long serialVersionUID = 1L;

    private String title;
    private String description;
    private String link;
    Date publishedDate;
    Date updatedDate;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    /** The published date, else the updated date, else null. */
    public Date getRelevantDate() {
        return publishedDate != null ? publishedDate : updatedDate;
    }
}
