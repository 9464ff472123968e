/*
 * A single feed entry that keeps a reference to its ChannelContent, null until setChannel is
 * called.
 */
package de.greenrobot.feed;

public class ChannelItem extends ChannelCommon {
    private static final long serialVersionUID = -6569954974061578679L;
    private ChannelContent channel;

    public ChannelContent getChannel() {
        return channel;
    }

    public void setChannel(ChannelContent channel) {
        this.channel = channel;
    }

}
