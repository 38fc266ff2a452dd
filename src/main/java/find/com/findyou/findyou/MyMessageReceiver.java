package find.com.findyou.findyou;

import android.content.Context;

import cn.bmob.newim.event.MessageEvent;
import cn.bmob.newim.listener.BmobIMMessageHandler;

/**
 * 聊天消息的接收者，启动页注册
 */
public class MyMessageReceiver extends BmobIMMessageHandler {

	private Context context;

	public MyMessageReceiver(Context context) {
		this.context = context;
	}

	@Override
	public void onMessageReceive(MessageEvent event) {
	}
}
