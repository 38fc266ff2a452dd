/*
 * Compresses photos passed in the start intent, uploads them in one batch, then saves a LocDiscuss
 * post holding their URLs, reporting each stage through a single status-bar notification. onStart
 * reads the extras into fields and calls uploadPhoto. Upload callbacks only post messages to
 * handler. handler turns SUCESS into sendReply and turns FIAL and LOADING into notifications. The
 * fields set in onStart are read later by sendReply and notifyDiscuss, so a new start overwrites
 * them for any upload still running.
 */
package find.com.findyou.findyou.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.datatype.BmobGeoPoint;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UploadBatchListener;

import find.com.findyou.R;
import find.com.findyou.findyou.data.LocDiscuss;
import find.com.findyou.findyou.data.User;
import find.com.findyou.findyou.ui.LocationDiscussNextActivity;
import find.com.findyou.findyou.util.ListUtil;
import find.com.findyou.findyou.util.PhotoYasuoUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SendPhotoService extends Service{

	/**
	 * Every notification uses this id, so each new status replaces the previous one instead of
	 * stacking.
	 */
	private static final int NOTIFICATION_FLAG = 1;
	private static final int CLEAR = 1;
	private static final int NOCLEAR = 2;
	
	NotificationManager manager;
	Notification notification;
	
	private User me;
	private String discussMsg = "";
	private double longitude, latitude;
	private String location;
	private List<String> list;
	
	/**
	 * URLs of uploaded photos; sendReply gets them through the SUCESS message handler.
	 */
	List<String> listUrls = new ArrayList<String>();
	
	private final int SUCESS = 1;
	private final int FIAL = 2;
	private final int LOADING = 3;
	
	/**
	 * A message's what selects the status: SUCESS carries the reply text in obj, and LOADING
	 * carries the overall percent in arg1.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCESS:
				sendReply((String)msg.obj, listUrls);
				break;
			case FIAL:
				notifyDiscuss("言论发送失败！", discussMsg, CLEAR);
				break;
			case LOADING:
				notifyDiscuss("言论正在发送！", "已上传" + msg.arg1 + "%" , NOCLEAR);
				break;
			default:
				break;
			}
		};
	};
	
	public SendPhotoService() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// A sticky restart after the process was killed brings no intent, so nothing is left to send.
		if (intent == null) {
			stopSelf();
			return;
		}
		
		me = BmobUser.getCurrentUser(this, User.class);
		List<String> compressedPaths = new ArrayList<String>();
		discussMsg = intent.getStringExtra("content");
		// 0 is used when an extra is absent, and the notification intent then forwards 0.
		longitude = intent.getDoubleExtra("longitude", 0);
		latitude = intent.getDoubleExtra("latitude", 0);
		list = intent.getStringArrayListExtra("list");
		location = intent.getStringExtra("location");
		
		for (int i = 0; i <= list.size() - 1; i++) {
			// Each photo is compressed to a file whose path keeps the input order, so uploaded
			// URLs line up with the original list.
			File file = PhotoYasuoUtils.scal(list.get(i));
			compressedPaths.add(file.getAbsolutePath());
		}
		
		uploadPhoto(compressedPaths, discussMsg);
	}

	/**
	 * 上传服务器，内部已经对多张和单张上传做了区分
	 * @param list
	 * @param reply
	 */
	private void uploadPhoto(final List<String> list, final String reply) {
		// Clears URLs left over from an earlier start.
		listUrls.clear();
		String[] photos= ListUtil.listToStrs(list);
		
		// Shows a 0% notification right away, before the first progress callback arrives.
		Message msg = Message.obtain();
		msg.what = LOADING;
		msg.arg1 = 0;
		handler.sendMessage(msg);
		
		BmobFile.uploadBatch(SendPhotoService.this, photos, new UploadBatchListener() {
			@Override
			public void onSuccess(List<BmobFile> files, List<String> urls) {
				
				listUrls.addAll(urls);
				// urls holds every file finished so far, so the reply goes out once, when all are up.
				if (urls.size() == list.size()) {//防止回调成功多次
					Message message = Message.obtain();
					message.what = SUCESS;
					message.obj = reply;
					
					// Drops the URLs accumulated by addAll and makes listUrls the same list object
					// as the callback's urls, so it holds each URL exactly once. For example, with
					// three photos the callback may fire with one, two, then three URLs, and only
					// the third call reaches here.
					listUrls.clear();
					listUrls = urls;
					
					handler.sendMessage(message);

					// Stops only once every photo is up, so no upload is left running.
					SendPhotoService.this.stopSelf();
				}
			}
			@Override
			public void onProgress(int curIndex, int curPercent,
					int total, int totalPercent) {
				Message msg = Message.obtain();
				msg.what = LOADING;
				// totalPercent covers the whole batch, for example 50 once half the combined data
				// is sent, so the notification shows overall progress rather than per-file
				// progress.
				msg.arg1 = totalPercent;
				handler.sendMessage(msg);
			}
			@Override
			public void onError(int statuscode, String errormsg) {
				// Stopping here ends the service after the first error, with no retry.
				handler.sendEmptyMessage(FIAL);
				SendPhotoService.this.stopSelf();
			}
		});
	}

	@SuppressLint("NewApi") 
	private void notifyDiscuss(String title, String content, int clear) {
		manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);    
		
		Intent contentIntent = new Intent(this, LocationDiscussNextActivity.class);
		contentIntent.putExtra("longitude", longitude);
		contentIntent.putExtra("latitude", latitude);
		contentIntent.putExtra("location", location);
		// Request code 0 and flags 0 give every notification the same PendingIntent, which reopens
		// the location page with the coordinates and place name of the current send.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, contentIntent,
		        0);
		
		notification = new Notification.Builder(this)
			.setSmallIcon(R.drawable.notify_top_icon) // 设置状态栏里面的图标（小图标）  
			.setTicker(title)  
			.setContentTitle(title)  
		    .setContentText(content)  
			.setContentIntent(pendingIntent)  
			.setNumber(1)
			.getNotification(); // 需要注意build()是在API level 16及之后增加的，在API11中可以使用getNotificatin()来代替 
		notification.flags |= Notification.FLAG_AUTO_CANCEL; // 点击可以清除掉该通知
		// Overrides the icon field after building, so the notification's icon comes from
		// notify_title_icon rather than the small icon set on the builder.
		notification.icon = R.drawable.notify_title_icon;
		// The in-progress status is made ongoing so it cannot be swiped away while the upload
		// runs; the final success or failure is left clearable.
		if (clear == NOCLEAR) {
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
		}
		
		manager.notify(NOTIFICATION_FLAG, notification);
	}
	
	private void sendReply(String strReply, List<String> listStr) {
		LocDiscuss discuss = new LocDiscuss();
		discuss.setUser(me);
		discuss.setUserId(me.getObjectId());
		discuss.setContent(strReply);
		discuss.setUserName(me.getUsername());
		discuss.setNick(me.getNick());
		discuss.setAvatar(me.getAvatar());
		discuss.setPhoto(listStr);
		// The latitude and longitude fields come from the user's stored location, while gps below
		// uses the coordinates from the start intent.
		discuss.setLatitude(me.getLocation().getLatitude());
		discuss.setLocation(location);
		// The constructor takes longitude first, then latitude.
		BmobGeoPoint gps = new BmobGeoPoint(longitude, latitude);
		discuss.setGps(gps);
		discuss.setLongitude(me.getLocation().getLongitude());
		discuss.save(SendPhotoService.this, new SaveListener() {
			
			@Override
			public void onSuccess() {
				// Replaces the progress notification with a clearable success notice that shows
				// the post text.
				notifyDiscuss("言论发送成功！", discussMsg, CLEAR);
			}
			
			@Override
			public void onFailure(int arg0, String arg1) {
				notifyDiscuss("言论发送失败！", discussMsg, CLEAR);
			}
		});
	}
}
