/*
 * Copies an image from a URL or a local path into the download directory on a background thread.
 * Then, on the UI thread, it registers the file with the media scanner and reports the result in a
 * toast. doInBackground returns the saved absolute path, or null on any exception, and
 * onPostExecute branches on that value.
 */
package find.com.findyou.findyou.http;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.widget.Toast;

import find.com.findyou.findyou.config.BmobConstants;
import find.com.findyou.findyou.util.PhotoSaveUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * 把图片保存到下载目录 PHOTO_DOWNLOAD_PATH。地址可以是 http(s)://、file:// 或本地路径。
 */
public class DownloadTask extends AsyncTask<Void, Void, String> {

    private Context context;
    private String url;

    public DownloadTask(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            // The file name is the text after the last '/'. A string with no '/' keeps the whole
            // string as its name, and one ending in '/' yields an empty name.
            String name = url.substring(url.lastIndexOf('/') + 1);
            if (!name.contains(".")) {
                name = name + System.currentTimeMillis() + ".jpg";
            }
            File dir = new File(BmobConstants.PHOTO_DOWNLOAD_PATH);
            dir.mkdirs();
            File file = new File(dir, name);
            // Any string containing "://" (http, https, file) is opened as a URL stream; anything
            // else is read as a plain file path.
            InputStream in = url.contains("://") ? new URL(url).openStream() : new FileInputStream(url);
            PhotoSaveUtils.copy(in, file);
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(String path) {
        if (path != null) {
            // 让相册能看到新图片
            MediaScannerConnection.scanFile(context, new String[] { path }, null, null);
            Toast.makeText(context, "图片已保存到" + path, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, "图片保存失败", Toast.LENGTH_SHORT).show();
        }
    }
}
