/*
 * Asks the Android LocationManager for updates from a coarse and/or fine provider, chosen by mode,
 * and passes each fix to the registered listeners with a flag telling whether it meets the
 * accuracy and age limits. start picks the providers, seeds bestLocation from recent last known
 * fixes, registers one shared LocationListener and starts a thread that calls stop after the
 * timeout. stop unregisters, ends the timeout thread and calls onStop on the listeners. Public
 * methods synchronize on the receiver, which is also the lock the location callback takes, and
 * configuration can only change while stopped.
 */
package de.greenrobot.location;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Receiver for location updates by GPS and/or network based data. You may specify the mode , accuracy , maximum age of a
 * location and a timeout . The receiver stops receiving after the timeout.
 * <p>
 * Note: Requires ACCESS_COARSE_LOCATION and ACCESS_FINE_LOCATION permissions.
 */
public class LocationReceiver {

    /**
     * FINE and COARSE each make start look up one provider; COARSE_AND_FINE looks up both, so
     * updates may arrive from two providers at once.
     */
    public enum Mode {
        FINE,
        COARSE,
        COARSE_AND_FINE,
    }

    private final LocationManager locationManager;
    private final ArrayList<Listener> listeners = new ArrayList<Listener>();

    /**
     * True from the end of a successful start until stop; it keeps start from registering twice
     * and makes the setters throw while updates flow.
     */
    private boolean running = false;
    /**
     * When true, start does nothing without listeners, and removeListener stops the receiver once
     * the list is empty.
     */
    private boolean stopIfAllListenersAreGone = true;
    /**
     * The most accurate fix seen so far; stop does not clear it, so a later run compares new fixes
     * against it.
     */
    private Location bestLocation;

    private Mode mode = Mode.COARSE_AND_FINE;

    /**
     * Accuracy in meters - the smaller, the better.
     */
    private float accuracy = 200;
    /** In milli-seconds. Actually, it is 1 minute. */
    private long maxAge = 1000 * 60;
    /** Minimum time between updates in milli-seconds. Max. 4 updates per second. */
    private long minTime = 250;
    /** Minimum distance in meters between updates. */
    private int minDistance = 10;
    /** Stop listening for updates after this amount of time. */
    private long timeout = 1000 * 30;
    private TimeoutThread timeoutThread;

    public LocationReceiver(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Both limits are inclusive. Example with the defaults of 200 m and 60000 ms: a fix with 150 m
     * accuracy taken 20 s ago is good; one with 250 m accuracy, or one taken 90 s ago, is not.
     */
    private boolean isGoodLocation(Location location) {
        long age = System.currentTimeMillis() - location.getTime();
        return location.getAccuracy() <= accuracy && age <= maxAge;
    }

    /**
     * Checks if the new location is better than the existing one. Better means more accurate.
     * 
     * @return true if a new best location was found.
     */
    private boolean setBetterLocation(Location location) {
        // Only a strictly smaller accuracy value wins. Example: with a best of 50 m, a new 50 m
        // fix is ignored and a 30 m fix replaces it. A null location returns false.
        boolean newBest = false;
        if (location != null) {
            if (bestLocation == null) {
                newBest = true;
            } else if (location.getAccuracy() < bestLocation.getAccuracy()) {
                newBest = true;
            }
            if (newBest) {
                bestLocation = location;
            }
        }
        return newBest;
    }

    public synchronized void start() throws LocationReceiverException {
        // A call while running, or with no listeners while stopIfAllListenersAreGone is set,
        // returns silently and changes nothing.
        if (!running && (!listeners.isEmpty() || !stopIfAllListenersAreGone)) {

            Criteria coarseCriteria = new Criteria();
            coarseCriteria.setAccuracy(Criteria.ACCURACY_COARSE);
            Criteria fineCriteria = new Criteria();
            fineCriteria.setAccuracy(Criteria.ACCURACY_FINE);

            String coarseProvider = null;
            String fineProvider = null;
            switch (mode) {
            case COARSE_AND_FINE:
                coarseProvider = locationManager.getBestProvider(coarseCriteria, true);
                fineProvider = locationManager.getBestProvider(fineCriteria, true);
                break;
            case FINE:
                fineProvider = locationManager.getBestProvider(fineCriteria, true);
                break;
            case COARSE:
                coarseProvider = locationManager.getBestProvider(coarseCriteria, true);
                break;
            }
            boolean hasCoarse = isValidProvider(coarseProvider);
            boolean hasFine = isValidProvider(fineProvider);
            // Example: in FINE mode with no enabled provider matching the fine criteria, both
            // names are invalid; the exception is thrown before anything is registered and running
            // stays false.
            if (!hasCoarse && !hasFine) {
                throw new LocationReceiverException("No location provider available");
            }

            if (hasCoarse) {
                Location coarseLocation = locationManager.getLastKnownLocation(coarseProvider);
                if (coarseLocation != null) {
                    // A recent last known fix only seeds bestLocation; listeners are not told
                    // about it.
                    long age = System.currentTimeMillis() - coarseLocation.getTime();
                    if (age < maxAge) {
                        setBetterLocation(coarseLocation);
                    }
                }
                // Both providers deliver to the same locationListener, so the single removeUpdates
                // call in stop cancels both.
                locationManager.requestLocationUpdates(coarseProvider, minTime, minDistance, locationListener);
            }
            if (hasFine) {
                Location fineLocation = locationManager.getLastKnownLocation(fineProvider);
                if (fineLocation != null) {
                    long age = System.currentTimeMillis() - fineLocation.getTime();
                    if (age < maxAge) {
                        setBetterLocation(fineLocation);
                    }
                }
                locationManager.requestLocationUpdates(fineProvider, minTime, minDistance, locationListener);
            }

            // The thread starts before running is set, but its call to stop needs the receiver's
            // lock and so waits until start has returned.
            timeoutThread = new TimeoutThread();
            timeoutThread.start();
            running = true;
        }
    }

    /**
     * An empty provider name counts as unavailable, just like null.
     */
    private static boolean isValidProvider(String provider) {
        return provider != null && provider.length() > 0;
    }

    public synchronized void stop() {
        if (running) {
            locationManager.removeUpdates(locationListener);
            if (timeoutThread != null) {
                // Interrupting ends the thread's sleep so it returns without calling stop a second
                // time.
                timeoutThread.interrupt();
                timeoutThread = null;
            }
            // onStop fires on every stop: timeout, good fix, disabled provider, or removal of the
            // last listener. It runs over a copy, so a listener may remove itself.
            for (Listener listener : new ArrayList<Listener>(listeners)) {
                listener.onStop();
            }
            running = false;
        }
    }

    /**
     * Returns true if listener was not already added.
     */
    public synchronized boolean addListener(Listener listener) {
        boolean result = false;
        // Duplicates are found by equals, and a listener already present is not added again.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
            result = true;
        }
        return result;
    }

