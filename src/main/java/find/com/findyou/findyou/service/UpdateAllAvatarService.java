/*
 * Copies a new avatar value onto every Discuss, LocDiscuss and LocReply record authored by one
 * user. onStart reads the user id and avatar from the intent into fields, then starts three
 * separate queries. Each query's callback updates the records it found one by one, with one
 * request per record. Completion is not tracked, so the service does not stop itself.
 */
package find.com.findyou.findyou.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.UpdateListener;

import find.com.findyou.findyou.data.Discuss;
import find.com.findyou.findyou.data.LocDiscuss;
import find.com.findyou.findyou.data.LocReply;

import java.util.List;

public class UpdateAllAvatarService extends Service{
	
	private String objectId;
	private String avatar;
	boolean flag1 = false;
	boolean flag2 = false;
	private static final int DISCUSS = 0;
	private static final int LOCDISCUSS = 1;
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// Both values are read again when the callbacks run, so a second start before the queries
		// return makes pending updates use the newer avatar.
		objectId = intent.getStringExtra("objectId");
		avatar = intent.getStringExtra("avatar");
		
		updateDiscuss();
		updateLocDiscuss();
		updateLocReply();
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	private void updateDiscuss(){
		BmobQuery<Discuss> query = new BmobQuery<Discuss>();
		// Discuss records match the author on fromId, while the other two types match on userId.
		query.addWhereEqualTo("fromId", objectId);
		query.order("-createdAt");
		// Only the newest 1000 matching records (ordered by the line above) are updated per start;
		// older ones keep the previous avatar.
		query.setLimit(1000);
		query.findObjects(this, new FindListener<Discuss>() {
			@Override
			public void onSuccess(List<Discuss> object) {
				for(Discuss discuss : object){
					updateDiscussOne(discuss);
				}
			}
			@Override
			public void onError(int code, String msg) {
			}
		});
	}
	
	private void updateDiscussOne(Discuss discuss){
		discuss.setAvatar(avatar);
		// Updates by the record's own objectId; a failure is printed and that record is skipped
		// without retry.
		discuss.update(this, discuss.getObjectId(), new UpdateListener() {
			@Override
			public void onSuccess() {
			}
			@Override
			public void onFailure(int arg0, String msg) {
				System.out.println(msg);
			}
		});
	}
	
	private void updateLocDiscuss(){
		BmobQuery<LocDiscuss> query = new BmobQuery<LocDiscuss>();
		// Same author id as the Discuss query, but matched on the userId field.
		query.addWhereEqualTo("userId", objectId);
		query.order("-createdAt");
		query.setLimit(1000);
		query.findObjects(this, new FindListener<LocDiscuss>() {
			@Override
			public void onSuccess(List<LocDiscuss> object) {
				for(LocDiscuss discuss : object){
					updateLocDiscussOne(discuss);
				}
			}
			@Override
			public void onError(int code, String msg) {
			}
		});
	}
	
	private void updateLocDiscussOne(LocDiscuss discuss){
		discuss.setAvatar(avatar);
		// Failures are ignored here, so the record keeps its old avatar with nothing logged.
		discuss.update(this, discuss.getObjectId(), new UpdateListener() {
			@Override
			public void onSuccess() {
			}
			@Override
			public void onFailure(int arg0, String msg) {
			}
		});
	}

	private void updateLocReply(){
		BmobQuery<LocReply> query = new BmobQuery<LocReply>();
		query.addWhereEqualTo("userId", objectId);
		query.order("-createdAt");
		query.setLimit(1000);
		query.findObjects(this, new FindListener<LocReply>() {
			@Override
			public void onSuccess(List<LocReply> object) {
				for(LocReply reply : object){
					updateLocReplyOne(reply);
				}
			}
			@Override
			public void onError(int code, String msg) {
			}
		});
	}
	
	private void updateLocReplyOne(LocReply reply){
		reply.setAvatar(avatar);
		// Each reply is updated on its own, so one failure does not stop the others.
		reply.update(this, reply.getObjectId(), new UpdateListener() {
			@Override
			public void onSuccess() {
			}
			@Override
			public void onFailure(int arg0, String msg) {
			}
		});
	}
}
