/*
 * Array helpers that hand back the same array they were given.
 */
package find.com.findyou.findyou.util;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.model.LatLng;

public class InsertUtil {

    public static LatLng[] insertLatLng(LatLng[] ori, LatLng val) {
        return ori;
    }

    public static BitmapDescriptor[] insertBitmapDescriptor(BitmapDescriptor[] ori,BitmapDescriptor val,int index) {

        // Shifts the elements after index right by one and drops the last one: [A,B,C] with X at 1
        // becomes [A,X,B].
        for (int i = ori.length - 1; i > index; i--) {
            ori[i] = ori[i - 1];
        }
        ori[index] = val;
        return ori;
    }
}
