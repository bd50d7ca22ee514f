// Stand-in for the Baidu location SDK (not on Maven Central): one fix, or a failure code.
package com.baidu.location;

public class BDLocation {
    /** GPS fix. */
    public static final int TypeGpsLocation = 61;
    /** Network fix. */
    public static final int TypeNetWorkLocation = 161;
    /** No usable basis for a fix (no GPS, no cell/WiFi, flight mode). */
    public static final int TypeCriteriaException = 62;
    /** Network failure. */
    public static final int TypeNetWorkException = 63;
    /** Server failure. */
    public static final int TypeServerError = 167;

    private final int locType;
    private final double latitude;
    private final double longitude;

    public BDLocation(int locType, double latitude, double longitude) {
        this.locType = locType;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
