// Stand-in for the Baidu search SDK (com.baidu.mapapi.search): there is no server, so every answer is computed
// from the request. An address is the text of its coordinates (with the device's city when near it), which
// pointOf reads back; any other place text gets a fixed point of its own near its city's point. The device's
// city (BDLocation) lies at the device's position; another city lies at a point in China derived from its name.
package com.baidu.mapapi.search.core;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchResult {
    public enum ERRORNO {
        NO_ERROR, RESULT_NOT_FOUND, AMBIGUOUS_KEYWORD
    }

    private static final Pattern COORDINATES = Pattern.compile("([北南])纬([0-9.]+)°([东西])经([0-9.]+)°");

    public ERRORNO error = ERRORNO.NO_ERROR;

    protected static String addressOf(LatLng p) {
        BDLocation here = new BDLocation();
        boolean near = DistanceUtil.getDistance(p, new LatLng(here.getLatitude(), here.getLongitude())) < 50000;
        return String.format(Locale.US, "%s%s纬%.5f°%s经%.5f°", near ? here.getCity() : "",
                p.latitude < 0 ? "南" : "北", Math.abs(p.latitude), p.longitude < 0 ? "西" : "东", Math.abs(p.longitude));
    }

    /** The point of a place named text in city (city may be null): the coordinates in text, if any. */
    protected static LatLng pointOf(String city, String text) {
        Matcher m = COORDINATES.matcher(text);
        if (m.find()) {
            return new LatLng(Double.parseDouble(m.group(2)) * (m.group(1).equals("南") ? -1 : 1),
                    Double.parseDouble(m.group(4)) * (m.group(3).equals("西") ? -1 : 1));
        }
        BDLocation here = new BDLocation();
        city = city == null ? "" : city.trim();
        LatLng c = city.equals(here.getCity()) ? new LatLng(here.getLatitude(), here.getLongitude())
                : new LatLng(22 + fraction(city, 0) * 20, 100 + fraction(city, 16) * 22);
        if (text.equals(city)) {
            return c;
        }
        // within about 5 km of the city's point
        return new LatLng(c.latitude + (fraction(city + "|" + text, 0) - 0.5) * 0.1,
                c.longitude + (fraction(city + "|" + text, 16) - 0.5) * 0.1);
    }

    /** 16 well-mixed bits of the text's hash, as a number from 0 to 1. */
    private static double fraction(String s, int shift) {
        int h = s.hashCode() * 0x9E3779B1;
        h = (h ^ (h >>> 15)) * 0x85EBCA77;
        return (((h ^ (h >>> 13)) >>> shift) & 0xffff) / 65535.0;
    }

    /** The i-th place found for keyword in city; its uid names it again for a detail search. */
    protected static PoiInfo poiOf(String city, String keyword, int i) {
        PoiInfo p = new PoiInfo();
        p.name = i == 0 ? keyword : keyword + " " + (i + 1);
        p.city = city;
        p.location = pointOf(city, p.name);
        p.address = addressOf(p.location);
        if (!p.address.startsWith(city)) {
            p.address = city + p.address;
        }
        p.uid = i + ":" + city + ":" + keyword;
        return p;
    }
}
