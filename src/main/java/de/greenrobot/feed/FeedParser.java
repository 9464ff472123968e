package de.greenrobot.feed;

import de.greenrobot.MyLog;
import de.greenrobot.utils.XmlDomUtils;

import java.io.InputStream;
import java.time.OffsetDateTime;
import java.time.format.DateTimeParseException;
import java.util.Date;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** Reads a feed document into a {@link ChannelContent}; subclasses know the format. */
public abstract class FeedParser {

    public ChannelContent parse(InputStream in) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(false);
        return parseDocument(factory.newDocumentBuilder().parse(in));
    }

    public abstract ChannelContent parseDocument(Document doc) throws Exception;

    protected abstract void parseItemSubNode(ChannelItem item, Node node);

    /** Adds an item for each element of the given name, in document order. */
    protected void parseAllItemNodes(String itemTagName, Document doc, ChannelContent channel) {
        NodeList itemNodes = doc.getElementsByTagName(itemTagName);
        for (int i = 0; i < itemNodes.getLength(); i++) {
            ChannelItem item = new ChannelItem();
            item.setChannel(channel);
            NodeList kids = itemNodes.item(i).getChildNodes();
            for (int j = 0; j < kids.getLength(); j++) {
                parseItemSubNode(item, kids.item(j));
            }
            channel.addRssItem(item);
        }
    }

    protected String getTextValue(Node node) {
        return XmlDomUtils.getTextValueCombined(node);
    }

    /** Sets an RFC 3339 date as the updated or the published date; an unreadable date is left out. */
    protected void setDate(ChannelCommon target, String dateText, boolean updated) {
        if (dateText == null) {
            return;
        }
        try {
            Date date = Date.from(OffsetDateTime.parse(dateText.trim()).toInstant());
            if (updated) {
                target.updatedDate = date;
            } else {
                target.publishedDate = date;
            }
        } catch (DateTimeParseException e) {
            MyLog.w("Unreadable feed date: " + dateText);
        }
    }
}
