/*
 * Declares two permission-name string constants in a nested permission class, so code can refer to
 * them by field instead of by literal.
 */
package find.com.findyou;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.findyou.cxcpformi.permission.JPUSH_MESSAGE";
        public static final java.lang.String push="cn.bmob.permission.push";
    }
}
