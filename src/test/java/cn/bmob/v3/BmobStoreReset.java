package cn.bmob.v3;

/** Empties the Bmob stand-in's in-process store between tests. */
public final class BmobStoreReset {
	public static void reset() {
		synchronized (BmobObject.DB) {
			BmobObject.DB.clear();
			BmobObject.currentUserId = null;
		}
	}
}
