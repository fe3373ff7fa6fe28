// Stand-in for Realm's io.realm.RealmQuery: in-memory, written from this app's callers.
// Conditions are AND-ed; or() closes the conditions so far into one alternative and starts the
// next (AND binds tighter than OR, as in Realm); not() negates the next condition. Field names
// are the model's Java field names, dotted paths follow links ("user.userName").
package io.realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.function.Predicate;

public class RealmQuery<E> {

    private final RealmStore store;
    private final Class<E> clazz;
    private final RealmList<E> list;
    /** Alternatives of AND-ed conditions. */
    private final List<List<Predicate<Object>>> alternatives = new ArrayList<>();
    private boolean negateNext;

    RealmQuery(RealmStore store, Class<E> clazz) {
        this.store = store;
        this.clazz = clazz;
        this.list = null;
        alternatives.add(new ArrayList<>());
    }

    RealmQuery(RealmList<E> list) {
        this.store = list.store;
        this.clazz = null;
        this.list = list;
        alternatives.add(new ArrayList<>());
    }

    private RealmQuery<E> add(String field, Predicate<Object> valueTest) {
        // Only class queries check the field name here; a query made from a RealmList skips the
        // check, whereas Realm throws IllegalArgumentException for an unknown field in either
        // case.
        if (clazz != null) {
            RealmStore.checkPath(clazz, field);
        }
        Predicate<Object> condition = obj -> valueTest.test(RealmStore.readPath(obj, field));
        alternatives.get(alternatives.size() - 1).add(negateNext ? condition.negate() : condition);
        negateNext = false;
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return add(fieldName, v -> Objects.equals(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return add(fieldName, v -> same(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return add(fieldName, v -> Objects.equals(v, value));
    }

    public RealmQuery<E> notEqualTo(String fieldName, String value) {
        return add(fieldName, v -> !Objects.equals(v, value));
    }

    public RealmQuery<E> notEqualTo(String fieldName, Integer value) {
        return add(fieldName, v -> !same(v, value));
    }

    public RealmQuery<E> notEqualTo(String fieldName, Boolean value) {
        return add(fieldName, v -> !Objects.equals(v, value));
    }

    public RealmQuery<E> contains(String fieldName, String value) {
        return contains(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> contains(String fieldName, String value, Case casing) {
        return add(fieldName, v -> {
            if (!(v instanceof String) || value == null) {
                return false;
            }
            if (casing == Case.INSENSITIVE) {
                return ((String) v).toLowerCase(Locale.ROOT).contains(value.toLowerCase(Locale.ROOT));
            }
            return ((String) v).contains(value);
        });
    }

    public RealmQuery<E> in(String fieldName, String[] values) {
        if (values == null || values.length == 0) {
            throw new IllegalArgumentException("Non-empty 'values' must be provided.");
        }
        List<String> allowed = Arrays.asList(values);
        return add(fieldName, allowed::contains);
    }

    public RealmQuery<E> between(String fieldName, long from, long to) {
        // A field that is not numeric simply fails to match in this stub, while Realm throws
        // IllegalArgumentException when between or greaterThan names a field of the wrong type.
        return add(fieldName, v -> v instanceof Number && ((Number) v).longValue() >= from && ((Number) v).longValue() <= to);
    }

    public RealmQuery<E> greaterThan(String fieldName, long value) {
        return add(fieldName, v -> v instanceof Number && ((Number) v).longValue() > value);
    }

    public RealmQuery<E> isNotEmpty(String fieldName) {
        return add(fieldName, v -> v instanceof String ? !((String) v).isEmpty()
                : v instanceof List && !((List<?>) v).isEmpty());
    }

    public RealmQuery<E> or() {
        if (alternatives.get(alternatives.size() - 1).isEmpty()) {
            throw new UnsupportedOperationException("Missing left-hand side of OR");
        }
        alternatives.add(new ArrayList<>());
        return this;
    }

    public RealmQuery<E> not() {
        negateNext = true;
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(this, null, null);
    }

    public E findFirst() {
        List<E> all = evaluate();
        return all.isEmpty() ? null : all.get(0);
    }

    public long count() {
        return evaluate().size();
    }

    /** The largest value of a numeric field, or null when no object matches. */
    public Number max(String fieldName) {
        Number max = null;
        for (E obj : evaluate()) {
            Object v = RealmStore.readPath(obj, fieldName);
            // Non-numeric values are skipped here and a float field comes back as a Double,
            // whereas Realm throws IllegalArgumentException for a non-numeric field and returns a
            // Float for a float field.
            if (v instanceof Number && (max == null || ((Number) v).doubleValue() > max.doubleValue())) {
                max = (Number) v;
            }
        }
        return max == null ? null : integral(max) ? (Number) max.longValue() : (Number) max.doubleValue();
    }

    /** The sum of a numeric field (0 when no object matches). */
    public Number sum(String fieldName) {
        long longSum = 0;
        double doubleSum = 0;
        boolean floating = false;
        for (E obj : evaluate()) {
            Object v = RealmStore.readPath(obj, fieldName);
            if (v instanceof Number) {
                floating |= !integral((Number) v);
                longSum += ((Number) v).longValue();
                doubleSum += ((Number) v).doubleValue();
            }
        }
        return floating ? (Number) doubleSum : (Number) longSum;
    }

    RealmStore store() {
        return store;
    }

    RealmList<E> list() {
        return list;
    }

    /** The matching objects, in storage order. */
    List<E> evaluate() {
        List<E> source = list != null ? new ArrayList<>(list) : store.all(clazz);
        List<E> out = new ArrayList<>();
        for (E obj : source) {
            if (matches(obj)) {
                out.add(obj);
            }
        }
        return out;
    }

    private boolean matches(Object obj) {
        for (List<Predicate<Object>> conditions : alternatives) {
            boolean all = true;
            for (Predicate<Object> condition : conditions) {
                if (!condition.test(obj)) {
                    all = false;
                    break;
                }
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    private static boolean integral(Number n) {
        return !(n instanceof Double || n instanceof Float);
    }

    private static boolean same(Object fieldValue, Number value) {
        if (fieldValue instanceof Number && value != null) {
            return ((Number) fieldValue).longValue() == value.longValue();
        }
        return Objects.equals(fieldValue, value);
    }
}
