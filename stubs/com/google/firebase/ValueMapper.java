// Stand-in for the object mapping of the Firestore and Realtime Database SDKs: turns beans, maps,
// lists, numbers and dates into stored values and back, and orders stored values for queries.
// Stored values are null, String, Boolean, Long, Double, Timestamp, List and Map (String keys).
package com.google.firebase;

import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.ServerTimestamp;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ValueMapper {
    private ValueMapper() {
    }

    /** The stored form of o: a fresh copy for maps and lists, beans as maps of their properties. */
    public static Object encode(Object o) {
        if (o == null || o instanceof String || o instanceof Boolean || o instanceof Long || o instanceof Double
                || o instanceof Timestamp || o instanceof FieldValue) {
            return o;
        }
        if (o instanceof Float) {
            return ((Float) o).doubleValue();
        }
        if (o instanceof Number) {
            return ((Number) o).longValue();
        }
        if (o instanceof Date) {
            return new Timestamp((Date) o);
        }
        if (o instanceof Enum) {
            return ((Enum<?>) o).name();
        }
        if (o instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                // Keys of any type are turned into strings, while Firestore's mapper throws for a
                // map whose keys are not strings.
                map.put(String.valueOf(e.getKey()), encode(e.getValue()));
            }
            return map;
        }
        if (o instanceof Collection) {
            List<Object> list = new ArrayList<>();
            for (Object item : (Collection<?>) o) {
                list.add(encode(item));
            }
            return list;
        }
        // Any other type, arrays included, becomes a map of its public getters and fields.
        // Firestore's mapper rejects arrays and honours @Exclude and @PropertyName, which are
        // ignored here.
        Map<String, Object> map = new LinkedHashMap<>();
        try {
            for (Method getter : o.getClass().getMethods()) {
                String name = property(getter);
                if (name != null) {
                    getter.setAccessible(true);
                    Object value = getter.invoke(o);
                    if (value == null && serverTimestamp(o.getClass(), getter, name)) {
                        // Firestore sends a server-time sentinel that the backend fills in, while
                        // this uses the device clock at the moment of encoding.
                        value = Timestamp.now();
                    }
                    map.put(name, encode(value));
                }
            }
            for (Field field : o.getClass().getFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isTransient(field.getModifiers())) {
                    map.put(field.getName(), encode(field.get(o)));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not serialize " + o.getClass().getName(), e);
        }
        return map;
    }

    /** The stored value v as the given type (a bean is made with its no-argument constructor). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Object decode(Object v, Type type) {
        Class<?> c = (Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType()
                : type instanceof Class ? type : Object.class);
        Type[] args = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments() : new Type[]{Object.class, Object.class};
        if (v == null) {
            return null;
        }
        if (c == Object.class) {
            return encode(v);
        }
        if (c == Long.class || c == long.class) {
            return ((Number) v).longValue();
        }
        if (c == Integer.class || c == int.class) {
            // Out-of-range longs wrap silently here, where Firestore's mapper throws for a value
            // outside the 32-bit range.
            return ((Number) v).intValue();
        }
        if (c == Double.class || c == double.class) {
            return ((Number) v).doubleValue();
        }
        if (c == Float.class || c == float.class) {
            return ((Number) v).floatValue();
        }
        if (c == Date.class) {
            return v instanceof Timestamp ? ((Timestamp) v).toDate() : v;
        }
        if (c.isEnum()) {
            return Enum.valueOf((Class) c, (String) v);
        }
        if (Map.class.isAssignableFrom(c)) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) {
                map.put(e.getKey(), decode(e.getValue(), args[args.length - 1]));
            }
            return map;
        }
        if (Collection.class.isAssignableFrom(c)) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<Object>) v) {
                list.add(decode(item, args[0]));
            }
            return list;
        }
        if (!(v instanceof Map)) {
            return v;
        }
        try {
            Constructor<?> constructor = c.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object bean = constructor.newInstance();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) {
                setProperty(bean, e.getKey(), e.getValue());
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not deserialize object of " + c.getName(), e);
        }
    }

    /** Order of stored values: null, booleans, numbers, timestamps, strings, lists, maps. */
    public static int compare(Object a, Object b) {
        int rank = rank(a) - rank(b);
        if (rank != 0) {
            return rank;
        }
        if (a instanceof Boolean) {
            return ((Boolean) a).compareTo((Boolean) b);
        }
        if (a instanceof Number) {
            // NaN sorts after all other numbers here, but Firestore puts it before them.
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof Timestamp) {
            return ((Timestamp) a).compareTo((Timestamp) b);
        }
        // Lists and maps compare as equal here, while Firestore orders lists element by element
        // and maps by their entries.
        return a instanceof String ? ((String) a).compareTo((String) b) : 0;
    }

    private static int rank(Object o) {
        return o == null ? 0 : o instanceof Boolean ? 1 : o instanceof Number ? 2 : o instanceof Timestamp ? 3
                : o instanceof String ? 4 : o instanceof List ? 5 : 6;
    }

    /** Property of a public getter: getBirth_year gives birth_year, isOnline gives online. */
    private static String property(Method m) {
        String name = m.getName();
        int prefix = name.startsWith("get") ? 3 : name.startsWith("is") ? 2 : 0;
        if (prefix == 0 || name.length() == prefix || m.getParameterTypes().length != 0
                || m.getReturnType() == void.class || Modifier.isStatic(m.getModifiers()) || m.getDeclaringClass() == Object.class) {
            return null;
        }
        // Only the first letter is lowered, so getURL gives uRL, while Firestore's mapper lowers
        // the whole leading run of capitals and gives url.
        return Character.toLowerCase(name.charAt(prefix)) + name.substring(prefix + 1);
    }

    private static boolean serverTimestamp(Class<?> c, Method getter, String name) {
        if (getter.isAnnotationPresent(ServerTimestamp.class)) {
            return true;
        }
        for (; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(name).isAnnotationPresent(ServerTimestamp.class);
            } catch (NoSuchFieldException ignored) {
                // look in the superclass
            }
        }
        return false;
    }

    /** Sets a stored value through the public setter named for the key, else the public field. */
    private static void setProperty(Object bean, String key, Object value) throws ReflectiveOperationException {
        if (key.isEmpty()) {
            return;
        }
        String setter = "set" + Character.toUpperCase(key.charAt(0)) + key.substring(1);
        for (Method m : bean.getClass().getMethods()) {
            if (m.getName().equals(setter) && m.getParameterTypes().length == 1 && !Modifier.isStatic(m.getModifiers())) {
                Object decoded = decode(value, m.getGenericParameterTypes()[0]);
                if (decoded != null || !m.getParameterTypes()[0].isPrimitive()) {
                    m.setAccessible(true);
                    m.invoke(bean, decoded);
                }
                return;
            }
        }
        try {
            Field field = bean.getClass().getField(key);
            Object decoded = decode(value, field.getGenericType());
            if (!Modifier.isStatic(field.getModifiers()) && (decoded != null || !field.getType().isPrimitive())) {
                field.set(bean, decoded);
            }
        } catch (NoSuchFieldException ignored) {
            // keys without a setter or public field are left out, as the SDKs do
        }
    }
}
