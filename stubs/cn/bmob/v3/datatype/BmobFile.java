// Stands in for the Bmob SDK (cn.bmob.v3), not the real SDK: files are copied into the app's
// files/bmob-files folder and served as file:// URLs.
package cn.bmob.v3.datatype;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import cn.bmob.v3.listener.UploadBatchListener;
import cn.bmob.v3.listener.UploadFileListener;

/**
 * Where the real SDK uploads the bytes to Bmob's cloud file storage and getFileUrl gives a web
 * address, this stub copies the file into app-private storage on the calling thread. It then posts
 * the outcome to the main thread. Progress is reported only once, at 100, after each copy has
 * finished.
 */
public class BmobFile implements Serializable {
    private static final long serialVersionUID = 1L;
    private static long count;

    private final File file;
    private String url;

    public BmobFile(File file) {
        this.file = file;
    }

    public String getFileUrl(Context context) {
        return url;
    }

    public void upload(Context context, final UploadFileListener listener) {
        final String error = store(context);
        post(new Runnable() {
            public void run() {
                if (error != null) {
                    listener.onFailure(9016, error);
                } else {
                    listener.onProgress(100);
                    listener.onSuccess();
                }
            }
        });
    }

    /** Uploads the files one by one; onSuccess follows each one with the lists finished so far. */
    public static void uploadBatch(Context context, String[] paths, final UploadBatchListener listener) {
        final List<BmobFile> files = new ArrayList<BmobFile>();
        final List<String> urls = new ArrayList<String>();
        for (int i = 0; i < paths.length; i++) {
            BmobFile f = new BmobFile(new File(paths[i]));
            final String error = f.store(context);
            if (error != null) {
                post(new Runnable() {
                    public void run() {
                        listener.onError(9016, error);
                    }
                });
                return;
            }
            files.add(f);
            urls.add(f.url);
            final List<BmobFile> fs = new ArrayList<BmobFile>(files);
            final List<String> us = new ArrayList<String>(urls);
            final int done = i + 1, total = paths.length;
            post(new Runnable() {
                public void run() {
                    listener.onProgress(done, 100, total, done * 100 / total);
                    listener.onSuccess(fs, us);
                }
            });
        }
    }

    /** Copies the file into files/bmob-files and sets its URL; returns an error message or null. */
    private String store(Context context) {
        File dir = new File(context.getFilesDir(), "bmob-files");
        File dest;
        synchronized (BmobFile.class) {
            dest = new File(dir, System.currentTimeMillis() + "_" + (++count) + "_" + file.getName());
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            dir.mkdirs();
            in = new FileInputStream(file);
            out = new FileOutputStream(dest);
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            url = "file://" + dest.getAbsolutePath();
            return null;
        } catch (IOException e) {
            return "upload file failed: " + e.getMessage();
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
