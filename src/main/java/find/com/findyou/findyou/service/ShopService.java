/*
 * Recounts the NearThing items that belong to the current user's shop and writes that count into
 * the shop record, once per start. onStart loads the user into me. updateShop asks the server for
 * a count, and its callback passes the count to changeShop, which updates the NearShop whose
 * object id is the user's shop value. Failures in either step are ignored, and the service never
 * stops itself.
 */
package find.com.findyou.findyou.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.CountListener;
import cn.bmob.v3.listener.UpdateListener;

import find.com.findyou.findyou.data.NearShop;
import find.com.findyou.findyou.data.NearThing;
import find.com.findyou.findyou.data.User;

public class ShopService extends Service {
	
	private User me;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		me = BmobUser.getCurrentUser(this, User.class);
		updateShop();
	}

	/**
	 * 查询商店物品
	 */
	private void updateShop() {
		BmobQuery<NearThing> query = new BmobQuery<NearThing>();
		// Matches items whose shop field equals the id from me.getShop(), the same id used to
		// address the update in changeShop.
		query.addWhereEqualTo("shop", me.getShop());
		query.count(this, NearThing.class, new CountListener() {
			@Override
			public void onSuccess(int count) {
				changeShop(count);
			}
			
			@Override
			public void onFailure(int arg0, String arg1) {
			}
		});
	}

	private void changeShop(int i) {
		NearShop shop = new NearShop();
		// A new NearShop object holding only the count is enough to update the existing record,
		// since the record is chosen by the id passed to update.
		shop.setThings(i);
		shop.update(this, me.getShop(), new UpdateListener() {
			
			@Override
			public void onSuccess() {
			}
			
			@Override
			public void onFailure(int arg0, String arg1) {
			}
		});
	}
}
