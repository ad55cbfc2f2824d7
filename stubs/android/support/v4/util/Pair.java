package android.support.v4.util;

/**
 * Stand-in for the support library's Pair, which is served only inside an Android archive that
 * Maven cannot put on a compile classpath: two final values.
 */
public class Pair<F, S> {
    public final F first;
    public final S second;

    /**
     * Unlike the support library's Pair, this one has no equals or hashCode, so two pairs with
     * equal values are not equal.
     */
    public Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }
}
