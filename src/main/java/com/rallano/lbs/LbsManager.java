package com.rallano.lbs;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

/**
 * 百度定位：每次调用取一次位置
 */
public class LbsManager {

    private static LbsManager instance = null;
    public synchronized static LbsManager getInstance() {
        if (instance == null) {
            instance = new LbsManager();
        }
        return instance;
    }
    private LbsManager() {}

    /**
     * 获取一次定位。A new client is started for each call and stopped once its first result,
     * fix or failure, has been handed to the listener on the main thread.
     */
    public void getLocation(Context context, final BDLocationListener listener) {
        final LocationClient locationClient = new LocationClient(context.getApplicationContext());
        locationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                locationClient.stop();
                if (listener != null) {
                    listener.onReceiveLocation(location);
                }
            }
        });
        locationClient.start();
    }
}
