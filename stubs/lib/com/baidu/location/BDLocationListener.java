// Stand-in for the Baidu location SDK (not on Maven Central): receives a fix or a failure.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
