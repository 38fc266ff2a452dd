// Stands in for the Bmob SDK (cn.bmob.v3), not the real SDK: data are kept in-process.
package cn.bmob.v3;

import android.content.Context;

import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.listener.UploadBatchListener;

public class Bmob {
    /** Nothing to connect to: the store lives in this process. */
    public static void initialize(Context context, String appId) {
    }

    public static void uploadBatch(Context context, String[] paths, UploadBatchListener listener) {
        BmobFile.uploadBatch(context, paths, listener);
    }
}
