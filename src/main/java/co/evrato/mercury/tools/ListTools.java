package co.evrato.mercury.tools;

import java.util.List;

public class ListTools {

    private ListTools() {
    }

    /**
     * True when both lists hold equal elements in the same order; two nulls are equal.
     */
    public static <T> boolean isEqual(List<T> left, List<T> right) {
        return left == null ? right == null : left.equals(right);
    }
}
