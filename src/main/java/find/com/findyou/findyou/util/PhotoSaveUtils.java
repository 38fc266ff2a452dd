package find.com.findyou.findyou.util;

import android.content.Context;
import android.net.Uri;

import find.com.findyou.findyou.config.BmobConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 把相册选中的图片复制一份到应用目录，裁剪结果写回副本，不动原图。
 */
public class PhotoSaveUtils {

    private Context context;

    public PhotoSaveUtils(Context context) {
        this.context = context;
    }

    /**
     * 返回副本的 file:// Uri；复制失败时返回原 Uri。
     */
    public Uri saveBitmap(Uri source) {
        File dir = new File(BmobConstants.BMOB_PICTURE_PATH);
        dir.mkdirs();
        File file = new File(dir, "crop" + System.currentTimeMillis() + ".jpg");
        try {
            copy(context.getContentResolver().openInputStream(source), file);
        } catch (Exception e) {
            e.printStackTrace();
            return source;
        }
        return Uri.fromFile(file);
    }

    /**
     * 把输入流写到文件，然后关闭两者
     */
    public static void copy(InputStream in, File file) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        in.close();
        out.close();
    }
}
