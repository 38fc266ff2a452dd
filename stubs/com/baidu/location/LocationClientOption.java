// Stand-in for the Baidu location SDK (com.baidu.location): the settings of a LocationClient. Only the scan span
// matters here; the coordinates are always given as bd09ll.
package com.baidu.location;

public class LocationClientOption {
    int scanSpan;

    public void setOpenGps(boolean openGps) {
    }

    public void setCoorType(String coorType) {
    }

    /** At 1000 ms or more the client reports again every span; below that it reports once per start. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }
}
