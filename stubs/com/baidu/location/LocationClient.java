/* Stand-in for Baidu location's com.baidu.location.LocationClient (location service, not served). The fix
 * comes from the system property oblatix.location ("latitude,longitude"), reported as a GPS fix; without it
 * the client reports TypeNone. Reports go to the listeners on the main thread once on start and then every
 * scan span (1000 ms or more) until stop. */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable report = new Runnable() {
        public void run() {
            if (!started) {
                return;
            }
            BDLocation location = current();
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

    static BDLocation current() {
        String setting = System.getProperty("oblatix.location");
        if (setting != null) {
            String[] parts = setting.split(",");
            try {
                return new BDLocation(BDLocation.TypeGpsLocation, Double.parseDouble(parts[0].trim()),
                        Double.parseDouble(parts[1].trim()));
            } catch (RuntimeException e) {
                // not a location: reported as none
            }
        }
        return new BDLocation(BDLocation.TypeNone, 0, 0);
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option != null ? option : new LocationClientOption();
    }

    public void start() {
        if (!started) {
            started = true;
            handler.post(report);
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(report);
    }
}
