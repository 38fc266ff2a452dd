package find.com.findyou.findyou.util;

import android.graphics.Bitmap;

import find.com.findyou.findyou.config.BmobConstants;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片压缩：上传前把选中的图片缩小重新编码到 YASUO_PHOTO_PATH。
 */
public class PhotoYasuoUtils {

    /**
     * 返回压缩后的文件；无法解码时返回原文件，从不返回 null。
     */
    public static File scal(String path) {
        File source = new File(path);
        Bitmap bitmap = new CompressBitmapUtils().compressImageFromFile(path);
        if (bitmap == null) {
            return source;
        }
        File dir = new File(BmobConstants.YASUO_PHOTO_PATH);
        dir.mkdirs();
        File file = new File(dir, System.currentTimeMillis() + "_" + source.getName());
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            return source;
        }
        bitmap.recycle();
        return file;
    }
}
