/*
 * Lets the user pick local images from a grid, up to a limit, and returns their paths. onCreate
 * fixes the limit from the count the caller already has, builds the grid and loads the paths. The
 * click handler toggles paths in selected and refreshes the header count. Thumbnails are decoded
 * on one background thread into a memory cache and are posted back only if the target view still
 * shows the same path. The header's done button returns the selection, and a permission grant
 * triggers a reload.
 */
package find.com.findyou.findyou.choosephoto;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import find.com.findyou.R;
import find.com.findyou.findyou.base.BaseListAdapter;
import find.com.findyou.findyou.ui.BaseActivity;
import find.com.findyou.findyou.view.HeaderLayout;

/**
 * 多选本地图片。extra "count" 为调用方已选的张数，总数不超过MAX；
 * 完成时 RESULT_OK，extra "result" 为所选图片的绝对路径 ArrayList<String>；一张未选则 RESULT_CANCELED
 */
public class ImgFileListActivity extends BaseActivity implements ImgCallBack {
	/**
	 * Total cap covering this picker plus what the caller already had.
	 */
	private static final int MAX = 9;
	/**
	 * Every image path found, in display order; the adapter shares this list.
	 */
	private ArrayList<String> images = new ArrayList<String>();
	/**
	 * Chosen paths in the order they were picked, returned as they are.
	 */
	private ArrayList<String> selected = new ArrayList<String>();
	private int max;
	private BaseListAdapter<String> adapter;
	/**
	 * A single worker thread, so thumbnails decode one at a time in request order.
	 */
	private ExecutorService loader = Executors.newSingleThreadExecutor();
	/**
	 * Capacity is one eighth of the maximum heap in bytes, and sizeOf counts bitmap bytes, so the
	 * least recently used thumbnails are evicted beyond that size.
	 */
	private LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	/** 右上角"完成"：把所选路径交回调用方 */
	private HeaderLayout.onRightImageButtonClickListener done = new HeaderLayout.onRightImageButtonClickListener() {
		@Override
		public void onClick() {
			Intent data = new Intent();
			data.putStringArrayListExtra("result", selected);
			// An empty selection reports RESULT_CANCELED, though the extra is still attached.
			setResult(selected.isEmpty() ? RESULT_CANCELED : RESULT_OK, data);
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imgfile);
		// Remaining slots: a count of 4 gives 5, and a count of 12 clamps to 0, so no image can be
		// picked.
		max = Math.max(0, MAX - getIntent().getIntExtra("count", 0));
		initTopBarForRightText(getString(R.string.imgfile_title), "", done);
		updateCount();

		adapter = new BaseListAdapter<String>(this, images) {
			@Override
			public View bindView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.item_imgfile, parent, false);
				}
				String path = list.get(position);
				((CheckBox) convertView.findViewById(R.id.imgfile_cb_check)).setChecked(selected.contains(path));
				showThumb((ImageView) convertView.findViewById(R.id.imgfile_iv_photo), path);
				return convertView;
			}
		};
		GridView gridView = (GridView) findViewById(R.id.imgfile_gv_photo);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = images.get(position);
				// remove returns true when the path was already selected, which unselects it;
				// otherwise this is a new pick that must stay within the limit.
				if (!selected.remove(path)) {
					if (selected.size() >= max) {
						// The toast shows the total cap MAX, not the remaining max.
						ShowToast(getString(R.string.imgfile_max, MAX));
						return;
					}
					selected.add(path);
				}
				updateCount();
				adapter.notifyDataSetChanged();
			}
		});

		// Loading runs before the permission check; without the grant it finds nothing, and the
		// grant callback loads again.
		loadImages();
		// 读图片的权限：没有时先申请，授权后重新读
		String permission = Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_IMAGES
				: Manifest.permission.READ_EXTERNAL_STORAGE;
		if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[] { permission }, 0);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only a granted first result triggers a reload; a denial leaves the list as it was
		// loaded.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			loadImages();
		}
	}

	private void updateCount() {
		// The header shows the selected count against the remaining max, e.g. 2 against 5.
		mHeaderLayout.setRightTextButton(getString(R.string.imgfile_ok, selected.size(), max), done);
	}

	/**
	 * 先查媒体库(新的在前)；查不到时遍历相机(DCIM)和图片(Pictures)目录下的图片文件
	 */
	private void loadImages() {
		// Cleared first so that a reload after a permission grant does not duplicate paths.
		images.clear();
		Cursor cursor = null;
		// Without the grant the query throws SecurityException; the cursor then stays null and the
		// directory scan is used instead.
		try {
			cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media.DATA }, null, null,
					MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		} catch (SecurityException e) {
			// 未授权
		}
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String path = cursor.getString(0);
				// Skips rows whose path is missing or no longer points to a regular file.
				if (path != null && new File(path).isFile()) {
					images.add(path);
				}
			}
			cursor.close();
		}
		// The directory scan is a fallback, used only when the media store gave no paths.
		if (images.isEmpty()) {
			scan(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
			scan(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
		}
		adapter.notifyDataSetChanged();
		if (images.isEmpty()) {
			ShowToast(R.string.imgfile_empty);
		}
	}

	private void scan(File dir) {
		File[] files = dir.listFiles();
		// listFiles returns null for a missing or unreadable directory, which simply ends this
		// branch.
		if (files == null) {
			return;
		}
		// Sorted by path name, so the fallback order is stable, unlike the newest-first order of
		// the media store.
		Arrays.sort(files);
		for (File f : files) {
			String name = f.getName().toLowerCase();
			// Hidden entries are skipped, whether they are files or folders.
			if (name.startsWith(".")) {
				continue;
			}
			if (f.isDirectory()) {
				scan(f);
			} else if (name.matches(".+\\.(jpg|jpeg|png|gif|bmp|webp)")) {
				images.add(f.getAbsolutePath());
			}
		}
	}

	/**
	 * 缩略图在后台解码，完成后经 resultImgCall 交给还显示这张图的 ImageView
	 */
	private void showThumb(final ImageView view, final String path) {
		// The tag records which path this view should show; the background result is applied only
		// while the tag still matches.
		view.setTag(path);
		Bitmap bm = cache.get(path);
		if (bm != null) {
			view.setImageBitmap(bm);
			return;
		}
		// Clears the thumbnail from the view's previous use while the decode is pending.
		view.setImageBitmap(null);
		// The target size is a third of the screen width.
		final int size = mScreenWidth / 3;
		loader.execute(new Runnable() {
			@Override
			public void run() {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// The first pass reads only the dimensions and allocates no pixels.
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, opts);
				// Sample size is the shorter side divided by the target, at least 1: a 3000x4000
				// photo on a 1080-wide screen gives 3000 / 360 = 8.
				opts.inSampleSize = Math.max(1, Math.min(opts.outWidth, opts.outHeight) / Math.max(1, size));
				opts.inJustDecodeBounds = false;
				final Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
				// Failed decodes are not cached, so a later bind tries again.
				if (bitmap != null) {
					cache.put(path, bitmap);
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A recycled view that is now tagged with another path ignores this
						// result.
						if (path.equals(view.getTag())) {
							resultImgCall(view, bitmap);
						}
					}
				});
			}
		});
	}

	@Override
	public void resultImgCall(ImageView view, Bitmap bm) {
		if (bm != null) {
			view.setImageBitmap(bm);
		} else {
			// A null bitmap means decoding failed, so the fail-load picture is shown.
			view.setImageResource(R.drawable.chat_picture_failload);
		}
	}

	@Override
	protected void onDestroy() {
		// Interrupts the running decode and drops queued ones; a result already posted still
		// checks the tag before it is used.
		loader.shutdownNow();
		super.onDestroy();
	}
}
