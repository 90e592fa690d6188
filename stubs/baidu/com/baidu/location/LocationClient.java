// Stand-in of the Baidu location SDK: start() reports one fix taken from the system properties baidu.location.latitude / baidu.location.longitude (none set: no fix).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    public static final String LATITUDE_PROPERTY = "baidu.location.latitude";
    public static final String LONGITUDE_PROPERTY = "baidu.location.longitude";

    private final List<BDLocationListener> listeners = new ArrayList<>();
    private volatile boolean started;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        synchronized (listeners) {
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    /**
     * This stub ignores the options, while the Baidu SDK applies them to how it locates.
     */
    public void setLocOption(LocationClientOption option) {
    }

    /** Delivers one fix on the main looper, as a device callback would; none if no position is set. */
    public void start() {
        if (started) {
            return;
        }
        started = true;
        // This stub takes the fix from system properties rather than locating the device as the
        // Baidu SDK does.
        final BDLocation fix = readFix();
        if (fix == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                List<BDLocationListener> copy;
                synchronized (listeners) {
                    copy = new ArrayList<>(listeners);
                }
                for (BDLocationListener l : copy) {
                    l.onReceiveLocation(fix);
                }
            }
        });
    }

    public void stop() {
        started = false;
    }

    private static BDLocation readFix() {
        String lat = System.getProperty(LATITUDE_PROPERTY);
        String lng = System.getProperty(LONGITUDE_PROPERTY);
        if (lat == null || lng == null) {
            return null;
        }
        try {
            return new BDLocation(Double.parseDouble(lat.trim()), Double.parseDouble(lng.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
