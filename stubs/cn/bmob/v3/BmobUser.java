// Stands in for the Bmob SDK (cn.bmob.v3), not the real SDK: users are kept in-process; only signUp makes accounts.
package cn.bmob.v3;

import android.content.Context;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.LogInListener;
import cn.bmob.v3.listener.SaveListener;

public class BmobUser extends BmobObject {
    private static final long serialVersionUID = 1L;

    private String username;
    private String password;
    private String mobilePhoneNumber;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getMobilePhoneNumber() {
        return mobilePhoneNumber;
    }

    public void setMobilePhoneNumber(String mobilePhoneNumber) {
        this.mobilePhoneNumber = mobilePhoneNumber;
    }

    /** Creates the account (the user name must be free) and makes it the current user. */
    public void signUp(Context context, final SaveListener listener) {
        final String error;
        synchronized (DB) {
            if (username == null || username.length() == 0 || password == null || password.length() == 0) {
                error = "username or password is empty.";
            } else if (find(username, null) != null) {
                error = "username '" + username + "' already taken.";
            } else {
                insert();
                currentUserId = getObjectId();
                error = null;
            }
        }
        post(new Runnable() {
            public void run() {
                if (error == null) listener.onSuccess();
                else listener.onFailure(202, error);
            }
        });
    }

    /** Logs in with this object's user name and password. */
    public void login(Context context, final SaveListener listener) {
        final BmobUser u;
        synchronized (DB) {
            u = find(username, password);
            if (u != null) currentUserId = u.getObjectId();
        }
        if (u != null) setObjectId(u.getObjectId());
        post(new Runnable() {
            public void run() {
                if (u != null) listener.onSuccess();
                else listener.onFailure(101, "username or password incorrect.");
            }
        });
    }

    /** Logs in by user name or mobile phone number; the user comes back as the listener's type argument. */
    public static <T> void loginByAccount(Context context, String account, String password, final LogInListener<T> listener) {
        final T user;
        synchronized (DB) {
            BmobUser u = find(account, password);
            Class<T> c = typeArg(listener);
            user = u == null ? null : as(u, c);
            if (u != null) currentUserId = u.getObjectId();
        }
        post(new Runnable() {
            public void run() {
                if (user != null) listener.done(user, null);
                else listener.done(null, new BmobException(101, "username or password incorrect."));
            }
        });
    }

    /** A fresh copy of the logged-in user as the given class, or null when nobody is logged in. */
    public static <T> T getCurrentUser(Context context, Class<T> c) {
        synchronized (DB) {
            Row row = currentUserId == null ? null : rows("_User", false).get(currentUserId);
            return row == null ? null : as(row.obj, c);
        }
    }

    public static void logOut(Context context) {
        synchronized (DB) {
            currentUserId = null;
        }
    }

    /** The stored user whose user name (or phone number) is account; with a password, only when it matches. */
    private static BmobUser find(String account, String password) {
        if (account == null) return null;
        for (Row row : rows("_User", false).values()) {
            BmobUser u = (BmobUser) row.obj;
            boolean named = account.equals(u.username) || (password != null && account.equals(u.mobilePhoneNumber));
            if (named && (password == null || password.equals(u.password))) return u;
        }
        return null;
    }
}
