package find.com.findyou.findyou.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class CacheUtils {

    /**
     * 应用缓存目录下的子目录（不存在则创建），以分隔符结尾，可直接拼文件名。
     * preferExternal 且 SD 卡可用时用外部缓存目录，否则用内部缓存目录。
     */
    public static String getCacheDirectory(Context context, boolean preferExternal, String subDir) {
        File root = null;
        if (preferExternal && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            root = context.getExternalCacheDir();
        }
        if (root == null) {
            root = context.getCacheDir();
        }
        File dir = new File(root, subDir);
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }
}
