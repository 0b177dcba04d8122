// Stand-in for the closed Baidu location SDK (com.baidu.location.LocationClientOption). a(String) is the
// coordinate type; the no-argument a() and c() are obfuscated switches of the SDK with nothing to do here.
package com.baidu.location;

public class LocationClientOption {
    private LocationMode locationMode = LocationMode.Hight_Accuracy;
    private String coorType;

    public enum LocationMode {
        Hight_Accuracy, Battery_Saving, Device_Sensors
    }

    public void setLocationMode(LocationMode mode) {
        locationMode = mode;
    }

    public LocationMode getLocationMode() {
        return locationMode;
    }

    public void a(String coorType) {
        this.coorType = coorType;
    }

    public void a() {
    }

    public void c() {
    }
}
