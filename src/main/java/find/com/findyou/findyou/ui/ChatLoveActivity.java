/*
 * Shows the ChatLoveLoc entries stored locally through xUtils DbUtils. A long press returns the
 * pressed entry's content to the caller as the "result" extra with RESULT_OK. A background thread
 * started in onCreate waits two seconds and then messages the handler, which hides the top pop-up
 * label with a scale-out animation on the UI thread. The close button finishes without setting a
 * result.
 */
package find.com.findyou.findyou.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;

import find.com.findyou.R;
import find.com.findyou.findyou.adapter.ChatLoveAdapter;
import find.com.findyou.findyou.config.DbConfig;
import find.com.findyou.findyou.db.ChatLoveLoc;

import java.util.List;
import java.util.TimerTask;

public class ChatLoveActivity extends ActivityBaseN {

	private DbUtils db;
	private Button btn_close;
	private ChatLoveAdapter adapter;
	private ListView lv_chatlove;
	private List<ChatLoveLoc> list;
	private TextView tv_poptop;

	/**
	 * This handler is made on the main thread, so the timer thread changes the label only by
	 * sending it message 1.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				tv_poptop.setVisibility(View.INVISIBLE);
				Animation animation = AnimationUtils.loadAnimation(
						ChatLoveActivity.this, R.anim.scale_top_out);
				tv_poptop.startAnimation(animation);
				break;
			}
		};
	};

	/**
	 * This TimerTask is used only as a Runnable on a plain Thread. The sleep happens off the UI
	 * thread and the view change is handed to the handler.
	 */
	TimerTask time = new TimerTask() {
		@Override
		public void run() {
			try {
				Thread.sleep(2000);
				handler.sendEmptyMessage(1);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chatlove);
		ViewUtils.inject(this);
		initView();
		new Thread(time).start();
	}

	private void initView() {
		initTopBarForLeft("甜言");
		btn_close = (Button) findViewById(R.id.btn_close);
		lv_chatlove = (ListView) findViewById(R.id.lv_chatlove);
		tv_poptop = (TextView) findViewById(R.id.tv_poptop);
		lv_chatlove
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						Intent intent = new Intent();
						// position indexes list directly, which matches the adapter that findChat
						// builds from the same list.
						intent.putExtra("result",
								list.get(position).getContent());
						setResult(Activity.RESULT_OK, intent);
						finish();
						return true;
					}
				});
		btn_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findChat();
	}

	/**
	 * Builds DbUtils from DbConfig, loads every stored entry and binds them to the list view. On
	 * any exception list stays unset, no adapter is attached and the error is only printed.
	 */
	private void findChat() {
		try {
			db = DbUtils
					.create(DbConfig.getDaoConfig(getApplicationContext()));
			list = db.findAll(ChatLoveLoc.class);
			adapter = new ChatLoveAdapter(this, list);
			lv_chatlove.setAdapter(adapter);
		} catch (DbException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
