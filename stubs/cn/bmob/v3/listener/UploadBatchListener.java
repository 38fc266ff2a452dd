// Stands in for the Bmob SDK (cn.bmob.v3), not the real SDK: data are kept in-process.
package cn.bmob.v3.listener;

import java.util.List;

import cn.bmob.v3.datatype.BmobFile;

public abstract class UploadBatchListener {
    /** Called once per finished file, with the files and URLs finished so far. */
    public abstract void onSuccess(List<BmobFile> files, List<String> urls);

    public void onProgress(int curIndex, int curPercent, int total, int totalPercent) {
    }

    public abstract void onError(int code, String msg);
}
