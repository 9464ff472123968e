/*
 * A feed channel together with its items, kept in the order they were added; the channel's
 * relevant date comes from its first item when there is one.
 */
package de.greenrobot.feed;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class ChannelContent extends ChannelCommon {
    private static final long serialVersionUID = -4730876950308607627L;
    /**
     * getChannelItems and getRssItemIterator expose this same list, so changes made through them
     * are seen by the channel.
     */
    private final List<ChannelItem> rssItems;

    public ChannelContent() {
        rssItems = new ArrayList<ChannelItem>();
    }

    public List<ChannelItem> getChannelItems() {
        return rssItems;
    }

    public void addRssItem(ChannelItem rssItem) {
        this.rssItems.add(rssItem);
    }

    public Iterator<ChannelItem> getRssItemIterator() {
        return rssItems.iterator();
    }

    @Override
    public Date getRelevantDate() {
        // Example: with no items, or a first item whose relevant date is null, the inherited date
        // of the channel itself is returned instead.
        Date date = null;
        if (!rssItems.isEmpty()) {
            ChannelItem firstItem = rssItems.get(0);
            if (firstItem != null) {
                date = firstItem.getRelevantDate();
            }
        }
        if (date == null) {
            date = super.getRelevantDate();
        }
        return date;
    }
}
