/*
 * Shows a QuickAction popup anchored to a button and checks its items, its animation style, and
 * how clicks open the sub-menu and reach listeners. The anchor is placed at a known spot so the
 * chosen direction is predictable. After dismissing, showing again must not add the items a second
 * time.
 */
package de.greenrobot.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import de.cyvovo.medpex.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class QuickActionTest {

    @Test
    public void showsItemsAndTheirSubItems() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout frame = new FrameLayout(activity);
        Button anchor = new Button(activity);
        // Bottom right: more room above, so the popup opens upwards, growing from the right.
        frame.addView(anchor, new FrameLayout.LayoutParams(60, 40, Gravity.BOTTOM | Gravity.RIGHT));
        activity.setContentView(frame);
        // Idling runs the layout pass, so the anchor has a position and size before the popup is
        // placed against it.
        shadowOf(Looper.getMainLooper()).idle();

        List<String> clicks = new ArrayList<String>();
        QuickAction quickAction = new QuickAction(anchor,
                new QuickAction.QuickActionResources(activity.getPackageName(), activity));
        // Each listener records a name, so the order of clicks can be checked at the end.
        QuickActionItem cart = new QuickActionItem("Warenkorb", null, v -> clicks.add("Warenkorb"));
        QuickActionSubItem memo = new QuickActionSubItem("Auf den Merkzettel");
        memo.setOnClickListener(v -> clicks.add("Merkzettel"));
        cart.getSubItemList().add(memo);
        quickAction.addActionItem(cart);
        // An item with neither sub-items nor a listener; clicking it must leave the sub-menu
        // hidden.
        quickAction.addActionItem(new QuickActionItem("Teilen", null, null));
        quickAction.show();

        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // Expected because the anchor sits at the right edge, where the popup grows from the
        // right.
        assertEquals(R.style.Animations_PopUpMenu_Right, popup.getAnimationStyle());
        View root = popup.getContentView();
        ViewGroup items = root.findViewById(R.id.itemsMenu);
        // Items keep the order they were added in: the cart first, sharing second.
        assertEquals(2, items.getChildCount());
        assertEquals("Teilen", ((TextView) items.getChildAt(1).findViewById(R.id.quickActionItemTitle)).getText());

        items.getChildAt(1).performClick();
        assertEquals(View.GONE, root.findViewById(R.id.scrollerSubMenu).getVisibility());
        items.getChildAt(0).performClick();
        // Clicking the cart reveals its sub-items and also runs the item's own listener, which is
        // why "Warenkorb" appears first below.
        assertEquals(View.VISIBLE, root.findViewById(R.id.scrollerSubMenu).getVisibility());
        ViewGroup subItems = root.findViewById(R.id.itemsSubMenu);
        assertEquals("Auf den Merkzettel", ((TextView) subItems.getChildAt(0).findViewById(R.id.subItemTitle)).getText());
        subItems.getChildAt(0).performClick();
        // The item listener fired on the item click and the sub-item listener on the sub-item
        // click, in that order.
        assertEquals("[Warenkorb, Merkzettel]", clicks.toString());
        quickAction.dismiss();
        assertTrue(!popup.isShowing());
        quickAction.show();
        // The same items view still has two children after a second show, so showing again does
        // not append duplicates.
        assertEquals(2, items.getChildCount());
    }
}
