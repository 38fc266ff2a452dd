/*
 * Shows a tapped advert as pages of photo and caption, and pays the viewing user that advert's
 * per-person amount once. onCreate pairs each photo URL with the caption at the same index.
 * getMoney then checks whether this user or this session already received the money, records the
 * receipt on the advert and saves it. Only after that save does it credit the user through
 * MoneyUtils, and the red packet dialog stays open until the credit succeeds or a step fails.
 */
package find.com.findyou.findyou.ui;

import android.content.Intent;
import android.os.Bundle;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.UpdateListener;

import find.com.findyou.R;
import find.com.findyou.findyou.adapter.AdDiscussAdapter;
import find.com.findyou.findyou.data.Advert;
import find.com.findyou.findyou.data.AdvertThing;
import find.com.findyou.findyou.data.Money;
import find.com.findyou.findyou.data.MoneyTrans;
import find.com.findyou.findyou.data.User;
import find.com.findyou.findyou.fragment.NearFragmentAd;
import find.com.findyou.findyou.util.ListUtil;
import find.com.findyou.findyou.util.MoneyUtils;
import find.com.findyou.findyou.view.CenterToast;
import find.com.findyou.findyou.view.CustomViewPager;
import find.com.findyou.findyou.view.HeaderLayout;
import find.com.findyou.findyou.view.dialog.DialogRed;

import java.util.ArrayList;
import java.util.List;

/**
 * 发现广告的点击界面
 * 
 */
public class AdDiscussActivity extends BaseActivityN {
	/**
	 * 广告页面
	 */
	private CustomViewPager addiscuss_lv_ad;
	private AdDiscussAdapter adapter;
	private Advert adverts;
	private List<AdvertThing> advertThings;
	DialogRed dialog;
	private User me;
	private String isShop;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		me = BmobUser.getCurrentUser(this,User.class);
		setContentView(R.layout.activity_addiscuss);
		advertThings = new ArrayList<AdvertThing>();
		adverts = (Advert) getIntent().getSerializableExtra("adverts");
		isShop = adverts.getShop();
		// One page per photo. Caption i is attached only if it exists, so extra captions are
		// dropped and extra photos have none.
		for (int i = 0; i < adverts.getPhoto().size(); i++) {
			AdvertThing advertThing = new AdvertThing();
			if (adverts.getContent() != null && adverts.getContent().size()>0&&i<adverts.getContent().size())
				advertThing.setContent(adverts.getContent().get(i));
			advertThing.setPhoto(adverts.getPhoto().get(i));
			advertThings.add(advertThing);
		}
		initView();
		getMoney();
	}

	private void initView() {
		addiscuss_lv_ad = (CustomViewPager) findViewById(R.id.addiscuss_lv_ad);
		adapter = new AdDiscussAdapter(this, advertThings,
				adverts);
		addiscuss_lv_ad.setAdapter(adapter);
		if(isShop==null){
			initTopBarForLeft(getResources().getString(R.string.ad_discuss_top));
		}else{
			initTopBarForRightText(getResources().getString(R.string.ad_discuss_top), getResources().getString(R.string.ad_discuss_topright), new HeaderLayout.onRightImageButtonClickListener(){

				@Override
				public void onClick() {
					//进入到商家页面
					Intent intent = new Intent(AdDiscussActivity.this,ShopThingsActivity.class);
					intent.putExtra("isOther", true);
					intent.putExtra("shopId", adverts.getShop());
					startActivity(intent);
				}
				
			});
		}
	}

	/**
	 * 获得金钱
	 */
	private void getMoney() {
		 // Payment is blocked in two ways: by the advert's stored list of receivers, and by the
		 // static NearFragmentAd.listAd of advert ids already paid in this process.
		 List<String> list = new ArrayList<String>();
		 if(adverts.getRecePersons()!=null){
			 list.addAll(adverts.getRecePersons());
			 if(ListUtil.isHasStr(list, getMe().getObjectId()))
				 return;
		 }
		if (ListUtil.isHasStr(NearFragmentAd.listAd, adverts
				.getObjectId())) //如果次广告ID已经收过钱，则不再弹窗
		{
			return;
		} else {
			// The user and the advert id are recorded before the save, so a failed save still
			// blocks a second attempt in this session.
			list.add(getMe().getObjectId());
			NearFragmentAd.listAd.add(adverts.getObjectId());
			dialog = new DialogRed(this);
			dialog.showDialog(""+adverts.getMoney());
		}
		adverts.setRecePersons(list);
		// One more receiver and one fewer remaining person are saved in the same update as the new
		// receiver list.
		adverts.setReceiveCount(adverts.getReceiveCoun()+1);
		adverts.setPersonCount(adverts.getPersonCount()-1);
		adverts.update(this, adverts.getObjectId(), new UpdateListener() {
			@Override
			public void onSuccess() {
				try {
					// Waits 500 ms after the save before crediting.
					Thread.sleep(500);
					updateMoney(adverts.getMoney());
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, String arg1) {
				dialog.dismiss();
				ShowToast(R.string.money_get_fail);
			}
		});
	}
	/**
	 * Credits the given amount to the current user as an incoming transaction. Either outcome
	 * dismisses the red packet dialog, and a failure also shows a centered error toast.
	 */
	private void updateMoney(double amount) {
		MoneyTrans moneyTrans = new MoneyTrans();
		moneyTrans.setUserId(me.getObjectId());
		moneyTrans.setAmmount(amount);
		moneyTrans.setExplain(getString(R.string.moneyadin));
		moneyTrans.setIn(true);
		MoneyUtils utils = new MoneyUtils(this, new MoneyUtils.OnSucessListener() {

			@Override
			public void onSucess(Money money) {
				dialog.dismiss();
			}
		}, new MoneyUtils.OnFailListener() {

			@Override
			public void onFail() {
				dialog.dismiss();
				CenterToast.centerToast(AdDiscussActivity.this, R.string.money_error);
			}
		});
		utils.updateMoney(moneyTrans);
	}
}
