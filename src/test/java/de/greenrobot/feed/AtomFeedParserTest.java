/*
 * Parses an Atom resource into a ChannelContent, then feeds it to a ChannelModel. The checks cover
 * the channel and item fields the parser fills, that the channel's date equals its newest item's,
 * and that a missing description comes back as null. On the model side they check that a listener
 * receives the enabled channel's content and that createChannelArray lists only content of enabled
 * settings, also after the settings are reapplied from a copy.
 */
package de.greenrobot.feed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AtomFeedParserTest {

    private ChannelContent parseNews() throws Exception {
        // The resource is resolved relative to this class's package, and try-with-resources closes
        // the stream after parsing.
        try (InputStream in = getClass().getResourceAsStream("news.atom")) {
            return new AtomFeedParser().parse(in);
        }
    }

    @Test
    public void readsFeedIntoChannelModel() throws Exception {
        ChannelContent channel = parseNews();
        assertEquals("Apotheken-News", channel.getTitle());
        assertEquals("http://localhost/news", channel.getLink());
        List<ChannelItem> items = channel.getChannelItems();
        assertEquals(2, items.size());
        ChannelItem first = items.get(0);
        assertEquals("Pollenflug & Heuschnupfen", first.getTitle());
        assertEquals("http://localhost/news/1", first.getLink());
        // The description keeps its markup as text rather than being stripped to plain words.
        assertEquals("<p>Tipps gegen <b>Allergien</b></p>", first.getDescription());
        assertEquals(Date.from(java.time.Instant.parse("2024-05-01T08:30:00Z")), first.getRelevantDate());
        assertEquals(Date.from(java.time.Instant.parse("2024-04-20T12:00:00Z")), items.get(1).getRelevantDate());
        // The channel's date is the first item's, which is the later of the two item dates.
        assertEquals(first.getRelevantDate(), channel.getRelevantDate());
        assertNull(items.get(1).getDescription());

        ChannelModel model = new ChannelModel();
        // A one-element array lets the anonymous listener write a result that the test reads
        // afterwards.
        String[] updated = new String[1];
        model.addChannelModelListener(new ChannelModelListener() {
            @Override
            public void updatedChannelContent(ChannelContent content) {
                updated[0] = content.getTitle();
            }

            @Override
            public void changedChannelSettings() {
            }
        });
        model.setChannelSettings(Arrays.asList(new ChannelSettings("http://localhost/news", true),
                new ChannelSettings("http://localhost/alt", false)));
        // The disabled channel is updated first, so the last callback comes from the enabled one.
        model.updateChannelContent("http://localhost/alt", new ChannelContent());
        model.updateChannelContent("http://localhost/news", channel);
        assertEquals("Apotheken-News", updated[0]);
        // Reapplying a copy of the settings must keep the content already stored, as the array
        // check below shows.
        model.setChannelSettings(model.getSettingsCopy());
        assertArrayEquals(new ChannelContent[] { channel }, model.createChannelArray());
    }
}
