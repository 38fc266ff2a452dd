/*
 * Opens a Baidu Maps driving-directions web page from the current user's saved location to a given
 * point, handing the built URL to WebMapActivity through the "url" extra. Nothing opens when no
 * user is logged in or the user has no stored location.
 */
package find.com.findyou.findyou.location;

import android.app.Activity;
import android.content.Intent;

import cn.bmob.v3.BmobUser;

import find.com.findyou.findyou.data.User;
import find.com.findyou.findyou.ui.WebMapActivity;

/**
 * 导航：从我的位置到指定坐标的驾车路线。没有导航SDK，用百度地图的路线网页(WebMapActivity)显示
 */
public class GuideSystem {

    private Activity activity;

    public GuideSystem(Activity activity) {
        this.activity = activity;
    }

    /**
     * @param latLon 终点 {纬度, 经度}
     * @return 不知道我的位置时返回false，不打开页面
     */
    public boolean startGuide(double[] latLon) {
        User me = BmobUser.getCurrentUser(activity, User.class);
        if (me == null || me.getLocation() == null) {
            return false;
        }
        // The origin uses the stored point's latitude, then its longitude. The destination takes
        // latLon[0] as latitude and latLon[1] as longitude, so callers must pass them in that
        // order.
        String url = "http://api.map.baidu.com/direction?origin=latlng:"
                + me.getLocation().getLatitude() + "," + me.getLocation().getLongitude() + "|name:我的位置"
                + "&destination=latlng:" + latLon[0] + "," + latLon[1] + "|name:目的地"
                + "&mode=driving&output=html&src=FindYou|寻你";
        Intent intent = new Intent(activity, WebMapActivity.class);
        intent.putExtra("url", url);
        activity.startActivity(intent);
        return true;
    }
}
