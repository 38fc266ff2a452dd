// Stands in for the Bmob SDK (cn.bmob.v3), not the real SDK: queries run over the in-process store.
package cn.bmob.v3;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.text.SimpleDateFormat;
import java.util.Locale;

import cn.bmob.v3.datatype.BmobDate;
import cn.bmob.v3.datatype.BmobGeoPoint;
import cn.bmob.v3.listener.CountListener;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.GetListener;

/**
 * Where the real SDK sends the query to the Bmob cloud service and receives the results over the
 * network, this stub checks every stored row of the table named by the listener's type argument
 * against the where clauses and the and-queries in memory. It then sorts the matches, applies skip
 * and limit, and posts fresh copies to the listener on the main thread. Ordering by createdAt or
 * updatedAt uses the store's save and update sequence numbers, not the timestamps. A table that
 * was never saved into gives an error instead of an empty list.
 */
public class BmobQuery<T> {
    private static final int EQ = 0, IN = 1, NOT_IN = 2, ALL = 3, GT = 4, NEAR = 5;

    private final List<Object[]> where = new ArrayList<Object[]>(); // {key, op, value, km}
    private final List<BmobQuery<T>> and = new ArrayList<BmobQuery<T>>();
    private String order;
    private int limit = -1; // none set: every match
    private int skip;

    public void addWhereEqualTo(String key, Object value) {
        where.add(new Object[]{key, EQ, value, 0d});
    }

    public void addWhereContainedIn(String key, Collection<?> values) {
        where.add(new Object[]{key, IN, values, 0d});
    }

    public void addWhereNotContainedIn(String key, Collection<?> values) {
        where.add(new Object[]{key, NOT_IN, values, 0d});
    }

    /** The column (an array, or a single value taken as a one-element array) holds every given value. */
    public void addWhereContainsAll(String key, Collection<?> values) {
        where.add(new Object[]{key, ALL, values, 0d});
    }

    public void addWhereGreaterThan(String key, Object value) {
        where.add(new Object[]{key, GT, value, 0d});
    }

    public void addWhereWithinKilometers(String key, BmobGeoPoint point, double km) {
        where.add(new Object[]{key, NEAR, point, km});
    }

    public void and(List<BmobQuery<T>> queries) {
        and.addAll(queries);
    }

