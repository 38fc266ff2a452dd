/*
 * Turns given coordinates into a street address for another user and shows it in a dialog titled
 * with that user's display name. The dialog's confirm button copies the address to the clipboard.
 * The constructor fixes the user and coordinates and registers this object with the GeoCoder.
 * findLocation sends the asynchronous lookup, and onGetReverseGeoCodeResult opens the dialog only
 * when the lookup succeeds.
 */
package find.com.findyou.findyou.location;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;

import cn.bmob.v3.BmobUser;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

import find.com.findyou.findyou.data.User;
import find.com.findyou.findyou.util.ListUtil;
import find.com.findyou.findyou.view.CenterToast;
import find.com.findyou.findyou.view.dialog.DialogTips;

/**
 * 查找已设定好的自定义位置，xxx的位置，这里的xxx由外界指定，外界提供具体坐标，然后利用逆向地理编码去检索位置信息
 */
public class FriendGeoCoder implements OnGetGeoCoderResultListener{

    //逆向地理编码
    GeoCoder mSearch = null;
    private Context context;
    private User user;
    /**
     * The point to look up is fixed at construction, so each findLocation call asks again for the
     * same coordinates.
     */
    private double lat, lon;
    private User me;

    public FriendGeoCoder(Context context, User user, double lat, double lon) {
        this.context = context;
        this.user = user;
        this.lat = lat;
        this.lon = lon;
        //准备要查找的User对象
        me = BmobUser.getCurrentUser(context, User.class);
        //初始化逆向地理编码
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(this);
    }

    public void findLocation() {
        LatLng ptCenter = new LatLng(lat, lon);
        // Returns at once; the dialog appears later from the callback.
        mSearch.reverseGeoCode(new ReverseGeoCodeOption()
                .location(ptCenter));
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
        // On a null or failed result no dialog is shown and nothing is reported.
        if (reverseGeoCodeResult == null
                || reverseGeoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
            return;
        }
        showDialog(reverseGeoCodeResult.getAddress());
    }

    private void showDialog(final String location) {
        ListUtil listUtils = new ListUtil(context);
        String name;
        // When isRealName is true for this id the title uses the remark name from getRealName,
        // otherwise the user's nick. The title reads name + "的位置".
        if (listUtils.isRealName(user.getObjectId())) {
            name = listUtils.getRealName(user.getObjectId());
        } else {
            name = user.getNick();
        }
        // The confirm button is labelled "复制"; the title reads, for example, name + "的位置" and the
        // body holds the address.
        DialogTips dialog = new DialogTips(context
                , name + "的位置", location, "复制"
                , true, true);
        dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
            @SuppressLint("NewApi")
            @SuppressWarnings("deprecation")
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Puts the address on the clipboard as plain text, replacing what was there, then
                // confirms with a toast.
                ClipboardManager cmb = (ClipboardManager) context
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(location);
                CenterToast.centerToast(context, "已复制到粘贴板");
            }
        });
        dialog.show();
    }
}
