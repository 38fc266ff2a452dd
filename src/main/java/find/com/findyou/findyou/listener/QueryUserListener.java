/*
 * Adapts the Bmob listener so that subclasses receive the query result typed as a User, together
 * with any BmobException, through done.
 */
package find.com.findyou.findyou.listener;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.BmobListener;

import find.com.findyou.findyou.data.User;

/**
 * 自定义QueryListener，将返回的查询结果作为User对象回调
 */
public abstract class QueryUserListener extends BmobListener<User> {

	@Override
	protected void postDone(User o, BmobException e) {
	    done(o,e);
	}

	public abstract void done(User t,BmobException e);

}
