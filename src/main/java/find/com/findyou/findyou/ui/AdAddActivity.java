/*
 * Lets the user publish a paid advert with up to three photos and captions, a future date, an
 * address with coordinates, a per-person amount and a person count. Submitting validates the form,
 * asks the user to confirm the total (amount × persons) and debits that total through MoneyUtils.
 * It then batch-uploads the compressed photos and saves the Advert with the returned URLs. The
 * steps chain through callbacks and the handler: a successful debit starts the upload, a finished
 * upload posts SUCESS, which saves, and any upload or save failure posts FIAL, which refunds the
 * same total.
 */
package find.com.findyou.findyou.ui;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.datatype.BmobGeoPoint;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UploadBatchListener;

import com.lidroid.xutils.BitmapUtils;

import find.com.findyou.R;
import find.com.findyou.findyou.config.BmobConstants;
import find.com.findyou.findyou.data.Advert;
import find.com.findyou.findyou.data.Money;
import find.com.findyou.findyou.data.MoneyTrans;
import find.com.findyou.findyou.util.AccountFormat;
import find.com.findyou.findyou.util.CompressBitmapUtils;
import find.com.findyou.findyou.util.FormatUtils;
import find.com.findyou.findyou.util.ListUtil;
import find.com.findyou.findyou.util.MoneyUtils;
import find.com.findyou.findyou.util.TimeUtil;
import find.com.findyou.findyou.view.HeaderLayout;
import find.com.findyou.findyou.view.ProgressBlack;
import find.com.findyou.findyou.view.dialog.DialogTips;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AdAddActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Number of caption rows shown. It starts at 1 and each tap on the add-thing button raises it:
	 * row 2 appears at 2, row 3 at 3, and later taps change nothing visible.
	 */
	private int flag = 1;

	/**
	 * 发布添加广告
	 */
	private EditText adadd_et_thing1, adadd_et_thing2, adadd_et_thing3,
			adadd_et_phone, adadd_et_loc, adadd_et_persons, adadd_et_money,
			adadd_et_time;
	private Button adadd_btn_addthing, adadd_btn_add;
	private TextView adadd_tv_loc, adadd_tv_time;
	private LinearLayout adadd_ll_thing1, adadd_ll_thing2, adadd_ll_thing3;
	private ImageView adadd_iv_thing1, adadd_iv_thing2, adadd_iv_thing3;
	/**
	 * Non-empty captions in order, rebuilt on each submit. Empty captions are skipped, so a
	 * caption's index need not match its photo's slot.
	 */
	private List<String> contents;
	/**
	 * Local paths of compressed copies of the picked images, in slot order. These are what
	 * sendAdStart uploads, and an empty list blocks submission.
	 */
	private List<String> photos;
	private String thingStr1;
	private String thingStr2;
	private String thingStr3;
	String phoneStr;
	/**
	 * Coordinates from the location picker (request 21); they stay 0 until a location is returned.
	 */
	private double lat;
	private double lon;
	private BmobGeoPoint point;
	private ProgressBlack progress;
	private Advert advert;
	/**
	 * URLs from the batch upload, recreated empty by each submit and handed to the advert as its
	 * photo list.
	 */
	List<String> listUrls;
	private final int SUCESS = 1;
	private final int FIAL = 2;
	private final int START = 3;
	/**
	 * Form values captured by uploadPhoto. The debit, refund and save steps read these fields
	 * later, not the form itself.
	 */
	String timeStr;
	String locStr;
	String moneyStr;
	String personStr;
	/**
	 * Receives the outcomes posted from the network callbacks and runs the next step: SUCESS saves
	 * the advert, FIAL refunds, and START only shows the progress overlay.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SUCESS:
				if (progress != null) {
					progress.hideProgress();
				}
				sendAdvert();
				break;
			case FIAL:
				if (progress != null) {
					progress.hideProgress();
					ShowToast("网络好像不太好唉");
				}
				// 扣款后图片上传或广告保存失败，退回扣除的金额
				updateMoney(moneyStr, Integer.valueOf(personStr), true);
				break;
			case START:
				if (progress != null) {
					progress.showProgress();
				}
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adadd);
		initView();
		photos = new ArrayList<String>();
		progress = new ProgressBlack(this, getResString(R.string.adadd_progress_send));
		advert = new Advert();
		contents = new ArrayList<String>();
		// Only a user with a shop gets the right-hand header action. The advert is linked to the
		// shop only if that dialog is confirmed; otherwise its shop stays unset.
		if (me.getShop() == null) {
			initTopBarForLeft(getResString(R.string.adadd_top_center));
		} else {
			initTopBarForRightText(getResString(R.string.adadd_top_center), getResString(R.string.adadd_top_right), new HeaderLayout.onRightImageButtonClickListener() {
				@Override
				public void onClick() {
					showShopDialog();
				}
			});
		}
	}
	/**
	 * 显示商家提示
	 */
	private void showShopDialog(){
		DialogTips dialog = new DialogTips(this, getResString(R.string.adadd_dialog_title), getResString(R.string.adadd_dialog_content), getResString(R.string.adadd_dialog_sucess), true, true);
		dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				advert.setShop(me.getShop());
			}
		});
		dialog.show();
	}
	private void initView() {
		adadd_ll_thing1 = (LinearLayout) findViewById(R.id.adadd_ll_thing1);
		adadd_ll_thing2 = (LinearLayout) findViewById(R.id.adadd_ll_thing2);
		adadd_ll_thing3 = (LinearLayout) findViewById(R.id.adadd_ll_thing3);
		adadd_iv_thing1 = (ImageView) findViewById(R.id.adadd_iv_thing1);
		adadd_iv_thing2 = (ImageView) findViewById(R.id.adadd_iv_thing2);
		adadd_iv_thing3 = (ImageView) findViewById(R.id.adadd_iv_thing3);
		adadd_et_thing1 = (EditText) findViewById(R.id.adadd_et_thing1);
		adadd_et_thing2 = (EditText) findViewById(R.id.adadd_et_thing2);
		adadd_et_thing3 = (EditText) findViewById(R.id.adadd_et_thing3);
		adadd_et_phone = (EditText) findViewById(R.id.adadd_et_phone);
		adadd_et_loc = (EditText) findViewById(R.id.adadd_et_loc);
		adadd_et_persons = (EditText) findViewById(R.id.adadd_et_persons);
		adadd_et_money = (EditText) findViewById(R.id.adadd_et_money);
		adadd_et_time = (EditText) findViewById(R.id.adadd_et_time);
		adadd_btn_addthing = (Button) findViewById(R.id.adadd_btn_addthing);
		adadd_btn_add = (Button) findViewById(R.id.adadd_btn_add);
		adadd_tv_loc = (TextView) findViewById(R.id.adadd_tv_loc);
		adadd_tv_time = (TextView) findViewById(R.id.adadd_tv_time);
		// With input type none the keyboard stays closed, and taps go to the date picker opened in
		// onClick.
		adadd_tv_time.setInputType(InputType.TYPE_NULL);
		// AccountFormat limits what can be typed as the per-person amount.
		adadd_et_money.setFilters(new InputFilter[] { new AccountFormat() });
		setOnClick();
	}

	private void setOnClick() {
		adadd_iv_thing1.setOnClickListener(this);
		adadd_iv_thing2.setOnClickListener(this);
		adadd_iv_thing3.setOnClickListener(this);
		adadd_btn_addthing.setOnClickListener(this);
		adadd_btn_add.setOnClickListener(this);
		adadd_tv_loc.setOnClickListener(this);
		adadd_tv_time.setOnClickListener(this);
	}

	/**
	 * Reads and validates the form, then opens the confirm dialog; nothing is uploaded here.
	 * Checks stop at the first failure, in this order: at least one photo, a date, a date not yet
	 * over, an address, a person count, an amount of at least 0.1, and a valid mobile number
	 * (FormatUtils handles its own message).
	 */
	private void uploadPhoto() {
		thingStr1 = adadd_et_thing1.getText().toString();
		thingStr2 = adadd_et_thing2.getText().toString();
		thingStr3 = adadd_et_thing3.getText().toString();
		phoneStr = adadd_et_phone.getText().toString();
		locStr = adadd_et_loc.getText().toString();
		personStr = adadd_et_persons.getText().toString();
		moneyStr = adadd_et_money.getText().toString();
		timeStr = adadd_et_time.getText().toString();
		if (photos.size() <= 0) {
			ShowToast(R.string.adadd_toast_thing);
			return;
		}
		if (TextUtils.isEmpty(timeStr)) {
			ShowToast(R.string.adadd_toast_time);
			return;
		}
		if(TimeUtil.isTimeOver(timeStr)){
			ShowToast(R.string.adadd_toast_timeover);
			return;
		}
		if (TextUtils.isEmpty(locStr)) {
			ShowToast(R.string.adadd_toast_loc);
			return;
		}
		if (TextUtils.isEmpty(personStr)) {
			ShowToast(R.string.adadd_toast_person);
			return;
		}
		if (TextUtils.isEmpty(moneyStr)) {
			ShowToast(R.string.adadd_toast_moneyless);
			return;
		}
		// For example, 0.05 is rejected here and 0.1 passes.
		if(Double.valueOf(moneyStr)<0.1){
			ShowToast(R.string.adadd_toast_money);
			return;
		}
		if (!FormatUtils.isMobileNum(this, phoneStr)) {
			return;
		}
		// Cleared first so that a second submit does not append the captions again.
		contents.clear();
		if (!TextUtils.isEmpty(thingStr1))
			contents.add(0, thingStr1);
		if (!TextUtils.isEmpty(thingStr2))
			contents.add(thingStr2);
		if (!TextUtils.isEmpty(thingStr3))
			contents.add(thingStr3);
		listUrls = new ArrayList<String>();
		showAddDialog(moneyStr, Integer.valueOf(personStr));
	}

	private void sendAdStart() {
		// Uploads every local photo path in one batch.
		String[] photosStr = ListUtil.listToStrs(photos);
		BmobFile.uploadBatch(this, photosStr, new UploadBatchListener() {
			// This callback can run more than once as files finish. Each call's URLs are added to
			// listUrls. SUCESS is posted only when that running total exceeds the photo count, or
			// when there is a single photo, and at that point listUrls is replaced by this call's
			// list. If each call carries all URLs so far, two photos give lists of 1 and then 2,
			// the total goes 1 then 3, and only the second call proceeds.
			@Override
			public void onSuccess(List<BmobFile> files, List<String> urls) {
				listUrls.addAll(urls);
				if (listUrls.size() > photos.size()||photos.size()==1) {
					Message message = Message.obtain();
					message.what = SUCESS;
					listUrls.clear();
					listUrls = urls;
					handler.sendMessage(message);
				}
			}

			@Override
			public void onProgress(int arg0, int arg1, int arg2, int arg3) {

			}

			// Any upload error posts FIAL, which refunds the debited total.
			@Override
			public void onError(int arg0, String arg1) {
				handler.sendEmptyMessage(FIAL);
			}
		});
	}

	private void sendAdvert() {
		// BmobGeoPoint takes longitude before latitude. With no location picked, both are 0.
		point = new BmobGeoPoint(lon, lat);
		advert.setAvater(me.getAvatar());
		advert.setContent(contents);
		// Distance is always saved as 20.
		advert.setDistance(20);
		advert.setMoney(Double.valueOf(moneyStr));
		advert.setNick(me.getNick());
		advert.setPersonCount(Integer.valueOf(personStr));
		advert.setPhoto(listUrls);
		advert.setPoint(point);
		// The picker writes dates without zero padding, and the yyyy-MM-dd pattern still parses
		// single-digit months and days.
		advert.setTime(TimeUtil.stringToDate(timeStr, "yyyy-MM-dd"));
		advert.setUserId(me.getObjectId());
		advert.setPhoneNum(phoneStr);
		advert.setAddress(locStr);
		// On success the activity closes with RESULT_OK. On failure, FIAL triggers a refund of the
		// debited total.
		advert.save(this, new SaveListener() {

			@Override
			public void onSuccess() {
				// 附近的广告列表(请求码15)重新加载
				setResult(RESULT_OK);
				finish();
			}

			@Override
			public void onFailure(int arg0, String arg1) {
				handler.sendEmptyMessage(FIAL);
			}
		});
	}

	/**
	 * Records a money transaction of amount × persons for the current user. isIn false is the
	 * debit before publishing and isIn true is the refund after a failure; only the debit goes on
	 * to the upload. Example: amount 0.5 and 4 persons give 2.0. On failure the overlay is hidden,
	 * an error toast is shown, and the chain stops.
	 */
	private void updateMoney(String moneyStr, int persons, final boolean isIn) {
		// The total is built as a string by concatenation and parsed back to a double for
		// setAmmount.
		String moneyAmount = Double.valueOf(moneyStr) * persons + "";
		MoneyTrans moneyTrans = new MoneyTrans();
		moneyTrans.setUserId(me.getObjectId());
		moneyTrans.setAmmount(Double.valueOf(moneyAmount));
		moneyTrans.setExplain(getString(isIn ? R.string.moneyadback : R.string.moneyadout));
		moneyTrans.setIn(isIn);
		MoneyUtils utils = new MoneyUtils(this, new MoneyUtils.OnSucessListener() {

			@Override
			public void onSucess(Money money) {
				if (!isIn)
					sendAdStart();
			}
		}, new MoneyUtils.OnFailListener() {

			@Override
			public void onFail() {
				progress.hideProgress();
				ShowToast(R.string.money_error);
			}
		});
		utils.updateMoney(moneyTrans);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.adadd_btn_add:
			uploadPhoto();
			break;
		case R.id.adadd_iv_thing1:
			selectPhoto(BmobConstants.RESULT_ADADD_PHOTO1);
			break;
		case R.id.adadd_iv_thing2:
			selectPhoto(BmobConstants.RESULT_ADADD_PHOTO2);
			break;
		case R.id.adadd_iv_thing3:
			selectPhoto(BmobConstants.RESULT_ADADD_PHOTO3);
			break;
		case R.id.adadd_btn_addthing:
			flag++;
			if (flag == 2)
				adadd_ll_thing2.setVisibility(View.VISIBLE);
			else if (flag == 3)
				adadd_ll_thing3.setVisibility(View.VISIBLE);
			break;
		case R.id.adadd_tv_loc:
			Intent addressIntent = new Intent(this,
					SearchLocationActivity.class);
			// Request code 21 is matched in onActivityResult to read the location, latitude and
			// longitude extras.
			startActivityForResult(addressIntent, 21);
			break;
		case R.id.adadd_tv_time:
			// The picker opens on the current day.
			Calendar calendar = Calendar.getInstance();
			int year = calendar.get(Calendar.YEAR);
			int monthOfYear = calendar.get(Calendar.MONTH);
			int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
			DatePickerDialog datePickerDialog = new DatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener() {

						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							// monthOfYear is zero-based, so 1 is added; for example, index 0 is
							// written as 1, without zero padding.
							final String dateStr = year + "-" + (monthOfYear + 1)
									+ "-" + dayOfMonth;
							SimpleDateFormat formatter = new SimpleDateFormat(
									"yyyy-MM-dd");
							Date dateNow = new Date();
							try {
								Date dateSet = formatter.parse(dateStr);
								// The parsed date is midnight of the chosen day, so the current
								// day is rejected too, because the current time is already past
								// that midnight. Only later days are accepted.
								if (dateNow.after(dateSet)) {
									ShowToast(R.string.date_early_toast);
								} else {
									adadd_et_time.setText(dateStr);
								}
							} catch (ParseException e) {
								e.printStackTrace();
							}

						}
					}, year, monthOfYear, dayOfMonth);
			datePickerDialog.show();
			break;
		}

	}

	/**
	 * Shows the total to be charged. On confirmation it shows progress and starts the debit;
	 * cancelling charges nothing.
	 */
	private void showAddDialog(final String moneyStr, final int persons) {
		// Uses the same total formula as updateMoney; for example, 2.5 × 2 shows 5.0.
		String moneyAmount = Double.valueOf(moneyStr) * persons + "";
		DialogTips dialog = new DialogTips(this, getString(R.string.tip),
				getString(R.string.money_ad_out) + moneyAmount, "确定", true, true);
		dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				progress.showProgress();
				updateMoney(moneyStr, Integer.valueOf(personStr), false);
			}
		});
		dialog.show();
	}

	private void selectPhoto(int requestCode) {
		Intent intent;
		// Below API 19 a generic image content picker is used, otherwise the MediaStore gallery
		// picker; either way the result is a URI resolved in onActivityResult.
		if (Build.VERSION.SDK_INT < 19) {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");

		} else {
			intent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			String localSelectPath;
			CompressBitmapUtils compress = new CompressBitmapUtils();
			BitmapUtils bitmapUtils = new BitmapUtils(this);
			switch (requestCode) {
			case BmobConstants.RESULT_ADADD_PHOTO1:
				if (data == null) {
					return;
				}
				// Resolves the picked URI to a file path through the MediaStore DATA column. A
				// missing column or a null path ends with a toast. Otherwise the image is
				// compressed and saved to storage, that copy's path is stored, and the original is
				// shown in the slot.
				Uri mImageCaptureUri = data.getData();
				if (mImageCaptureUri != null) {
					Cursor coner = getContentResolver().query(mImageCaptureUri,
							null, null, null, null);
					coner.moveToFirst();
					int idx = coner
							.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
					localSelectPath = idx < 0 ? null : coner.getString(idx);
					coner.close();
					if (localSelectPath == null
							|| localSelectPath.equals("null")) {
						ShowToast(R.string.adadd_toast_photo);
						return;
					}
					Bitmap bitmap = compress
							.compressImageFromFile(localSelectPath);
					String targeturl = compress.saveToSdCard(bitmap, this);
					// The slot 1 path always goes to the front of the list.
					photos.add(0, targeturl);
					bitmapUtils.display(adadd_iv_thing1, localSelectPath);
				}
				break;
			case BmobConstants.RESULT_ADADD_PHOTO2:
				if (data == null) {
					return;
				}
				mImageCaptureUri = data.getData();
				if (mImageCaptureUri != null) {
					Cursor coner = getContentResolver().query(mImageCaptureUri,
							null, null, null, null);
					coner.moveToFirst();
					int idx = coner
							.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
					localSelectPath = idx < 0 ? null : coner.getString(idx);
					coner.close();
					if (localSelectPath == null
							|| localSelectPath.equals("null")) {
						ShowToast(R.string.adadd_toast_photo);
						return;
					}
					Bitmap bitmap = compress
							.compressImageFromFile(localSelectPath);
					String targeturl = compress.saveToSdCard(bitmap, this);
					// Inserts at index 1, or at the end when the list is empty, so slot 2 follows
					// slot 1 when both are picked.
					photos.add(Math.min(1, photos.size()), targeturl);
					bitmapUtils.display(adadd_iv_thing2, localSelectPath);
				}
				break;
			case BmobConstants.RESULT_ADADD_PHOTO3:
				if (data == null) {
					return;
				}
				mImageCaptureUri = data.getData();
				if (mImageCaptureUri != null) {
					Cursor coner = getContentResolver().query(mImageCaptureUri,
							null, null, null, null);
					coner.moveToFirst();
					int idx = coner
							.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
					localSelectPath = idx < 0 ? null : coner.getString(idx);
					coner.close();
					if (localSelectPath == null
							|| localSelectPath.equals("null")) {
						ShowToast(R.string.adadd_toast_photo);
						return;
					}
					Bitmap bitmap = compress
							.compressImageFromFile(localSelectPath);
					String targeturl = compress.saveToSdCard(bitmap, this);
					// Inserts at index 2, or at the end of a shorter list, so slot 3 comes after
					// the other slots.
					photos.add(Math.min(2, photos.size()), targeturl);
					bitmapUtils.display(adadd_iv_thing3, localSelectPath);
				}
				break;
			case 21:
				adadd_et_loc.setText(data.getStringExtra("location"));
				// Latitude and longitude default to 0 when the extras are absent.
				lat = data.getDoubleExtra("latitude", 0);
				lon = data.getDoubleExtra("longitude", 0);
				break;
			}
		}
	}
}
