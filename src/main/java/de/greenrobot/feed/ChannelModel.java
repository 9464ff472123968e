/*
 * Holds the feed settings, the latest parsed content per feed URL and the time of each URL's last
 * update, and tells ChannelModelListeners about changes. Content and update times are both keyed
 * by the feed URL. Replacing the settings drops content for URLs that are no longer active,
 * notifies the listeners and then clears every update time. Most methods synchronize on the model,
 * and listener callbacks run while that lock is held.
 */
package de.greenrobot.feed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Connects feeds/channels with content and serves as the MVC-Model in this MVC application.
 * 
 */
public class ChannelModel {
    /**
     * Null until setChannelSettings is called; the given list is stored as is, and getSettingsCopy
     * hands out a shallow copy of it.
     */
    private List<ChannelSettings> channelSettings;
    /**
     * Milliseconds from System.currentTimeMillis of the last setLastUpdateMillis call for each
     * URL.
     */
    private final Map<String, Long> updateMillisMap;
    private final Map<String, ChannelContent> channelContentMap;

    private final List<ChannelModelListener> listeners = new ArrayList<ChannelModelListener>();

    public ChannelModel() {
        updateMillisMap = new HashMap<String, Long>();
        channelContentMap = new HashMap<String, ChannelContent>();
    }

    public synchronized void addChannelModelListener(ChannelModelListener listener) {
        listeners.add(listener);
    }

    public synchronized void removeChannelModelListener(ChannelModelListener listener) {
        listeners.remove(listener);
    }

    /**
     * An unknown URL reads as 0, so right after setChannelSettings or resetAllUpdateTimes every
     * URL looks as if it was never updated.
     */
    public synchronized long getLastUpdateMillis(String url) {
        Object value = updateMillisMap.get(url);
        return (value instanceof Long) ? ((Long) value).longValue() : 0;
    }

    public synchronized void setLastUpdateMillis(String url) {
        updateMillisMap.put(url, new Long(System.currentTimeMillis()));
    }

    /**
     * Null settings or only inactive channels give an empty set, and the set collapses duplicate
     * URLs.
     */
    public Set<String> getAllActiveUrls() {
        Set<String> urls = new HashSet<String>();
        if (channelSettings != null) {
            for (ChannelSettings channel : channelSettings) {
                if (channel.isActive()) {
                    urls.add(channel.getUrl());
                }
            }
        }
        return urls;
    }

    public synchronized void updateChannelContent(String url, ChannelContent channelContent) {
        // Replaces any earlier content for the URL; the URL is not checked against the settings.
        channelContentMap.put(url, channelContent);
        // Listeners run while the model lock is held, over a copy, so one may unregister itself.
        for (ChannelModelListener listener : new ArrayList<ChannelModelListener>(listeners)) {
            listener.updatedChannelContent(channelContent);
        }
    }

    public synchronized void setChannelSettings(List<ChannelSettings> channelSettings) {
        // Order matters: the active set is taken from the new settings, content is pruned before
        // listeners run so they see the pruned state, and update times are cleared only after they
        // return.
        this.channelSettings = channelSettings;
        Set<String> activeUrls = getAllActiveUrls();
        removeChannelContentNotInSet(activeUrls);
        for (ChannelModelListener listener : new ArrayList<ChannelModelListener>(listeners)) {
            listener.changedChannelSettings();
        }
        resetAllUpdateTimes();
    }

    public synchronized List<ChannelSettings> getSettingsCopy() {
        return channelSettings == null ? null : new ArrayList<ChannelSettings>(channelSettings);
    }

    public synchronized ChannelContent[] createChannelArray() {
        // Both methods return a snapshot whose order follows HashMap iteration, not the order of
        // the settings.
        Collection<ChannelContent> channelCol = channelContentMap.values();
        return channelCol.toArray(new ChannelContent[0]);
    }

    public synchronized List<ChannelContent> createChannelList() {
        Collection<ChannelContent> channelCol = channelContentMap.values();
        return new ArrayList<ChannelContent>(channelCol);
    }

    /**
     * Removes all channel content that is _not_ in the given set.
     */
    public synchronized void removeChannelContentNotInSet(Set<String> existingFeeds) {
        // keySet is a view of the map, so it.remove deletes the map entry. Example: content for A
        // and B with the set {A} leaves only A, and an empty set removes all content.
        Set<String> keys = channelContentMap.keySet();
        for (Iterator<String> it = keys.iterator(); it.hasNext();) {
            String url = it.next();
            if (!existingFeeds.contains(url)) {
                it.remove();
            }
        }
    }

    public synchronized void resetAllUpdateTimes() {
        updateMillisMap.clear();
    }
}
