/*
 * Pages through AdvertThing items in a ViewPager, and each page shows a zoomable photo and content
 * text along with love and hate counters for one shared Advert. Pages are inflated in
 * instantiateItem and removed in destroyItem, and the page view itself serves as the key object.
 * Tapping love or hate calls updateAd, which appends the current user's object id to a copy of the
 * advert's list, sets that list on the advert and sends an update through Bmob. The "more" button
 * opens a dialog for the advert.
 */
package find.com.findyou.findyou.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.UpdateListener;

import com.lidroid.xutils.BitmapUtils;

import find.com.findyou.R;
import find.com.findyou.findyou.data.Advert;
import find.com.findyou.findyou.data.AdvertThing;
import find.com.findyou.findyou.data.User;
import find.com.findyou.findyou.util.ListUtil;
import find.com.findyou.findyou.view.CenterToast;
import find.com.findyou.findyou.view.dialog.DialogAdMore;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

/**
 * 广告分页适配器
 */
public class AdDiscussAdapter extends PagerAdapter {
    private List<AdvertThing> msgList;
    private Advert advert;
    private LayoutInflater inflater;
    private Context context;
    /**
     * These fields are overwritten by every instantiateItem call, so they refer to the most
     * recently created page; the click handlers use their own v argument instead.
     */
    TextView item_addiscuss_tv_more, item_addiscuss_tv_hate,
            item_addiscuss_tv_love;
    PhotoView photoView;
    private User me;

    public AdDiscussAdapter(Context context, List<AdvertThing> msgList,
                            Advert advert) {
        this.context = context;
        this.msgList = msgList;
        this.advert = advert;
        inflater = LayoutInflater.from(context);
        // The logged-in user is fetched once at construction; updateAd uses its object id as the
        // vote entry.
        me = BmobUser.getCurrentUser(context, User.class);
    }

    @Override
    public int getCount() {
        return msgList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated page itself, so the page view and the key object
        // are the same.
        return view == object;
    }

    /*
     * 实例化
     */
    @Override
    public View instantiateItem(ViewGroup view, int position) {
        // The container is passed only for layout parameters, with attachToRoot false; the page is
        // added explicitly at index 0 below.
        View imageLayout = inflater.inflate(R.layout.item_addiscuss, view,
                false);
        final AdvertThing item = msgList.get(position);
        photoView = (PhotoView) imageLayout
                .findViewById(R.id.item_addiscuss_iv_thing);
        item_addiscuss_tv_more = (TextView) imageLayout
                .findViewById(R.id.item_addiscuss_tv_more);
        item_addiscuss_tv_hate = (TextView) imageLayout
                .findViewById(R.id.item_addiscuss_tv_hate);
        item_addiscuss_tv_love = (TextView) imageLayout
                .findViewById(R.id.item_addiscuss_tv_love);
        item_addiscuss_tv_love.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The count shown is the size of the advert's list right after updateAd, before the
                // server replies.
                updateAd(true);
                ((TextView) v).setText(context
                        .getString(R.string.love)
                        + "(" + (advert.getLoves() == null ? 0 : advert.getLoves().size()) + ")");
            }
        });
        item_addiscuss_tv_hate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // As with love, the counter is redrawn from the advert's hates list as updateAd
                // left it, so a refused vote redraws the unchanged count.
                updateAd(false);
                ((TextView) v).setText(context
                        .getString(R.string.hate)
                        + "(" + (advert.getHates() == null ? 0 : advert.getHates().size()) + ")");
            }
        });
        item_addiscuss_tv_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on each tap, and it shows the shared advert rather than
                // this page's item.
                DialogAdMore dialogAdMore = new DialogAdMore(context);
                dialogAdMore.showDialog(advert);
            }
        });
        // A null list counts as zero; for example, hates holding 3 ids and no loves list show
        // hate(3) and love(0).
        int hates_size;
        if (advert.getHates() == null) {
            hates_size = 0;
        } else {
            hates_size = advert.getHates().size();
        }
        int loves_size;
        if (advert.getLoves() == null) {
            loves_size = 0;
        } else {
            loves_size = advert.getLoves().size();
        }
        item_addiscuss_tv_hate.setText(context
                .getString(R.string.hate)
                + "(" + hates_size + ")");
        item_addiscuss_tv_love.setText(context
                .getString(R.string.love)
                + "(" + loves_size + ")");
        // A fresh BitmapUtils is created for each page to display the item's photo.
        BitmapUtils bitmapUtils = new BitmapUtils(context);
        bitmapUtils.display(photoView, item.getPhoto());
        TextView item_addiscuss_tv_content = (TextView) imageLayout
                .findViewById(R.id.item_addiscuss_tv_content);
        item_addiscuss_tv_content.setText(item.getContent());
        view.addView(imageLayout, 0);
        return imageLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the page view that instantiateItem added; the object passed in is that view.
        container.removeView((View) object);
    }

    /**
     * Scratch lists reused by updateAd: each vote clears one, refills it from the advert's list
     * plus the user's id, and passes it to the advert's setter.
     */
    List<String> hates = new ArrayList<String>();
    List<String> loves = new ArrayList<String>();
    /**
     * Set when a vote request is sent and cleared only when the request fails.
     */
    boolean ischecked = false;

    private void updateAd(final boolean islove) {
        // Because && binds tighter than ||, a null list passes outright; otherwise the user id
        // must be absent from the list and ischecked must be false. For example, with loves [a],
        // hates null, user b and ischecked false, both checks pass; any failed check shows the
        // haslove toast.
        if (advert.getLoves() == null
                || !ListUtil.isHasStr(advert.getLoves(), me.getObjectId())
                && !ischecked) {
            if (advert.getHates() == null
                    || !ListUtil.isHasStr(advert.getHates(), me.getObjectId())
                    && !ischecked) {
                ischecked = true;
                // The new list is the old entries plus the user id, so [a] becomes [a, b], and a
                // null list becomes [b].
                if (islove == true) {
                    loves.clear();
                    if (advert.getLoves() == null) {
                        loves.add(me.getObjectId());
                    } else {
                        loves.addAll(advert.getLoves());
                        loves.add(me.getObjectId());
                    }
                    advert.setLoves(loves);
                } else {
                    hates.clear();
                    if (advert.getHates() == null) {
                        hates.add(me.getObjectId());
                    } else {
                        hates.addAll(advert.getHates());
                        hates.add(me.getObjectId());
                    }
                    advert.setHates(hates);
                }
                // The local advert changes before the server replies, which is why the click
                // handlers can show the new count at once.
                advert.update(context, advert.getObjectId(),
                        new UpdateListener() {

                            @Override
                            public void onSuccess() {
                                if (islove) {
                                    CenterToast.centerToast(context,
                                            R.string.love_sucess);
                                } else {
                                    CenterToast.centerToast(context,
                                            R.string.hate_sucess);
                                }
                            }

                            @Override
                            public void onFailure(int code, String msg) {
                                // Clearing the flag lets the user try again after a failed
                                // request.
                                ischecked = false;
                                if (islove) {
                                    CenterToast.centerToast(context,
                                            R.string.love_fail);
                                } else {
                                    CenterToast.centerToast(context,
                                            R.string.hate_fail);
                                }
                            }
                        });
            } else {
                CenterToast.centerToast(context, R.string.haslove);
            }
        } else {
            CenterToast.centerToast(context, R.string.haslove);
        }
    }
}
