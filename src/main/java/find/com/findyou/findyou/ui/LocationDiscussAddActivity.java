/*
 * Lets the signed-in user write a text post, with optional emoticons and picked photos, tied to
 * the coordinates and place name from the launching intent, and saves it to Bmob as a LocDiscuss
 * record. Most behaviour starts from the three buttons in onClick. One button toggles the emoticon
 * pager. One opens the photo picker, whose result fills the shared photo list and grid. One sends
 * the post. A post without photos is saved here by sendReply, while a post with photos goes to
 * SendPhotoService and the screen closes at once. A second path, uploadPhoto with its Handler,
 * uploads photos in a batch and then calls sendReply with the returned URLs, sharing listUrls
 * between the upload callback and the handler.
 */
package find.com.findyou.findyou.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;

import cn.bmob.v3.Bmob;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.datatype.BmobGeoPoint;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UploadBatchListener;

import find.com.findyou.R;
import find.com.findyou.findyou.adapter.EmoViewPagerAdapter;
import find.com.findyou.findyou.adapter.EmoteAdapter;
import find.com.findyou.findyou.adapter.LocReplyGridAdpter;
import find.com.findyou.findyou.bean.FaceText;
import find.com.findyou.findyou.choosephoto.ImgFileListActivity;
import find.com.findyou.findyou.data.LocDiscuss;
import find.com.findyou.findyou.data.User;
import find.com.findyou.findyou.service.SendPhotoService;
import find.com.findyou.findyou.util.FaceTextUtils;
import find.com.findyou.findyou.util.ListUtil;
import find.com.findyou.findyou.view.EmoticonsEditText;
import find.com.findyou.findyou.view.ProgressBlack;
import find.com.findyou.findyou.view.ProgressBlackSmile;

import java.util.ArrayList;
import java.util.List;

