package find.com.findyou.findyou.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import find.com.findyou.findyou.config.BmobConstants;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 上传前压缩图片：按比例缩小解码，再以 JPEG 存到 SD 卡。
 */
public class CompressBitmapUtils {

    /** 解码后的长边不超过这个值 */
    private static final int MAX_SIZE = 800;

    public Bitmap compressImageFromFile(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int sample = 1;
        while (Math.max(opts.outWidth, opts.outHeight) / sample > MAX_SIZE) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeFile(path, opts);
    }

    /**
     * 以 JPEG 保存到 BMOB_PICTURE_PATH，返回文件的绝对路径。
     */
    public String saveToSdCard(Bitmap bitmap, Context context) {
        File dir = new File(BmobConstants.BMOB_PICTURE_PATH);
        dir.mkdirs();
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file.getAbsolutePath();
    }
}
