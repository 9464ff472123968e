/*
 * Robolectric tests for two helpers: UiDisabler, which must disable a whole view tree and enable
 * it again after the given delay, and DeviceIdHelper, whose id must be 40 lowercase hex digits and
 * must not change when init runs again.
 */
package de.greenrobot.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.greenrobot.utils.DeviceIdHelper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UiHelpersTest {

    @Test
    public void disablesViewHierarchyForAWhile() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        LinearLayout row = new LinearLayout(activity);
        Button order = new Button(activity);
        TextView disabledBefore = new TextView(activity);
        disabledBefore.setEnabled(false);
        row.addView(order);
        row.addView(disabledBefore);
        root.addView(row);

        new UiDisabler().disableViewHierarchy(root, 500);
        assertFalse(root.isEnabled());
        assertFalse(order.isEnabled());
        // Moving the main looper's clock forward by the full delay runs whatever the disabler
        // posted for 500 ms; without this step the views would still be disabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(root.isEnabled());
        assertTrue(row.isEnabled());
        assertTrue(order.isEnabled());
        // A view that was disabled before the call stays disabled, so the helper must restore each
        // view's earlier state rather than enable everything.
        assertFalse(disabledBefore.isEnabled());
    }

    @Test
    public void deviceIdIsHashedAndStable() {
        Context context = RuntimeEnvironment.getApplication();
        DeviceIdHelper.init(context, true);
        String id = DeviceIdHelper.get();
        // The id is also the assertion message, so a failing match shows it.
        assertTrue(id, id.matches("[0-9a-f]{40}"));
        DeviceIdHelper.init(context, true);
        assertEquals(id, DeviceIdHelper.get());
    }
}
