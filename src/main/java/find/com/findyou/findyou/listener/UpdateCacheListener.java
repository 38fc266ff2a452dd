/*
 * Adapts the Bmob listener so that subclasses receive only the BmobException through done; the
 * result object given to postDone is dropped.
 */
package find.com.findyou.findyou.listener;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.BmobListener;

/**
 * 自定义UpdateListener，只回调异常
 */
public abstract class UpdateCacheListener extends BmobListener {

	@Override
	protected void postDone(Object o, BmobException e) {
		done(e);
	}

	public abstract void done(BmobException e);
}