    public synchronized boolean removeListener(Listener listener) {
        boolean result = listeners.remove(listener);
        // The receiver stops whenever the list ends up empty, even if the given listener was not
        // in it.
        if (stopIfAllListenersAreGone && listeners.isEmpty()) {
            stop();
        }
        return result;
    }

    public synchronized boolean isStopIfAllListenersAreGone() {
        return stopIfAllListenersAreGone;
    }

    public synchronized void setStopIfAllListenersAreGone(boolean stopIfAllListenersAreGone) {
        this.stopIfAllListenersAreGone = stopIfAllListenersAreGone;
    }

    public synchronized Mode getMode() {
        return mode;
    }

    public synchronized void setMode(Mode mode) {
        // Every setter throws IllegalStateException while running; a new value takes effect at the
        // next start.
        assureNotRunning();
        this.mode = mode;
    }

    public synchronized float getAccuracy() {
        return accuracy;
    }

    public synchronized void setAccuracy(float accuracy) {
        assureNotRunning();
        this.accuracy = accuracy;
    }

    public synchronized long getMaxAge() {
        return maxAge;
    }

    public synchronized void setMaxAge(long maxAge) {
        assureNotRunning();
        this.maxAge = maxAge;
    }

    public synchronized long getMinTime() {
        return minTime;
    }

    public synchronized void setMinTime(long minTime) {
        assureNotRunning();
        this.minTime = minTime;
    }

    public synchronized int getMinDistance() {
        return minDistance;
    }

    public synchronized void setMinDistance(int minDistance) {
        assureNotRunning();
        this.minDistance = minDistance;
    }

    public synchronized long getTimeout() {
        return timeout;
    }

    public synchronized void setTimeout(long timeout) {
        assureNotRunning();
        this.timeout = timeout;
    }

    public synchronized boolean isRunning() {
        return running;
    }

    public Location getBestLocation() {
        return bestLocation;
    }

    private void assureNotRunning() {
        if (running) {
            throw new IllegalStateException("Receiver is already running");
        }
    }

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            // nothing to do
        }

        @Override
        public void onProviderEnabled(String provider) {
            // nothing to do
        }

        @Override
        public void onProviderDisabled(String provider) {
            // Losing any one provider stops the whole receiver, including updates from the other
            // provider.
            stop();
        }

        @Override
        public void onLocationChanged(Location location) {
            // Runs under the receiver's lock like stop(), over a copy of the listeners, so a
            // listener may remove itself.
            synchronized (LocationReceiver.this) {
                // good is judged on this fix alone, before setBetterLocation runs; a fix that is
                // not good still reaches listeners with false and can still become bestLocation if
                // it is more accurate.
                boolean good = isGoodLocation(location);
                setBetterLocation(location);
                for (Listener listener : new ArrayList<Listener>(listeners)) {
                    listener.onLocation(location, good);
                }
                if (good) {
                    stop();
                }
            }
        }
    };

    private class TimeoutThread extends Thread {
        public TimeoutThread() {
            setName("LocationReceiver TimeoutThread");
        }

        @Override
        public void run() {
            try {
                // With the default of 30000 ms, stop runs after 30 s unless stop already
                // interrupted this sleep.
                sleep(timeout);
                LocationReceiver.this.stop();
            } catch (InterruptedException e) {
                // OK, just stop
            }
        }
    }

    /**
     * Both callbacks run while the receiver's lock is held.
     */
    public interface Listener {
        /** Called when the receiver stops, e.g. when timed out. */
        void onStop();

        /**
         * After a call with good set to true, the receiver stops and onStop follows.
         */
        void onLocation(Location location, boolean good);
    }
}
