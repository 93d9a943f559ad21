// Stand-in for the Baidu Location SDK's LocationClient. There is no positioning here: the fix is
// read, each time start() or requestLocation() runs, from the system property
//     stub.location = "lat,lng,city,district,street,streetNumber[,radius]"
// e.g. -Dstub.location=22.5431,114.0579,深圳市,福田区,深南大道,6008号 (radius in metres, default 50).
// With the property unset or unreadable, the listeners get a BDLocation whose getLocType() is
// TypeNetWorkException (no fix); a fix has type TypeNetWorkLocation (161). The address parts are
// reported only when the option asked for them (setIsNeedAddress(true)). Answers arrive later on
// the main looper, as the real SDK calls back asynchronously; with a scan span of 1000 ms or more
// a fix repeats every span until stop().
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    public static final String PROPERTY = "stub.location";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable deliver = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            BDLocation location = readFix(option);
            for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
                l.onReceiveLocation(location);
            }
            if (started && option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option != null ? option : new LocationClientOption();
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void start() {
        started = true;
        handler.removeCallbacks(deliver);
        handler.post(deliver);
    }

    public int requestLocation() {
        if (!started) {
            return 1;
        }
        handler.removeCallbacks(deliver);
        handler.post(deliver);
        return 0;
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(deliver);
    }

    public boolean isStarted() {
        return started;
    }

    static BDLocation readFix(LocationClientOption option) {
        String value = System.getProperty(PROPERTY);
        if (value == null || value.trim().isEmpty()) {
            return new BDLocation();
        }
        String[] parts = value.split(",", -1);
        try {
            double lat = Double.parseDouble(parts[0].trim());
            double lng = Double.parseDouble(parts[1].trim());
            float radius = parts.length > 6 && !parts[6].trim().isEmpty()
                    ? Float.parseFloat(parts[6].trim()) : 50f;
            if (!option.isNeedAddress) {
                return new BDLocation(lat, lng, radius, null, null, null, null);
            }
            return new BDLocation(lat, lng, radius, part(parts, 2), part(parts, 3), part(parts, 4),
                    part(parts, 5));
        } catch (RuntimeException e) {
            return new BDLocation();
        }
    }

    private static String part(String[] parts, int i) {
        return i < parts.length && !parts[i].trim().isEmpty() ? parts[i].trim() : null;
    }
}
