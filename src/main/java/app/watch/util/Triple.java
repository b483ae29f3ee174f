/*
 * Holds three final references and gives them value semantics: two triples are equal when each
 * position matches by Objects.equals. The hash is the XOR of the three element hashes, with null
 * counting as 0.
 */
package app.watch.util;

import java.util.Objects;

public class Triple<F, S, T> {
    public final F first;
    public final S second;
    public final T third;

    public Triple(F f, S s, T t) {
        this.first = f;
        this.second = s;
        this.third = t;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof Triple)) {
            return false;
        }
        Triple other = (Triple) obj;
        // Only the stored values are compared; the type parameters play no part at runtime.
        if (!Objects.equals(other.first, this.first) || !Objects.equals(other.second, this.second) || !Objects.equals(other.third, this.third)) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        F f = this.first;
        int i = 0;
        int hashCode = f == null ? 0 : f.hashCode();
        S s = this.second;
        int hashCode2 = s == null ? 0 : s.hashCode();
        T t = this.third;
        if (t != null) {
            i = t.hashCode();
        }
        // XOR lets different triples collide. For example, Triple(1,2,3) hashes to 1^2^3 = 0, the
        // same as Triple(3,2,1).
        return hashCode ^ hashCode2 ^ i;
    }

    public String toString() {
        return "Three{first=" + this.first + ", second=" + this.second + ", third=" + this.third + '}';
    }
}
