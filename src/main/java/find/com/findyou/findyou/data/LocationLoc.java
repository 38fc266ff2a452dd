/*
 * Row in the xUtils local database for a place searched on the map page, with its city and the
 * time of the search; id is the local key.
 */
package find.com.findyou.findyou.data;

/**
 * 本地库(xUtils)：地图页搜索过的地点
 */
public class LocationLoc {

    private int id;
    private String location;
    private String city;
    private long time;

    public String getLocation() { return location; }
    public void setLocation(String location) { this.location = location; }
    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
    public void setTime(long time) { this.time = time; }
}
