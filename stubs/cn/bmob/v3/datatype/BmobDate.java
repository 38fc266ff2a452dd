// Stands in for the Bmob SDK (cn.bmob.v3), not the real SDK: data are kept in-process.
package cn.bmob.v3.datatype;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BmobDate implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String date;

    public BmobDate(Date date) {
        this.date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
    }

    /** The date as "yyyy-MM-dd HH:mm:ss". */
    public String getDate() {
        return date;
    }
}
