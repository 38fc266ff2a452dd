/*
 * Lists the users stored on the signed-in user's bowl list, opens a user's photos on tap and
 * removes a user on long press after a confirm dialog. The list field is the same object given to
 * the adapter and written back to the current user. A removal therefore edits it in place, saves
 * the user to Bmob and redraws the adapter once the save succeeds. Pull-to-refresh only redraws
 * that in-memory list after a two-second delay and sends no new query to the server.
 */
package find.com.findyou.findyou.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.UpdateListener;

import find.com.findyou.R;
import find.com.findyou.findyou.adapter.BowlAdapter;
import find.com.findyou.findyou.data.User;
import find.com.findyou.findyou.view.ProgressBlack;
import find.com.findyou.findyou.view.dialog.DialogTips;

import java.util.ArrayList;
import java.util.List;

public class BowlActivity extends ActivityBase implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
		SwipeRefreshLayout.OnRefreshListener {
	SwipeRefreshLayout lv_refrsh_bowl_container;
	ListView lv_bowl;
	BowlAdapter adapter;
	List<User> list;
	/**
	 * This is the current Bmob user, read once in onCreate before initView. initView reads its
	 * bowl list, so it must be set first.
	 */
	User me;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bowl);
		me = BmobUser.getCurrentUser(this, User.class);
		initView();
	}

	private void initView() {
		initTopBarForLeft("Wo的碗");
		lv_bowl = (ListView) findViewById(R.id.lv_bowl);
		lv_refrsh_bowl_container = (SwipeRefreshLayout) findViewById(R.id.lv_refrsh_bowl_container);
		lv_refrsh_bowl_container.setOnRefreshListener(this);
		lv_refrsh_bowl_container.setColorScheme(R.color.re_color1,
				R.color.re_color4, R.color.re_color2, R.color.re_color3);
		lv_bowl.setOnItemLongClickListener(this);
		lv_bowl.setOnItemClickListener(this);
		// With no stored list an empty one is used, so the adapter and later removals always have
		// a list to work on.
		if (me.getBowlUser() != null) {
			list = me.getBowlUser();
		} else {
			list = new ArrayList<User>();
			ShowToast("您的碗里暂时没有人哦");
		}
		adapter = new BowlAdapter(this, list);
		lv_bowl.setAdapter(adapter);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		User user = (User) adapter.getItem(position);
		showDeleteDialog(user, position);
		// Returning true consumes the long press, so the item click handler does not also fire.
		return true;
	}

	private void showDeleteDialog(User user, final int postion) {
		String userName;
		if (user.getNick() != null) {
			userName = user.getNick();
		} else {
			userName = user.getUsername();
		}
		final DialogTips dialog = new DialogTips(this, userName, "让Ta离开我的碗",
				"确定", true, true);
		dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				deleteContact(postion);
			}
		});
		dialog.show();
	}

	private void deleteContact(final int position) {
		final ProgressBlack progress = new ProgressBlack(this, "正在删除...");
		progress.showProgress();
		// The user is removed from the shared list before the update is sent. The adapter is
		// redrawn only in onSuccess.
		list.remove(position);
		me.setBowlUser(list);
		me.update(this, new UpdateListener() {
			@Override
			public void onSuccess() {
				adapter.updateListView(list);
				progress.hideProgress();
			}

			@Override
			public void onFailure(int i, String s) {
				ShowToast(getString(R.string.delete_fail));
				progress.hideProgress();
			}
		});
	}

	@Override
	public void onRefresh() {
		adapter.updateListView(list);
		// The delay keeps the spinner visible for two seconds before the redraw stops it. The
		// Handler is made on the UI thread, so run executes there.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				refresh();
				lv_refrsh_bowl_container.setRefreshing(false);
			}
		}, 2000);
	}

	/**
	 * Posts the adapter redraw to the UI thread, so this can be called from any thread.
	 */
	public void refresh() {
		try {
			BowlActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					adapter.updateListView(list);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		User user = (User) adapter.getItem(position);
		Intent intent = new Intent(BowlActivity.this, PhotoActivity.class);
		// Passes from=bowl together with the tapped user's username and object id.
		intent.putExtra("from", "bowl");
		intent.putExtra("userName", user.getUsername());
		intent.putExtra("userID", user.getObjectId());
		startAnimActivity(intent);
	}
}
