package de.greenrobot.feed;

/** A subscribed feed: its URL and whether it is read. */
public class ChannelSettings {
    private final String url;
    private final boolean active;

    public ChannelSettings(String url, boolean active) {
        this.url = url;
        this.active = active;
    }

    public String getUrl() {
        return url;
    }

    public boolean isActive() {
        return active;
    }
}
