/*
 * Puts each location fix on a Baidu map as the "my location" marker. When the listener is
 * constructed with isFirstLoc true, it also animates the map to center on the first fix.
 */
package find.com.findyou.findyou.location;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;

/**
 * 定位回调：把我的位置显示在地图上，第一次定位时把地图移到该位置
 */
public class MyLocationListener implements BDLocationListener {

	private BaiduMap baiduMap;
	private MapView mapView;
	/**
	 * Cleared after the first fix, so the map is re-centered at most once per listener; passing
	 * false at construction means it is never re-centered.
	 */
	private boolean isFirstLoc;

	public MyLocationListener(BaiduMap baiduMap, MapView mapView, boolean isFirstLoc) {
		this.baiduMap = baiduMap;
		this.mapView = mapView;
		this.isFirstLoc = isFirstLoc;
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		// map view 销毁后不再处理新接收的位置
		if (location == null || mapView == null) {
			return;
		}
		MyLocationData locData = new MyLocationData.Builder()
				.accuracy(location.getRadius())
				.direction(100).latitude(location.getLatitude())
				.longitude(location.getLongitude()).build();
		baiduMap.setMyLocationData(locData);
		if (isFirstLoc) {
			isFirstLoc = false;
			LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
			baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(ll));
		}
	}
}
