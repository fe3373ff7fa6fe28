// Stand-in for the Firebase Realtime Database client's value mapping (no public class of the library):
// model objects to tree (bean getters getX/isX -> "x", public fields, @Exclude skipped, ServerValue.TIMESTAMP
// filled in) and tree back to model classes (no-arg constructor, setters or public fields). Written from
// this app's callers.
package com.google.firebase.database;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class Mapper {

    static Object toTree(Object v) {
        if (v == null || v instanceof String || v instanceof Boolean) return v;
        if (v instanceof Double || v instanceof Float) return ((Number) v).doubleValue();
        if (v instanceof Number) return ((Number) v).longValue();
        if (v instanceof Character) return v.toString();
        if (v instanceof Enum) return ((Enum<?>) v).name();
        TreeMap<String, Object> tree = new TreeMap<>(Repo.KEY_ORDER);
        if (v instanceof Map) {
            Map<?, ?> m = (Map<?, ?>) v;
            // ServerValue.TIMESTAMP is filled in from this device's clock at the moment the write
            // is applied, while Firebase fills it in with the server's time.
            if (m.size() == 1 && "timestamp".equals(m.get(".sv"))) return System.currentTimeMillis();
            // Keys of any type are turned into strings with String.valueOf, while Firebase refuses
            // to serialize a Map whose keys are not Strings and throws.
            for (Map.Entry<?, ?> e : m.entrySet()) putChild(tree, String.valueOf(e.getKey()), e.getValue());
        } else if (v instanceof Collection || v.getClass().isArray()) {
            // Arrays are stored like Lists, as children keyed "0" to "n-1", while Firebase throws
            // for arrays and requires Lists.
            Object[] items = v instanceof Collection ? ((Collection<?>) v).toArray() : boxArray(v);
            for (int i = 0; i < items.length; i++) putChild(tree, String.valueOf(i), items[i]);
        } else {
            for (Method m : v.getClass().getMethods()) {
                String property = getterProperty(m);
                if (property != null) putChild(tree, property, invoke(m, v));
            }
            for (Field f : v.getClass().getFields()) {
                int mod = f.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isAnnotationPresent(Exclude.class)) continue;
                try {
                    putChild(tree, f.getName(), f.get(v));
                } catch (IllegalAccessException e) {
                    throw new DatabaseException(e.getMessage());
                }
            }
        }
        return tree.isEmpty() ? null : tree;
    }

    private static void putChild(TreeMap<String, Object> tree, String key, Object value) {
        Object child = toTree(value);
        if (child != null) tree.put(key, child);
    }

    private static Object[] boxArray(Object array) {
        Object[] out = new Object[Array.getLength(array)];
        for (int i = 0; i < out.length; i++) out[i] = Array.get(array, i);
        return out;
    }

    private static String getterProperty(Method m) {
        String n = m.getName();
        Class<?> owner = m.getDeclaringClass();
        if (Modifier.isStatic(m.getModifiers()) || m.getParameterTypes().length != 0 || m.isBridge()
                || m.getReturnType() == void.class || m.isAnnotationPresent(Exclude.class)
                || owner == Object.class || owner.getName().startsWith("io.realm.")) return null;
        boolean bool = m.getReturnType() == boolean.class || m.getReturnType() == Boolean.class;
        String rest = n.startsWith("get") && n.length() > 3 ? n.substring(3)
                : n.startsWith("is") && n.length() > 2 && bool ? n.substring(2) : null;
        if (rest == null) return null;
        char[] c = rest.toCharArray();
        for (int i = 0; i < c.length && Character.isUpperCase(c[i]); i++) c[i] = Character.toLowerCase(c[i]);
        return new String(c);
    }

    private static Object invoke(Method m, Object target, Object... args) {
        try {
            return m.invoke(target, args);
        } catch (Exception e) {
            throw new DatabaseException("Could not use " + m.getName() + ": " + e);
        }
    }

    /** Tree node to plain Java: HashMap, ArrayList (for keys 0..n that are dense enough), or the leaf. */
    static Object export(Object node) {
        if (!(node instanceof Map)) return node;
        Map<?, ?> m = (Map<?, ?>) node;
        int max = -1;
        for (Object k : m.keySet()) {
            Integer i = Repo.intKey((String) k);
            if (i == null || i < 0) { max = Integer.MAX_VALUE; break; }
            max = Math.max(max, i);
        }
        if (max < 2 * m.size()) {
            List<Object> list = new ArrayList<>(Collections.nCopies(max + 1, null));
            for (Map.Entry<?, ?> e : m.entrySet()) list.set(Integer.parseInt((String) e.getKey()), export(e.getValue()));
            return list;
        }
        HashMap<String, Object> out = new HashMap<>();
        for (Map.Entry<?, ?> e : m.entrySet()) out.put((String) e.getKey(), export(e.getValue()));
        return out;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static Object convert(Object node, Type type) {
        Class<?> raw = type instanceof Class ? (Class<?>) type
                : type instanceof ParameterizedType ? (Class<?>) ((ParameterizedType) type).getRawType() : Object.class;
        Type[] args = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments() : null;
        if (node == null) return null;
        if (raw == Object.class) return export(node);
        if (raw == String.class) return check(node, node instanceof String, raw);
        if (raw == Boolean.class || raw == boolean.class) return check(node, node instanceof Boolean, raw);
        if (raw.isPrimitive() || Number.class.isAssignableFrom(raw)) {
            Number n = (Number) check(node, node instanceof Number, raw);
            // The narrowing calls wrap large values without any check, so the Long 3000000000
            // comes back as the int -1294967296, while Firebase throws a DatabaseException for a
            // value outside the 32-bit range.
            if (raw == Integer.class || raw == int.class) return n.intValue();
            if (raw == Long.class || raw == long.class) return n.longValue();
            if (raw == Double.class || raw == double.class) return n.doubleValue();
            if (raw == Float.class || raw == float.class) return n.floatValue();
            if (raw == Short.class || raw == short.class) return n.shortValue();
            if (raw == Byte.class || raw == byte.class) return n.byteValue();
            return n;
        }
        if (raw.isEnum()) return Enum.valueOf((Class) raw, (String) check(node, node instanceof String, raw));
        if (Map.class.isAssignableFrom(raw)) {
            check(node, node instanceof Map, raw);
            Map out = raw.isInterface() ? new HashMap() : (Map) newInstance(raw);
            for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
                out.put(e.getKey(), convert(e.getValue(), args != null ? args[1] : Object.class));
            }
            return out;
        }
        if (Collection.class.isAssignableFrom(raw)) {
            Object list = export(node);
            check(list, list instanceof List, raw);
            Collection out = raw.isInterface() ? new ArrayList() : (Collection) newInstance(raw);
            for (Object item : (List<?>) list) out.add(convert(item, args != null ? args[0] : Object.class));
            return out;
        }
        check(node, node instanceof Map, raw);
        Object bean = newInstance(raw);
        for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) setProperty(bean, (String) e.getKey(), e.getValue());
        return bean;
    }

    private static void setProperty(Object bean, String key, Object value) {
        for (Method m : bean.getClass().getMethods()) {
            if (!Modifier.isStatic(m.getModifiers()) && m.getParameterTypes().length == 1
                    && m.getName().equalsIgnoreCase("set" + key)) {
                invoke(m, bean, convert(value, m.getGenericParameterTypes()[0]));
                return;
            }
        }
        for (Field f : bean.getClass().getFields()) {
            if (!Modifier.isStatic(f.getModifiers()) && f.getName().equalsIgnoreCase(key)) {
                try {
                    f.set(bean, convert(value, f.getGenericType()));
                } catch (IllegalAccessException e) {
                    throw new DatabaseException(e.getMessage());
                }
                return;
            }
        }
        // Unknown properties are skipped, as Firebase does (it only logs them).
    }

    private static Object check(Object node, boolean ok, Class<?> target) {
        if (!ok) {
            throw new DatabaseException("Failed to convert value of type " + node.getClass().getName() + " to " + target.getSimpleName());
        }
        return node;
    }

    private static Object newInstance(Class<?> c) {
        try {
            Constructor<?> ctor = c.getDeclaredConstructor();
            ctor.setAccessible(true);
            return ctor.newInstance();
        } catch (Exception e) {
            throw new DatabaseException("Class " + c.getName() + " does not define a no-argument constructor. " + e);
        }
    }
}
