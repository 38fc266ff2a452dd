/*
 * Holds app-wide constants: an Intent extra key, an action string, storage directories, and
 * integer request and result codes. The directory fields are mutable statics built from the
 * external storage root when the class loads. The codes are compile-time constants that callers
 * match against each other.
 */
package find.com.findyou.findyou.config;

import android.annotation.SuppressLint;
import android.os.Environment;

/**
 * 常量
 */
@SuppressLint("SdCardPath")
public class BmobConstants {

	/** Intent传递String类型数据时的额外参数 */
	public static final String EXTRA_STRING="extra_string";

	/** 注册成功关闭登陆页面 */
	public static final String ACTION_REGISTER_SUCCESS_FINISH="register.success.finish";

	/**
	 * Computed once at class load, so the path reflects the storage root at that moment; each ends
	 * with a slash so a file name can be appended directly.
	 */
	public static String BMOB_PICTURE_PATH=Environment.getExternalStorageDirectory()+ "/FindYou/image/";

	public static String LOCATION_HEAD_PATH=Environment.getExternalStorageDirectory()+ "/FindYou/locationhead/";

	public static String DISCUSS_PHOTO_PATH=Environment.getExternalStorageDirectory()+ "/FindYou/discussphoto/";

	/**
	 * Unlike its neighbours, this path has no storage root prefix, so a caller needing an absolute
	 * path must prepend one.
	 */
	public static String LOCATION_LOC_PATH= "/FindYou/location/";

	public static String YASUO_PHOTO_PATH=Environment.getExternalStorageDirectory()+ "/FindYou/yasuo/";

	public static String PHOTO_DOWNLOAD_PATH=Environment.getExternalStorageDirectory()+ "/FindYou/photo/";
	/**
	 * 头像地址
     */
	public static String MyAvatarDir=Environment.getExternalStorageDirectory()+ "/FindYou/avatar/";
	/** 拍照 */
	public static final int REQUESTCODE_TAKE_CAMERA=0x000001;

	/** 拍照 */
	public static final int REQUESTCODE_UPLOADAVATAR_CAMERA=1;
	/** 本地图片 */
	public static final int REQUESTCODE_UPLOADAVATAR_LOCATION=2;
	/** 裁剪头像 */
	public static final int REQUESTCODE_UPLOADAVATAR_CROP=3;

	/** 拍照(不裁剪) */
	public static final int REQUESTCODE_CAMERA_NOCROP=4;
	/** 本地图片(不裁剪) */
	public static final int REQUESTCODE_LOCAL_NOCROP=5;

	/** 本地图片 */
	public static final int REQUESTCODE_TAKE_LOCAL=0x000002;

	/** 本地位置 */
	public static final int REQUESTCODE_TAKE_LOCATION=0x000003;

	/**
	 * Hex values 0x12, 0x13 and 0x14 are 18, 19 and 20 in decimal, between the result codes 17 and
	 * 21 below.
	 */
	public static final int RESULT_ADADD_PHOTO1=0x000012;
	public static final int RESULT_ADADD_PHOTO2=0x000013;
	public static final int RESULT_ADADD_PHOTO3=0x000014;


	/** 聊天页面退出后要刷新页面 */
	public static final int CHATLOVE_FINISH = 6;
	/**
	 * Values run from 6 to 17 and then jump to 21, so a new code placed in this range should not
	 * reuse one already taken.
	 */
	public static final int MOREPHOTO_LOC_FINISH = 7;
	public static final int IMAGSACTIVTY_FINISH = 8;
	public static final int PHOTOACTIVITY_FINISH = 9;
	/** 修改位置 */
	public static final int LOCATIONREPLYACTIVITY_FINISH = 10;
	public static final int DISCUSSREPLYACTIVITY_FINISH = 11;
	/** 修改位置 */
	public static final int LOCREPLYACTIVITY_FINISH = 12;
	public static final int SETMYINFOACTIVITY_FINISH = 13;
	public static final int SHOPADDRESSACTIVITY_FINISH = 14;
	/** 店铺东西添加页面返回 */
	public static final int SHOPTHINGSADDACTIVITY_FINISH = 15;
	/** 附近老物品添加页面返回 */
	public static final int NEAROLDADD_FINISH = 15;
	/** 附近老物品留言页面返回 */
	public static final int NEAROLDDISCUSSACTIVITY_FINISH = 16;
	/** 附近失物留言页面返回 */
	public static final int NEARLOSTDISCUSSACTIVITY_FINISH = 17;
	public static final int ADADD_FIISH = 21;


}
