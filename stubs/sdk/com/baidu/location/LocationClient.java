// Stand-in for the Baidu location SDK (not served by any registry). There is no positioning service here:
// the device's location is a setting, the system property "baidu.location" = "<province> <city>"
// (e.g. "广东省 深圳市"). When started or asked, the client reports it on the main thread; without the
// setting there is no fix and nothing is reported.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private boolean started;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    /**
     * The option is ignored in this stub, whereas the Baidu client applies it, for example its
     * scan interval.
     */
    public void setLocOption(LocationClientOption option) {
    }

    public void start() {
        started = true;
        requestLocation();
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    public int requestLocation() {
        String setting = System.getProperty("baidu.location", "").trim();
        if (!started || setting.isEmpty()) {
            return 1;
        }
        String[] parts = setting.split("\\s+");
        final BDLocation location = new BDLocation(parts[0], parts.length > 1 ? parts[1] : parts[0]);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (started) {
                    for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                        listener.onReceiveLocation(location);
                    }
                }
            }
        });
        return 0;
    }
}
