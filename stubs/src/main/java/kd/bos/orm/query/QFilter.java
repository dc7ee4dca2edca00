/*
 * Stand-in for the host platform's query filter: "property op value" with the operators = and in,
 * and further filters joined by and. Values compare as numbers when either side is a number,
 * else as text; a data object compares by its primary key.
 */
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> ands = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(QFilter other) {
        ands.add(other);
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    /** The properties this filter and its joined filters read. */
    public List<String> getProperties() {
        List<String> properties = new ArrayList<>(List.of(property));
        ands.forEach(other -> properties.addAll(other.getProperties()));
        return properties;
    }

    /** Whether a row, read through the given path reader, passes this filter. */
    public boolean test(Function<String, Object> reader) {
        Object actual = reader.apply(property);
        boolean match;
        if (QCP.equals.equals(cp)) {
            match = same(actual, value);
        } else if (QCP.in.equals(cp)) {
            Collection<?> options = value instanceof Collection ? (Collection<?>) value
                    : Arrays.asList((Object[]) value);
            match = options.stream().anyMatch(option -> same(actual, option));
        } else {
            throw new UnsupportedOperationException("operator " + cp);
        }
        return match && ands.stream().allMatch(other -> other.test(reader));
    }

    private static boolean same(Object left, Object right) {
        left = left instanceof DynamicObject ? ((DynamicObject) left).getPkValue() : left;
        right = right instanceof DynamicObject ? ((DynamicObject) right).getPkValue() : right;
        if (left == null || right == null) {
            return left == right;
        }
        if (left instanceof Number || right instanceof Number) {
            try {
                return new BigDecimal(left.toString()).compareTo(new BigDecimal(right.toString())) == 0;
            } catch (NumberFormatException e) {
                return false;
            }
        }
        return left.toString().equals(right.toString());
    }
}
