package find.com.findyou.findyou.choosephoto;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Hands a loaded bitmap back together with the ImageView it was loaded for.
 */
public interface ImgCallBack {

	/**
	 * imageview设置图片
	 * @param view
	 * @param bm
	 */
	public void resultImgCall(ImageView view, Bitmap bm);

}
