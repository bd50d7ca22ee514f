// Stand-in for the Baidu location SDK (not on Maven Central): the location device.
// There is no GPS or network locating here. Each start() reports, on the main looper, what a run
// has set with setDeviceLocation; until then the device has no fix (62).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private static int deviceLocType = BDLocation.TypeCriteriaException;
    private static double deviceLatitude;
    private static double deviceLongitude;

    /**
     * Set by a run: what the device reports from now on. A fix is 61 (GPS) or 161 (network) with
     * its coordinates; a failure is 62, 63 or 167 (coordinates then unused).
     */
    public static synchronized void setDeviceLocation(int locType, double latitude, double longitude) {
        deviceLocType = locType;
        deviceLatitude = latitude;
        deviceLongitude = longitude;
    }

    private static synchronized BDLocation readDevice() {
        return new BDLocation(deviceLocType, deviceLatitude, deviceLongitude);
    }

    private final List<BDLocationListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean started;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A client stopped before the fix arrived reports nothing.
                if (!started) {
                    return;
                }
                BDLocation location = readDevice();
                for (BDLocationListener listener : new ArrayList<>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    public void stop() {
        started = false;
    }
}
