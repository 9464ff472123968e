/*
 * Builds a tab activity in code and checks that each tab gets an indicator showing its own title
 * and that a tab's content intent can be replaced. The ShopTabs constructor hands a layout id, a
 * text view id and a drawable id to CustomTabActivity, and title() reads each indicator through
 * that same text view id.
 */
package de.greenrobot.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTabHost;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CustomTabActivityTest {

    public static class ShopTabs extends CustomTabActivity {
        public ShopTabs() {
            // The text id given here is the one title() looks up in each indicator view.
            super(android.R.layout.simple_list_item_1, android.R.id.text1, android.R.drawable.divider_horizontal_dark);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The platform TabHost finds its tab strip and content frame by the tabhost, tabs and
            // tabcontent ids, so all three must be set before the first createTab.
            TabHost tabHost = new TabHost(this);
            tabHost.setId(android.R.id.tabhost);
            LinearLayout column = new LinearLayout(this);
            column.setOrientation(LinearLayout.VERTICAL);
            TabWidget tabs = new TabWidget(this);
            tabs.setId(android.R.id.tabs);
            column.addView(tabs);
            FrameLayout pages = new FrameLayout(this);
            pages.setId(android.R.id.tabcontent);
            column.addView(pages);
            tabHost.addView(column);
            setContentView(tabHost);
            // Both tabs open a plain Activity; the page extra only tells their intents apart.
            createTab("offers", "Angebote", new Intent(this, Activity.class).putExtra("page", "offers"));
            createTab("search", "Suche", new Intent(this, Activity.class).putExtra("page", "search"));
        }
    }

    @Test
    public void showsTabsWithTheirOwnTitles() {
        ShopTabs activity = Robolectric.buildActivity(ShopTabs.class).setup().get();
        TabHost tabHost = activity.findViewById(android.R.id.tabhost);
        ShadowTabHost shadowTabHost = shadowOf(tabHost);
        assertEquals("Angebote", title(shadowTabHost.getSpecByTag("offers")));
        assertEquals("Suche", title(shadowTabHost.getSpecByTag("search")));

        // The tab is selected before its content is replaced, so the next assertion shows that
        // setContent keeps it current.
        tabHost.setCurrentTabByTag("search");
        activity.setContent("search", new Intent(activity, Activity.class).putExtra("page", "search2"));
        assertEquals("search", tabHost.getCurrentTabTag());
        // The intent is read back from the tab spec, so "search2" proves the spec now holds the
        // new intent rather than the one from onCreate.
        assertEquals("search2", shadowOf(shadowTabHost.getSpecByTag("search")).getContentAsIntent().getStringExtra("page"));
    }

    private static CharSequence title(TabHost.TabSpec spec) {
        // The indicator is a whole view inflated from the constructor's layout, so the title is
        // read from its text child.
        return ((TextView) shadowOf(spec).getIndicatorAsView().findViewById(android.R.id.text1)).getText();
    }
}
