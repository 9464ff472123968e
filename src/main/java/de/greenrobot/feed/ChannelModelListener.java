package de.greenrobot.feed;

/**
 * Listener for changes of the channel model, e.g. newly received channel content.
 */
public interface ChannelModelListener {
    /**
     * Called when new content is available.
     */
    void updatedChannelContent(ChannelContent channelContent);

    /** Channels were added and/or removed/deactivated. */
    void changedChannelSettings();
}
