/*
 * Writes the current time into the logged-in user's online-time field on the server once per
 * start. onCreate caches the user in me. onStart runs task on a new thread, which waits five
 * seconds and then posts SEND to handler. handler then calls updateTime on the thread that created
 * the handler, and updateTime sends the update.
 */
package find.com.findyou.findyou.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.UpdateListener;

import find.com.findyou.findyou.data.User;

import java.util.TimerTask;

public class OnlineService extends Service{

	User me;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		me = BmobUser.getCurrentUser(this, User.class);
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		
		new Thread(task).start();
	}
	
	TimerTask task = new TimerTask() {
		public void run() {
			Thread  orderThread;
			try {
				orderThread = new Thread();
				// sleep is static, so it pauses the thread running task (the one started in
				// onStart), not orderThread.
				orderThread.sleep(5000);
				handler.sendEmptyMessage(SEND);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	};
	
	private static final int SEND = 1;
	
	/**
	 * Created when the service is constructed, so messages are handled on that thread's looper
	 * rather than on the sleeping worker thread.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch(msg.what){
			case SEND:
				updateTime();
				break;
			}
		}
	};
	
	private void updateTime(){
		// Milliseconds since the epoch, stored as is in the user record.
		long time = System.currentTimeMillis();
		me.setOnlineTime(time);
		me.update(this, new UpdateListener() {
			
			@Override
			public void onSuccess() {
				Log.i("flag", "true");
			}
			
			@Override
			public void onFailure(int arg0, String arg1) {
				Log.i("flag", "false");
			}
		});
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
