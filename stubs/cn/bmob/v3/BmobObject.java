// Stands in for the Bmob SDK (cn.bmob.v3), not the real SDK: objects are kept in-process, as copies.
package cn.bmob.v3;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import cn.bmob.v3.datatype.BmobDate;
import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.datatype.BmobGeoPoint;
import cn.bmob.v3.listener.DeleteListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

public class BmobObject implements Serializable {
    private static final long serialVersionUID = 1L;

    private String objectId;
    private String createdAt;
    private String updatedAt;

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void save(Context context, final SaveListener listener) {
        synchronized (DB) {
            insert();
        }
        post(new Runnable() {
            public void run() {
                listener.onSuccess();
            }
        });
    }

    public void update(Context context, UpdateListener listener) {
        update(context, objectId, listener);
    }

    /** Writes every non-null field of this object onto the stored row (primitives are always written). */
    public void update(Context context, String id, final UpdateListener listener) {
        final boolean found;
        synchronized (DB) {
            Row row = id == null ? null : rows(table(getClass()), false).get(id);
            found = row != null;
            if (found) {
                for (Field f : fields(getClass())) {
                    String n = f.getName();
                    Object v = read(f, this);
                    Field d = field(row.obj.getClass(), n, false);
                    if (v != null && d != null && !n.equals("objectId") && !n.equals("createdAt")) {
                        write(d, row.obj, copy(v));
                    }
                }
                row.obj.updatedAt = updatedAt = now();
                row.u = ++seq;
            }
        }
        post(new Runnable() {
            public void run() {
                if (found) listener.onSuccess();
                else listener.onFailure(101, "object not found for the update");
            }
        });
    }

    public void delete(Context context, DeleteListener listener) {
        delete(context, objectId, listener);
    }

    public void delete(Context context, String id, final DeleteListener listener) {
        final boolean found;
        synchronized (DB) {
            found = id != null && rows(table(getClass()), false).remove(id) != null;
        }
        post(new Runnable() {
            public void run() {
                if (found) listener.onSuccess();
                else listener.onFailure(101, "object not found for the delete");
            }
        });
    }

    // ---- the in-process store (package-private, shared by BmobQuery and BmobUser) ----

    static final class Row {
        BmobObject obj;
        long c, u; // creation and last-update sequence, ordering rows saved within the same second
    }

    /** table name -> (objectId -> row); a table exists once something was saved into it. */
    static final Map<String, LinkedHashMap<String, Row>> DB = new HashMap<String, LinkedHashMap<String, Row>>();
    static String currentUserId;
    private static long seq;
    private static final Random RANDOM = new Random();

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static String table(Class<?> c) {
        return BmobUser.class.isAssignableFrom(c) ? "_User" : c.getSimpleName();
    }

    /** The rows of a table; null when the table does not exist and create is false. */
    static LinkedHashMap<String, Row> rows(String table, boolean create) {
        LinkedHashMap<String, Row> rows = DB.get(table);
        if (rows == null && create) DB.put(table, rows = new LinkedHashMap<String, Row>());
        return rows != null || create ? rows : new LinkedHashMap<String, Row>(0);
    }

    static boolean exists(Class<?> c) {
        return DB.containsKey(table(c));
    }

    /** Stores a copy of this object under a new objectId; call while holding DB. */
    void insert() {
        LinkedHashMap<String, Row> rows = rows(table(getClass()), true);
        String chars = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
        do {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 10; i++) sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
            objectId = sb.toString();
        } while (rows.containsKey(objectId));
        createdAt = updatedAt = now();
        Row row = new Row();
        row.obj = (BmobObject) copy(this);
        row.c = row.u = ++seq;
        rows.put(objectId, row);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /** A fresh copy of a stored object as the given class (fields copied by name when the class differs). */
    @SuppressWarnings("unchecked")
    static <T> T as(BmobObject o, Class<T> c) {
        Object r = c == null || c.isInstance(o) ? copy(o) : fill(newInstance(c), o);
        if (r instanceof BmobUser) ((BmobUser) r).setPassword(null);
        return (T) r;
    }

