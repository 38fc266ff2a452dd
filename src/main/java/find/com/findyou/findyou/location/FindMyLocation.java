/*
 * Looks up the street address of the signed-in Bmob user's stored location and saves it through
 * SaveAsShare under "mylocation" with the MYLOCATION type. The user is read once in the
 * constructor, so findLocation works on that snapshot. The lookup is asynchronous: findLocation
 * only sends the request, and onGetReverseGeoCodeResult writes the address when it arrives.
 */
package find.com.findyou.findyou.location;

import android.content.Context;

import cn.bmob.v3.BmobUser;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

import find.com.findyou.findyou.data.User;
import find.com.findyou.findyou.util.SaveAsShare;

/**
 * 利用逆向地理编码检索当前用户坐标对应的地址，并保存到本地
 */
public class FindMyLocation implements OnGetGeoCoderResultListener{

    //逆向地理编码
    private GeoCoder mSearch = null;
    private Context context;
    private SaveAsShare saveAsShare;
    private User me;

    public FindMyLocation(Context context) {
        this.context = context;
        //初始化逆向地理编码
        mSearch = GeoCoder.newInstance();
        // With this registration the address comes back through onGetReverseGeoCodeResult, not as
        // a return value of findLocation.
        mSearch.setOnGetGeoCodeResultListener(this);
        //准备要查找的User对象
        me = BmobUser.getCurrentUser(context, User.class);
        //保存数据时使用
        saveAsShare = new SaveAsShare(context);
    }

    public void findLocation() {
        // Uses the user fetched in the constructor; with no location yet there is nothing to look up.
        if (me.getLocation() == null) {
            return;
        }
        LatLng ptCenter = new LatLng(me.getLocation().getLatitude()
                , me.getLocation().getLongitude());
        mSearch.reverseGeoCode(new ReverseGeoCodeOption()
                .location(ptCenter));
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
        // A null or failed result writes nothing.
        if (reverseGeoCodeResult == null
                || reverseGeoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
            return;
        }
        saveAsShare.saveData("mylocation"
                , reverseGeoCodeResult.getAddress()
                , SaveAsShare.MYLOCATION);
    }
}
