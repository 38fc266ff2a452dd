/*
 * Lazily builds one shared xUtils DaoConfig with a fixed database name and version, and returns
 * that same instance on every later call.
 */
package find.com.findyou.findyou.config;

import android.content.Context;

import com.lidroid.xutils.DbUtils;

/**
 * 数据库配置
 */
public class DbConfig {
    //数据库版本
    public final static int DBVERSION=1;
    //数据库名称
    public final static String DBNAME="findyou.db";
    //数据库配置参数
    public static DbUtils.DaoConfig daoconfig;
    //获取数据库配置参数
    public  static synchronized DbUtils.DaoConfig getDaoConfig(Context context){
        // Because the method is synchronized, concurrent first calls create only one config; the
        // Context from the first call is kept and later contexts are ignored.
        if (daoconfig==null)
        {
            daoconfig=new DbUtils.DaoConfig(context);
            daoconfig.setDbName(DBNAME);
            daoconfig.setDbVersion(DBVERSION);
        }

        return daoconfig;
    }
}
