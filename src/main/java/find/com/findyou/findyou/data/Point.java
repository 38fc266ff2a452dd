/*
 * Serializable pair of latitude and longitude doubles with getters and setters; both stay 0.0
 * until set.
 */
package find.com.findyou.findyou.data;

/**
 * 坐标系类
 */
public class Point implements java.io.Serializable {
    double latidute;
    double longidute;

    public double getLatidute() {
        return latidute;
    }

    public void setLatidute(double latidute) {
        this.latidute = latidute;
    }

    public double getLongidute() {
        return longidute;
    }

    public void setLongidute(double longidute) {
        this.longidute = longidute;
    }
}
