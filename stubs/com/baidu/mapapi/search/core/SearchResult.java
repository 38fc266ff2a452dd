// Stand-in for the Baidu search SDK (com.baidu.mapapi.search): there is no server. Place searches answer from the
// named places listed in places.tsv beside this class (city, name, latitude, longitude); a place's uid is its
// number in that list. An address is the text of its coordinates (with the device's city when near it).
package com.baidu.mapapi.search.core;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SearchResult {
    public enum ERRORNO {
        NO_ERROR, RESULT_NOT_FOUND, AMBIGUOUS_KEYWORD
    }

    /** A named place of the list. */
    protected static final class Place {
        public final String uid, city, name;
        public final LatLng location;

        Place(String uid, String city, String name, LatLng location) {
            this.uid = uid;
            this.city = city;
            this.name = name;
            this.location = location;
        }

        /** The city and the text of the coordinates. */
        public String address() {
            String address = addressOf(location);
            return address.startsWith(city) ? address : city + address;
        }
    }

    private static List<Place> places;

    public ERRORNO error = ERRORNO.NO_ERROR;

    protected static String addressOf(LatLng p) {
        BDLocation here = new BDLocation();
        boolean near = DistanceUtil.getDistance(p, new LatLng(here.getLatitude(), here.getLongitude())) < 50000;
        return String.format(Locale.US, "%s%s纬%.5f°%s经%.5f°", near ? here.getCity() : "",
                p.latitude < 0 ? "南" : "北", Math.abs(p.latitude), p.longitude < 0 ? "西" : "东", Math.abs(p.longitude));
    }

    /** The list, read once from places.tsv; lines starting with # are comments. */
    protected static synchronized List<Place> places() {
        if (places == null) {
            List<Place> list = new ArrayList<>();
            try (BufferedReader in = new BufferedReader(new InputStreamReader(
                    SearchResult.class.getResourceAsStream("places.tsv"), "UTF-8"))) {
                for (String line; (line = in.readLine()) != null; ) {
                    String[] f = line.split("\t");
                    if (f.length == 4 && !line.startsWith("#")) {
                        list.add(new Place(String.valueOf(list.size()), f[0], f[1],
                                new LatLng(Double.parseDouble(f[2]), Double.parseDouble(f[3]))));
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException("places.tsv unreadable", e);
            }
            places = list;
        }
        return places;
    }

    /** The places whose name holds the keyword, in list order; a blank keyword finds none. */
    protected static List<Place> named(String keyword) {
        List<Place> found = new ArrayList<>();
        if (keyword != null && !keyword.trim().isEmpty()) {
            for (Place p : places()) {
                if (p.name.contains(keyword.trim())) {
                    found.add(p);
                }
            }
        }
        return found;
    }

    /** The same city, whether or not either name ends in 市. */
    protected static boolean sameCity(String a, String b) {
        return a != null && b != null && !a.trim().isEmpty() && cityName(a).equals(cityName(b));
    }

    private static String cityName(String city) {
        city = city.trim();
        return city.endsWith("市") ? city.substring(0, city.length() - 1) : city;
    }
}
