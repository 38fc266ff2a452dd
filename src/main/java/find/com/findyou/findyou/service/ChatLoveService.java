/*
 * Replaces the local ChatLoveLoc table with the server's ChatLove records each time the service is
 * started, then stops itself. onCreate opens the database that the query callback later writes to,
 * and onStart launches the query. The callback copies each record's content and type into a new
 * local row.
 */
package find.com.findyou.findyou.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import find.com.findyou.findyou.config.DbConfig;
import find.com.findyou.findyou.data.ChatLove;
import find.com.findyou.findyou.db.ChatLoveLoc;

import java.util.List;

public class ChatLoveService extends Service{
	
	private DbUtils db = null;
	
	@Override
	public void onCreate() {
		super.onCreate();
		db = DbUtils.create(DbConfig.getDaoConfig(getApplicationContext()));
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		
		findList();
	}
	
	private void findList(){
		BmobQuery<ChatLove> query = new BmobQuery<ChatLove>();
		// The "-" prefix sorts newest first, so rows are saved in descending creation order.
		query.order("-createdAt");
		query.findObjects(this, new FindListener<ChatLove>() {
			
			@Override
			public void onSuccess(List<ChatLove> lists) {
				try {
					// Clearing the table before saving makes it mirror the latest result instead
					// of piling up duplicates. If a save throws partway, the table keeps only the
					// rows saved before it.
					db.deleteAll(ChatLoveLoc.class);
					for(ChatLove content : lists){
						ChatLoveLoc chatlove = new ChatLoveLoc();
						chatlove.setContent(content.getContent());
						chatlove.setLoveType(content.getType());
						db.save(chatlove);
					}
				} catch (DbException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Reached whether or not the copy succeeded, but only after a successful query;
				// onError leaves the service running.
				stopSelf();
			}
			
			@Override
			public void onError(int arg0, String arg1) {
			}
		});
	}

}
