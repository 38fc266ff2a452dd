/*
 * Thin wrapper over SharedPreferences: each call opens the named preference file in private mode
 * on the stored context. The generic saveData and read methods take the file name on each call,
 * while the password, username and new-friend accessors always use USERINFO. Writes use commit,
 * which blocks until written, and its boolean result is ignored.
 */
package find.com.findyou.findyou.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SaveAsShare {

    private Context context;
    /**
     * These strings are preference file names; the .txt suffix is only part of the name.
     */
    public static String USERINFO = "share_userinfo.txt";
    public static String SETINFO = "share_setinfo.txt";
    public static String LOCATIONINFO = "share_locationinfo.txt";
    public static String FIRSTINFO = "first.txt";
    public static String MYLOCATION = "mylocation.txt";

    public SaveAsShare(Context context) {
        this.context = context;
    }

    public void saveData(String key, String data, String info) {
        SharedPreferences share = context.getSharedPreferences(info, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = share.edit();
        ed.putString(key, data);
        ed.commit();
    }

    public void saveData(String key, int data, String info) {
        SharedPreferences share = context.getSharedPreferences(info, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = share.edit();
        ed.putInt(key, data);
        ed.commit();
    }


    /**
     * Returns 0 when the key is absent, so a stored 0 and a missing value look the same.
     */
    public int readIntData(String key, String info) {
        SharedPreferences share = context.getSharedPreferences(info, Context.MODE_PRIVATE);
        return share.getInt(key, 0);
    }

    /**
     * A missing key reads as an empty string.
     */
    public String readData(String key, String info) {
        SharedPreferences share = context.getSharedPreferences(info, Context.MODE_PRIVATE);
        return share.getString(key, "");
    }

    public void setPassword(String password) {
        SharedPreferences share = context.getSharedPreferences(USERINFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = share.edit();
        ed.putString("password", password);
        ed.commit();
    }

    public String getPassword( ) {
        SharedPreferences share = context.getSharedPreferences(USERINFO, Context.MODE_PRIVATE);
        String password = share.getString("password", "");
        return password;
    }

    public void setName(String name) {
        SharedPreferences share = context.getSharedPreferences(USERINFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = share.edit();
        ed.putString("username", name);
        ed.commit();
    }

    public String getName() {
        SharedPreferences share = context.getSharedPreferences(USERINFO, Context.MODE_PRIVATE);
        String name = share.getString("username", "");
        return name;
    }

    /**
     * Reads false until setNewFriend stores a value.
     */
    public boolean isNewFriend() {
        SharedPreferences share = context.getSharedPreferences(USERINFO, Context.MODE_PRIVATE);
        boolean newFriend = share.getBoolean("newfriend", false);
        return newFriend;
    }

    public void setNewFriend(boolean newfriend) {
        SharedPreferences share = context.getSharedPreferences(USERINFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = share.edit();
        ed.putBoolean("newfriend", newfriend);
        ed.commit();
    }

}
