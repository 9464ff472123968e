/*
 * Reads a parsed Atom DOM document into a ChannelContent. The first "feed" element's direct
 * children fill the channel itself. Elements named "entry" are handed by tag name to the inherited
 * parseAllItemNodes. Both the channel's children and, through parseItemSubNode, an item's nodes go
 * through parseAtom, so channel and entries share one mapping of element names to fields.
 */
package de.greenrobot.feed;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AtomFeedParser extends FeedParser {
    @Override
    public ChannelContent parseDocument(Document doc) throws Exception {
        // getElementsByTagName searches the whole document, so a "feed" element is found at any
        // depth; only the first in document order is used.
        NodeList channelNodes = doc.getElementsByTagName("feed");
        int len = channelNodes.getLength();
        // A document with no "feed" element is rejected before any channel object is built.
        if (len == 0) {
            throw new Exception("No feed elements in atom feed");
        }
        Node channelNode = channelNodes.item(0);
        ChannelContent channel = parseChannelNode(channelNode);
        parseAllItemNodes("entry", doc, channel);
        return channel;
    }

    private ChannelContent parseChannelNode(Node channelNode) {
        ChannelContent channel = new ChannelContent();
        NodeList kids = channelNode.getChildNodes();
        int len = kids.getLength();
        for (int i = 0; i < len; i++) {
            Node node = kids.item(i);
            parseAtom(channel, node);
        }
        return channel;
    }

    @Override
    protected void parseItemSubNode(ChannelItem item, Node node) {
        parseAtom(item, node);
    }

    /**
     * Takes ChannelCommon so the same mapping serves both the channel and its items. Element names
     * are compared case-insensitively, and any other element or text node is ignored.
     */
    private void parseAtom(ChannelCommon item, Node node) {
        String name = node.getNodeName();
        if ("title".equalsIgnoreCase(name)) {
            item.setTitle(getTextValue(node));
        } else if ("content".equalsIgnoreCase(name)) {
            item.setDescription(getTextValue(node));
        } else if ("link".equalsIgnoreCase(name)) {
            NamedNodeMap attributes = node.getAttributes();
            Node rel = attributes != null ? attributes.getNamedItem("rel") : null;
            // Only the page link is read: Atom marks it rel="alternate" or gives no rel. Of it only
            // the href attribute is read; a link element without href leaves the link unchanged.
            if (attributes != null && (rel == null || "alternate".equals(rel.getNodeValue()))) {
                // The node variable is reused here to hold the href attribute node.
                node = attributes.getNamedItem("href");
                if (node != null) {
                    item.setLink(node.getNodeValue());
                }
            }
        } else if ("published".equalsIgnoreCase(name)) {
            // published and issued pass false to setDate, while updated and modified pass true.
            setDate(item, getTextValue(node), false);
        } else if ("issued".equalsIgnoreCase(name)) {
            setDate(item, getTextValue(node), false);
        } else if ("updated".equalsIgnoreCase(name)) {
            setDate(item, getTextValue(node), true);
        } else if ("modified".equalsIgnoreCase(name)) {
            setDate(item, getTextValue(node), true);
        }
    }
}
