/*
 * Drives LocationReceiver with simulated GPS fixes from Robolectric's location manager shadow. One
 * test checks that fixes count as rough until one meets the set accuracy, that the receiver then
 * stops and keeps the best fix, and that listeners may remove themselves from inside their
 * callbacks. The other checks that starting with location disabled throws and leaves the receiver
 * stopped.
 */
package de.greenrobot.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LocationReceiverTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

    /**
     * Only accuracy varies between fixes; the time is set to now so each fix is current.
     */
    private static Location fix(float accuracy) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(52.52);
        location.setLongitude(13.40);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    @Test
    public void stopsAtFirstGoodFix() throws Exception {
        List<String> events = new ArrayList<String>();
        LocationReceiver receiver = new LocationReceiver(context);
        receiver.setMode(LocationReceiver.Mode.FINE);
        // With 50 as the threshold, the 300 fix is reported rough and the 20 fix good.
        receiver.setAccuracy(50);
        // Zero minimum time and distance let two back-to-back fixes at the same spot both count.
        receiver.setMinTime(0);
        receiver.setMinDistance(0);
        receiver.addListener(new LocationReceiver.Listener() {
            @Override
            public void onStop() {
                events.add("stop");
                // Removing itself inside onStop checks that listeners can change while
                // notifications are being sent.
                receiver.removeListener(this);
            }

            @Override
            public void onLocation(Location location, boolean good) {
                events.add(location.getAccuracy() + (good ? " good" : " rough"));
            }
        });
        receiver.addListener(new LocationReceiver.Listener() {
            @Override
            public void onStop() {
                events.add("second stop");
            }

            @Override
            public void onLocation(Location location, boolean good) {
                // This listener leaves at the first fix, so "second stop" must not appear in the
                // expected list, proving removed listeners are not told about the stop.
                receiver.removeListener(this);
            }
        });
        receiver.start();
        assertTrue(receiver.isRunning());
        shadowOf(locationManager).simulateLocation(fix(300));
        shadowOf(locationManager).simulateLocation(fix(20));
        // Callbacks posted to the main looper run only once it is idled, so the events are
        // complete before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[300.0 rough, 20.0 good, stop]", events.toString());
        assertFalse(receiver.isRunning());
        // The fix kept after stopping is the 20 m one, not the latest rough one.
        assertEquals(20f, receiver.getBestLocation().getAccuracy(), 0f);
    }

    @Test
    public void failsWithoutProvider() {
        shadowOf(locationManager).setLocationEnabled(false);
        LocationReceiver receiver = new LocationReceiver(context);
        receiver.setStopIfAllListenersAreGone(false);
        try {
            receiver.start();
            // Reaching this line means start did not throw.
            fail();
        } catch (LocationReceiverException expected) {
        }
        assertFalse(receiver.isRunning());
    }
}
