// Replaces xUtils 2 (com.lidroid.xutils), which no registry here serves: the checked error of DbUtils.
package com.lidroid.xutils.exception;

public class DbException extends Exception {
    public DbException(Throwable cause) {
        super(cause);
    }
}