    /** Deep copy in the way a JSON round trip would give it back: lists as ArrayList, maps as LinkedHashMap. */
    static Object copy(Object v) {
        if (v == null || v instanceof String || v instanceof Number || v instanceof Boolean
                || v instanceof Character || v instanceof Enum || v instanceof BmobGeoPoint
                || v instanceof BmobDate || v instanceof BmobFile) return v;
        if (v instanceof Date) return new Date(((Date) v).getTime());
        if (v instanceof Map) {
            Map<Object, Object> m = new LinkedHashMap<Object, Object>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) m.put(e.getKey(), copy(e.getValue()));
            return m;
        }
        if (v instanceof Collection) {
            Collection<Object> c = v instanceof Set ? new LinkedHashSet<Object>() : new ArrayList<Object>();
            for (Object x : (Collection<?>) v) c.add(copy(x));
            return c;
        }
        if (v.getClass().isArray()) {
            int n = Array.getLength(v);
            Object a = Array.newInstance(v.getClass().getComponentType(), n);
            for (int i = 0; i < n; i++) Array.set(a, i, copy(Array.get(v, i)));
            return a;
        }
        if (v.getClass().getName().startsWith("java.")) return v;
        return fill(newInstance(v.getClass()), v);
    }

    private static Object fill(Object dst, Object src) {
        for (Field f : fields(src.getClass())) {
            Field d = f.getDeclaringClass().isInstance(dst) ? f : field(dst.getClass(), f.getName(), false);
            if (d != null) write(d, dst, copy(read(f, src)));
        }
        return dst;
    }

    private static Object newInstance(Class<?> c) {
        try {
            Constructor<?> k = c.getDeclaredConstructor();
            k.setAccessible(true);
            return k.newInstance();
        } catch (Exception e) {
            throw new RuntimeException("Bmob stand-in: " + c.getName() + " needs a no-argument constructor", e);
        }
    }

    /** The instance fields of a class and its superclasses. */
    static List<Field> fields(Class<?> c) {
        List<Field> list = new ArrayList<Field>();
        for (; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()) continue;
                f.setAccessible(true);
                list.add(f);
            }
        }
        return list;
    }

    /** A field by column name; with ignoreCase a case-insensitive match is taken when no exact one exists. */
    static Field field(Class<?> c, String name, boolean ignoreCase) {
        Field loose = null;
        for (Field f : fields(c)) {
            if (f.getName().equals(name)) return f;
            if (ignoreCase && loose == null && f.getName().equalsIgnoreCase(name)) loose = f;
        }
        return loose;
    }

    /** The value of a column of an object, null when the class has no such field. */
    static Object value(Object o, String name) {
        Field f = field(o.getClass(), name, true);
        return f == null ? null : read(f, o);
    }

    private static Object read(Field f, Object o) {
        try {
            return f.get(o);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static void write(Field f, Object o, Object v) {
        try {
            if (v != null || !f.getType().isPrimitive()) f.set(o, v);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (IllegalArgumentException ignored) {
            // a field of the same name but another type: left as it is
        }
    }

    /** The data class named by a listener's type argument, e.g. FindListener&lt;User&gt; -> User. */
    @SuppressWarnings("unchecked")
    static <T> Class<T> typeArg(Object listener) {
        for (Class<?> c = listener.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            Type t = c.getGenericSuperclass();
            if (t instanceof ParameterizedType) {
                Type a = ((ParameterizedType) t).getActualTypeArguments()[0];
                if (a instanceof Class) return (Class<T>) a;
                if (a instanceof ParameterizedType) return (Class<T>) ((ParameterizedType) a).getRawType();
            }
        }
        return null;
    }
}