public class LocationDiscussAddActivity extends ActivityBase implements
		View.OnClickListener {
	/**
	 * Set once in onCreate from intent extras, where a missing extra leaves 0. These values build
	 * the GeoPoint in sendReply and are forwarded to SendPhotoService.
	 */
	private double longitude, latitude;
	private String location;

	private Button btn_discuss_emo, btn_discuss_pic, btn_loc_reply_send;
	private EmoticonsEditText et_loc_reply;

	/**
	 * True after btn_discuss_emo has opened the emoticon panel; the next press of that button
	 * hides the panel and clears the flag.
	 */
	private boolean flag;

	private LinearLayout layout_loc_reply_emo;
	private ViewPager pager_loc_reply_emo;
	private GridView gv_loc_reply_photo;
	private List<FaceText> emos;

	/**
	 * These fields are static, so they outlive this instance, and initView replaces both on every
	 * onCreate. initView assigns an ArrayList, which the ArrayList cast in onClick relies on.
	 */
	public static List<String> listPhoto;
	public static LocReplyGridAdpter adapter;

	private ProgressBlack progress;
	private final int SUCESS = 1;
	private final int FIAL = 2;
	private final int START = 3;
	private final int ONLOADING = 4;

	private User me;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location_reply);

		// sendReply reads this user's id, name, nick, avatar and stored location, so a signed-in
		// user with a location is expected here.
		me = BmobUser.getCurrentUser(LocationDiscussAddActivity.this,
				User.class);

		initTopBarForLeft("\u8a00\u8bba");
		longitude = getIntent().getDoubleExtra("longitude", 0);
		latitude = getIntent().getDoubleExtra("latitude", 0);
		location = getIntent().getStringExtra("location");
		initView();
		progress = new ProgressBlack(LocationDiscussAddActivity.this,
				"\u6b63\u5728\u53d1\u9001\u4e2d...");

		initEmojView();
		flag = false;
	}

	private void initView() {
		et_loc_reply = (EmoticonsEditText) this
				.findViewById(R.id.et_loc_reply);

		btn_discuss_emo = (Button) this.findViewById(R.id.btn_discuss_emo);
		btn_discuss_emo.setOnClickListener(this);

		btn_discuss_pic = (Button) this.findViewById(R.id.btn_discuss_pic);
		btn_discuss_pic.setOnClickListener(this);

		btn_loc_reply_send = (Button) this.findViewById(R.id.btn_loc_reply_send);
		btn_loc_reply_send.setOnClickListener(this);

		gv_loc_reply_photo = (GridView) this
				.findViewById(R.id.gv_loc_reply_photo);
		listPhoto = new ArrayList<String>();
		// Created here but not attached to the grid; onActivityResult sets it as the grid's
		// adapter after the first pick.
		adapter = new LocReplyGridAdpter(LocationDiscussAddActivity.this,
				listPhoto);
	}

	/**
	 * Shows the emoticon panel or the soft keyboard.
	 */
	private void showEditState(boolean isEmo) {
		if (isEmo) {
			layout_loc_reply_emo.setVisibility(View.VISIBLE);
			hideSoftInputView();// hide keyboard
		} else {
			showSoftInputView();// show keyboard
		}
	}

	private void initEmojView() {
		pager_loc_reply_emo = (ViewPager) findViewById(R.id.pager_loc_reply_emo);
		layout_loc_reply_emo = (LinearLayout) findViewById(R.id.layout_loc_reply_emo);
		initEmoView();
	}

	private void initEmoView() {
		// set emoticon data
		emos = FaceTextUtils.faceTexts;
		List<View> views = new ArrayList<View>();
		// Builds one grid of emoticons per page, three pages in all.
		for (int i = 0; i < 3; ++i) {
			views.add(getGridView(i));
		}
		pager_loc_reply_emo.setAdapter(new EmoViewPagerAdapter(views));

	}

	private View getGridView(final int i) {
		View view = View.inflate(this, R.layout.include_emo_gridview, null);
		GridView gridview = (GridView) view.findViewById(R.id.gridview);

		List<FaceText> list = new ArrayList<FaceText>();
		// Page 0 takes entries 0 to 27, page 1 entries 21 to 48, and page 2 entry 49 to the end,
		// so faceTexts needs at least 49 items or subList throws.
		if (i == 0) {
			list.addAll(emos.subList(0, 28));
		}
		if (i == 1) {
			list.addAll(emos.subList(21, 49));
		} else if (i == 2) {
			list.addAll(emos.subList(49, emos.size()));
		}
		final EmoteAdapter gridAdapter = new EmoteAdapter(this, list);
		gridview.setAdapter(gridAdapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {


            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                FaceText name = (FaceText) gridAdapter.getItem(position);
                String key = name.text.toString();

                try {
                    if (et_loc_reply != null && !TextUtils.isEmpty(key)) {
                        // Example: with the cursor at 5 and a key of length 4, the key is inserted
                        // at 5 and the selection ends at 9. setText replaces the text, which is
                        // why the selection is set again afterwards.
                        int start = et_loc_reply.getSelectionStart();
                        CharSequence content = et_loc_reply.getText().insert(
                                start, key);
                        et_loc_reply.setText(content);
                        // place the cursor after the inserted emoticon
                        CharSequence info = et_loc_reply.getText();
                        if (info instanceof Spannable) {
                            Spannable spanText = (Spannable) info;
                            Selection.setSelection(spanText, start
                                    + key.length());
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_discuss_emo:
			// The first press opens the panel and hides the keyboard; the second press only hides
			// the panel.
			if (!flag) {
				showEditState(true);
				flag = true;
			} else {
				flag = false;
				layout_loc_reply_emo.setVisibility(View.GONE);
			}
			break;
		case R.id.btn_discuss_pic:
			Intent picIntent = new Intent(LocationDiscussAddActivity.this,
					ImgFileListActivity.class);
			picIntent.putExtra("from", "locdiscuss");
			// The picker receives how many photos are already chosen. Its result comes back under
			// request code 7, which onActivityResult handles.
			picIntent.putExtra("count", listPhoto.size());
			startActivityForResult(picIntent, 7);
			break;
		case R.id.btn_loc_reply_send:
			String strReply = et_loc_reply.getText().toString();
			// Text is required even when photos are attached.
			if (TextUtils.isEmpty(strReply)) {
				ShowToast("\u8fd8\u662f\u8bf4\u4e24\u53e5\u5427O(\u2229_\u2229)O~");
				return;
			}
			// With photos, the service receives the coordinates, text, paths and place name, and
			// this screen finishes at once without setting a result. Without photos, the post is
			// saved here with a null photo list.
			if (listPhoto.size() > 0) {
				Intent intent = new Intent(LocationDiscussAddActivity.this,
						SendPhotoService.class);
				intent.putExtra("longitude", longitude);
				intent.putExtra("latitude", latitude);
				intent.putExtra("content", strReply);
				intent.putStringArrayListExtra("list", (ArrayList<String>) listPhoto);
				intent.putExtra("location", location);
				startService(intent);
				ShowToast("\u4e0a\u4f20\u6587\u4ef6\u8fc7\u5927\uff0c\u5df2\u8f6c\u5230\u540e\u53f0\u4e0a\u4f20\uff0c\u8bf7\u52ff\u5f3a\u5236\u9000\u51fa\u7a0b\u5e8f");
				LocationDiscussAddActivity.this.finish();
			} else {
				sendReply(strReply, null);
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 7:
				// Appends the picked paths to the shared list, so repeated picks add up. The
				// adapter is rebuilt only if the static field is null, and it is then attached to
				// the grid.
				listPhoto.addAll(data.getExtras().getStringArrayList("result"));
				if (adapter == null) {
					adapter = new LocReplyGridAdpter(
							LocationDiscussAddActivity.this, listPhoto);
				}
				gv_loc_reply_photo.setAdapter(adapter);
				break;
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Hides the emoticon panel each time the screen comes back to the foreground.
		layout_loc_reply_emo.setVisibility(View.GONE);
	}

	@SuppressWarnings("unused")
	private void uploadPhoto(final List<String> list,final String reply) {
		// START shows the spinner before the upload begins. listUrls is emptied so that URLs from
		// an earlier run are not mixed in.
		handler.sendEmptyMessage(START);
		
		listUrls.clear();
		String[] photos = ListUtil.listToStrs(list);
		Bmob.uploadBatch(LocationDiscussAddActivity.this, photos,
				new UploadBatchListener() {

					@Override
					public void onSuccess(List<BmobFile> files, List<String> urls) {
						// Collects the reported URLs. The post is sent only once more URLs have
						// been collected than paths were given, or when one path was uploaded. For
						// example, with one path the first success sends it. listUrls is then
						// pointed at this callback's urls, and the reply text goes to handler as
						// SUCESS.
						listUrls.addAll(urls);

						if (listUrls.size() > list.size()
								|| list.size() == 1) {

							Message message = Message.obtain();
							message.what = SUCESS;
							message.obj = reply;
							listUrls.clear();
							listUrls = urls;
							handler.sendMessage(message);
						}
					}

					@Override
					public void onProgress(int curIndex, int curPercent, int total,
							int totalPercent) {
					}

					@Override
					public void onError(int arg0, String arg1) {
						// Only the failure code is posted; the error number and message are
						// dropped.
						handler.sendEmptyMessage(FIAL);
					}
				});
    }

	/**
     * Handles the upload states SUCESS, FIAL and START.
     */
    private Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case SUCESS:
                    if (progress != null)
                    {
                        progress.hideProgress();
                    }
                    // Sends the post with the uploaded URLs that uploadPhoto stored in listUrls.
                    sendReply((String)msg.obj, listUrls);
                    break;
                case FIAL:
                    if (progress != null)
                    {
                        progress.hideProgress();
                        ShowToast("\u53d1\u8868\u5931\u8d25\uff01");
                    }
                    break;
                case START:
                    if (progress != null)
                    {
                        progress.showProgress();
                    }
                    break;
				default:
					break;
            }
        };
    };
	
	/**
	 * Shared by uploadPhoto's success callback and handler, it holds the photo URLs passed to
	 * sendReply.
	 */
	List<String> listUrls = new ArrayList<String>();
	
	private void sendReply(String strReply , List<String> listStr){
		// send reply
		ProgressBlackSmile progressSmile = new ProgressBlackSmile(
				LocationDiscussAddActivity.this, "\u53d1\u9001\u4e2d...");
		// Builds the record from the current user's fields; listStr may be null for a text-only
		// post.
		LocDiscuss discuss = new LocDiscuss();
		discuss.setUser(me);
		discuss.setUserId(me.getObjectId());
		discuss.setContent(strReply);
		discuss.setUserName(me.getUsername());
		discuss.setNick(me.getNick());
		discuss.setAvatar(me.getAvatar());
		discuss.setPhoto(listStr);
		// The latitude and longitude fields come from the user's stored location, while gps uses
		// the coordinates from the intent.
		discuss.setLatitude(me.getLocation().getLatitude());
		discuss.setLongitude(me.getLocation().getLongitude());
		discuss.setLocation(location);

		BmobGeoPoint gps = new BmobGeoPoint(longitude, latitude);
		discuss.setGps(gps);

		progressSmile.showProgress();
		// On success, RESULT_OK goes back to the caller with an empty intent and the screen
		// closes. On failure, the spinner hides and the screen stays open so the post can be sent
		// again.
		discuss.save(LocationDiscussAddActivity.this, new SaveListener() {

			@Override
			public void onSuccess() {
				ShowToast("\u53d1\u8868\u6210\u529f\uff01");
				Intent intent = new Intent();
				LocationDiscussAddActivity.this.setResult(RESULT_OK, intent);
				progressSmile.hideProgress();
				LocationDiscussAddActivity.this.finish();
			}

			@Override
			public void onFailure(int arg0, String arg1) {
				progressSmile.hideProgress();
				ShowToast("\u53d1\u8868\u5931\u8d25\uff01");
			}
		});
	}

	/**
	 * Shows the soft keyboard.
	 */
	private void showSoftInputView() {
		// Acts only when the window's soft input mode equals SOFT_INPUT_STATE_HIDDEN and some view
		// has focus; otherwise the keyboard is left unchanged.
		if (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
			if (getCurrentFocus() != null)
				((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
						.showSoftInput(et_loc_reply, 0);
	}
	
	/**
	 * Runnable that calls uploadPhoto with the list and reply captured at construction, on
	 * whatever thread runs it.
	 */
	class MyThread implements Runnable{
		List<String> list ;
		String reply;
		public MyThread(List<String> list,String reply){
			this.list = list;
			this.reply = reply;
		}

		@Override
		public void run() {
			uploadPhoto(list, reply);
		}

	}
	

}
