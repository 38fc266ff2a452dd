/*
 * Full-screen pager over the images whose paths or URLs arrive in the "photos" extra, starting at
 * the "position" extra. Each page picks its loader by path: paths without "http" go through
 * BitmapUtils, and URLs go through ImageLoader with a progress spinner. onPageSelected keeps
 * mPosition on the visible page, and the long-press popup reads it to choose which image to
 * download or share. A single tap on a photo closes the activity.
 */
package find.com.findyou.findyou.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import find.com.findyou.R;
import find.com.findyou.findyou.http.DownloadTask;
import find.com.findyou.findyou.util.ImageLoadOptions;
import find.com.findyou.findyou.view.CustomViewPager;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageBrowserActivity extends ActivityBaseN implements ViewPager.OnPageChangeListener {
	LinearLayout layout_image;
	/**
	 * Must be non-null, since getCount reads its size; the intent therefore has to carry "photos".
	 */
	private ArrayList<String> mPhotos;
	private CustomViewPager mSvpPager;
	private ImageBrowserAdapter mAdapter;
	/**
	 * Index of the visible page: it starts from the extra, is updated by onPageSelected, and is
	 * read by showAvatarPop.
	 */
	private int mPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_showpicture);
		init();
		initViews();
		setWindowStatusBarColor(R.color.black);
	}

	private void init() {
		mPhotos = getIntent().getStringArrayListExtra("photos");
		mPosition = getIntent().getIntExtra("position", 0);
	}

	// 显示图片
	protected void initViews() {
		mSvpPager = (CustomViewPager) findViewById(R.id.pagerview);
		mAdapter = new ImageBrowserAdapter(this);
		mSvpPager.setAdapter(mAdapter);
		// Jumps to the start page without a scroll animation.
		mSvpPager.setCurrentItem(mPosition, false);
		mSvpPager.setOnPageChangeListener(this);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}


	@Override
	public void onPageSelected(int i) {
		mPosition = i;
	}

	/**
	 * photoView and imgUrl are overwritten by every instantiateItem, so they hold the most
	 * recently built page. The pager can build that page ahead of the visible one.
	 */
	private class ImageBrowserAdapter extends PagerAdapter {
		private LayoutInflater inflater;
		PopupWindow downloadPop;
		RelativeLayout layout_download, layout_dismiss, layout_share, layout_back;
		PhotoView photoView;
		String imgUrl;

		public ImageBrowserAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mPhotos.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page is keyed by its own layout view, which is the object instantiateItem
			// returns.
			return arg0 == arg1;
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			View imageLayout = inflater.inflate(R.layout.item_show_picture, container, false);
			photoView = (PhotoView) imageLayout.findViewById(R.id.photoview);
			final ProgressBar progress = (ProgressBar) imageLayout.findViewById(R.id.progress);
			imgUrl = mPhotos.get(position);
			// Any path without the "http" substring is shown through BitmapUtils, with a failure
			// placeholder and RGB_565 decoding at 2 bytes per pixel; the spinner isn't touched in
			// this branch.
			if (!imgUrl.contains("http")) {
				BitmapUtils bitmapUtils = new BitmapUtils(ImageBrowserActivity.this);
				bitmapUtils.configDefaultLoadFailedImage(R.drawable.chat_picture_failload);
				bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
				bitmapUtils.display(photoView, imgUrl, new BitmapDisplayConfig());
			} else {
				// The spinner shows while loading and is hidden on every ending: failure,
				// completion or cancellation.
				ImageLoader.getInstance().displayImage(imgUrl, photoView, ImageLoadOptions.getOptions(), new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						progress.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						progress.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						progress.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						progress.setVisibility(View.GONE);
					}
				});
			}
			// The attacher adds zoom gestures to the photo. Returning false from the long-press
			// handler leaves the event unconsumed.
			PhotoViewAttacher mAttacher = new PhotoViewAttacher(photoView);
			mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
				@Override
				public void onPhotoTap(View view, float x, float y) {
					finish();
				}
			});
			mAttacher.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					showAvatarPop();
					return false;
				}
			});
			// The page is added to the container before it is returned, as PagerAdapter requires.
			container.addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		/**
		 * Builds a bottom popup with four actions. Download runs DownloadTask on the URL, share
		 * sends the URL as plain text after a prefix, dismiss closes the popup, and back finishes
		 * the activity.
		 */
		private void showAvatarPop() {
			// 当前显示的图片，而不是最后加载的那一页
			imgUrl = mPhotos.get(mPosition);
			View view = LayoutInflater.from(ImageBrowserActivity.this).inflate(R.layout.pop_show_photo_download, null);
			layout_download = (RelativeLayout) view.findViewById(R.id.layout_download);
			layout_dismiss = (RelativeLayout) view.findViewById(R.id.layout_dismiss);
			layout_share = (RelativeLayout) view.findViewById(R.id.layout_share);
			layout_back = (RelativeLayout) view.findViewById(R.id.layout_back);
			// An alpha of 170 out of 255 makes each action background about 67% opaque.
			layout_dismiss.getBackground().setAlpha(170);
			layout_download.getBackground().setAlpha(170);
			layout_share.getBackground().setAlpha(170);
			layout_back.getBackground().setAlpha(170);
			layout_download.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					new DownloadTask(ImageBrowserActivity.this, imgUrl).execute();
					downloadPop.dismiss();
				}
			});
			layout_share.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("text/plain");
					String msg = "来自寻你的分享:";
					intent.putExtra(Intent.EXTRA_TEXT, msg + imgUrl);
					startActivity(Intent.createChooser(intent, "选择分享"));
					downloadPop.dismiss();
				}
			});
			layout_dismiss.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					downloadPop.dismiss();
				}
			});
			layout_back.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
			// The initial width and 600-pixel height are replaced below by full width and
			// wrap-content height before the popup is shown.
			downloadPop = new PopupWindow(view, mScreenWidth, 600);
			downloadPop.setOutsideTouchable(true);
			// A touch outside the popup dismisses it and is consumed; all other touches pass
			// through.
			downloadPop.setTouchInterceptor(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
						downloadPop.dismiss();
						return true;
					}
					return false;
				}
			});
			downloadPop.setWidth(WindowManager.LayoutParams.FILL_PARENT);
			downloadPop.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
			downloadPop.setTouchable(true);
			downloadPop.setFocusable(true);
			downloadPop.setOutsideTouchable(true);
			downloadPop.setBackgroundDrawable(new BitmapDrawable());
			downloadPop.setAnimationStyle(R.style.Animations_GrowFromBottom);
			// The popup is shown at the bottom of the window, 5 pixels up from the edge, using the
			// current photoView as its anchor.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				downloadPop.showAtLocation(photoView, Gravity.BOTTOM, 0, 5);
			} else {
				downloadPop.showAtLocation(photoView, Gravity.BOTTOM, 0, 5);
			}
		}
	}
}