    /** Comma-separated keys, "-" for descending; unknown keys leave the order alone. */
    public void order(String order) {
        this.order = order;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setSkip(int skip) {
        this.skip = skip;
    }

    public void findObjects(Context context, final FindListener<T> listener) {
        final Class<T> c = BmobObject.typeArg(listener);
        final List<T> result = new ArrayList<T>();
        final boolean exists;
        synchronized (BmobObject.DB) {
            exists = BmobObject.exists(c);
            List<BmobObject.Row> rows = match(c);
            int from = Math.min(skip, rows.size());
            int to = limit < 0 ? rows.size() : Math.min(rows.size(), from + limit);
            for (BmobObject.Row row : rows.subList(from, to)) result.add(BmobObject.as(row.obj, c));
        }
        BmobObject.post(new Runnable() {
            public void run() {
                if (exists) listener.onSuccess(result);
                else listener.onError(101, "object not found for table " + c.getSimpleName());
            }
        });
    }

    /** The object by id; where clauses do not apply. */
    public void getObject(Context context, final String objectId, final GetListener<T> listener) {
        Class<T> c = BmobObject.typeArg(listener);
        final T result;
        synchronized (BmobObject.DB) {
            BmobObject.Row row = BmobObject.rows(BmobObject.table(c), false).get(objectId);
            result = row == null ? null : BmobObject.as(row.obj, c);
        }
        BmobObject.post(new Runnable() {
            public void run() {
                if (result != null) listener.onSuccess(result);
                else listener.onFailure(101, "object not found for " + objectId);
            }
        });
    }

    public void count(Context context, Class<T> c, final CountListener listener) {
        final int n;
        final boolean exists;
        synchronized (BmobObject.DB) {
            exists = BmobObject.exists(c);
            n = match(c).size();
        }
        BmobObject.post(new Runnable() {
            public void run() {
                if (exists) listener.onSuccess(n);
                else listener.onFailure(101, "object not found for the count");
            }
        });
    }

    /** The matching rows of the class's table, ordered. */
    private List<BmobObject.Row> match(Class<T> c) {
        List<BmobObject.Row> rows = new ArrayList<BmobObject.Row>();
        for (BmobObject.Row row : BmobObject.rows(BmobObject.table(c), false).values()) {
            if (matches(row.obj)) rows.add(row);
        }
        if (order != null) {
            final String[] keys = order.split(",");
            Collections.sort(rows, new Comparator<BmobObject.Row>() {
                public int compare(BmobObject.Row a, BmobObject.Row b) {
                    for (String k : keys) {
                        k = k.trim();
                        boolean desc = k.startsWith("-");
                        if (desc) k = k.substring(1);
                        int r;
                        if (k.equals("createdAt")) r = Long.compare(a.c, b.c);
                        else if (k.equals("updatedAt")) r = Long.compare(a.u, b.u);
                        else {
                            Object x = BmobObject.value(a.obj, k), y = BmobObject.value(b.obj, k);
                            Integer i = x == null || y == null ? Integer.valueOf(x == y ? 0 : x == null ? -1 : 1) : compareValues(x, y);
                            r = i == null ? 0 : i;
                        }
                        if (r != 0) return desc ? -r : r;
                    }
                    return 0;
                }
            });
        }
        return rows;
    }

    private boolean matches(Object o) {
        for (Object[] w : where) {
            Object v = BmobObject.value(o, (String) w[0]);
            Object x = w[2];
            switch ((Integer) w[1]) {
                case EQ:
                    if (!same(v, x)) return false;
                    break;
                case IN:
                    if (!in(v, (Collection<?>) x)) return false;
                    break;
                case NOT_IN:
                    if (in(v, (Collection<?>) x)) return false;
                    break;
                case ALL:
                    Collection<?> have = v instanceof Collection ? (Collection<?>) v : Collections.singletonList(v);
                    for (Object y : (Collection<?>) x) if (!in(y, have)) return false;
                    break;
                case GT:
                    Integer r = v == null ? null : compareValues(v, x);
                    if (r == null || r <= 0) return false;
                    break;
                default: // NEAR
                    if (!(v instanceof BmobGeoPoint) || km((BmobGeoPoint) v, (BmobGeoPoint) x) > (Double) w[3]) return false;
            }
        }
        for (BmobQuery<T> q : and) if (!q.matches(o)) return false;
        return true;
    }

    /** Equality as the service sees it: numbers by value, objects (pointers) by objectId. */
    private static boolean same(Object a, Object b) {
        if (a == null || b == null) return a == b;
        if (a instanceof BmobObject && b instanceof BmobObject) {
            String id = ((BmobObject) a).getObjectId();
            return id != null && id.equals(((BmobObject) b).getObjectId());
        }
        if (a instanceof Number && b instanceof Number) return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        return a.equals(b);
    }

    private static boolean in(Object v, Collection<?> values) {
        for (Object x : values) if (same(v, x)) return true;
        return false;
    }

    /** Numbers by value, dates by time, other comparable values of one class naturally; null when not comparable. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Integer compareValues(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        a = date(a);
        b = date(b);
        if (a instanceof Comparable && a.getClass() == b.getClass()) return ((Comparable) a).compareTo(b);
        return null;
    }

    private static Object date(Object v) {
        if (v instanceof BmobDate) return ((BmobDate) v).getDate();
        if (v instanceof Date) return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format((Date) v);
        return v;
    }

    /** Great-circle distance in kilometres. */
    private static double km(BmobGeoPoint p, BmobGeoPoint q) {
        double la1 = Math.toRadians(p.getLatitude()), la2 = Math.toRadians(q.getLatitude());
        double dLa = la2 - la1, dLo = Math.toRadians(q.getLongitude() - p.getLongitude());
        double h = Math.sin(dLa / 2) * Math.sin(dLa / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dLo / 2) * Math.sin(dLo / 2);
        return 2 * 6371.0 * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
