/*
 * Holds four immutable inset values and converts to and from android.graphics.Insets. The
 * conversion c and the maximum a both build through the factory b, so an all-zero result from
 * either is the shared instance e. equals compares values rather than identity, so instances built
 * directly with the constructor still match.
 */
package graphics;

import android.graphics.Insets;

/**
 * Immutable insets; {@code a}, {@code b}, {@code c} and {@code d} are the
 * left, top, right and bottom values.
 */
public final class InsetsCompat {
    public static final InsetsCompat e = new InsetsCompat(0, 0, 0, 0);
    public final int a;
    public final int b;
    public final int c;
    public final int d;

    public InsetsCompat(int left, int top, int right, int bottom) {
        this.a = left;
        this.b = top;
        this.c = right;
        this.d = bottom;
    }

    // Component-wise maximum of two insets.
    public static InsetsCompat a(InsetsCompat first, InsetsCompat second) {
        // Example: (10,0,5,0) and (4,8,5,0) give (10,8,5,0); two zero insets give the shared e.
        return b(Math.max(first.a, second.a), Math.max(first.b, second.b), Math.max(first.c, second.c), Math.max(first.d, second.d));
    }

    // Returns the shared empty instance when all values are zero.
    public static InsetsCompat b(int left, int top, int right, int bottom) {
        if (left == 0 && top == 0 && right == 0 && bottom == 0) {
            return e;
        }
        return new InsetsCompat(left, top, right, bottom);
    }

    public static InsetsCompat c(Insets insets) {
        return b(insets.left,
                insets.top,
                insets.right,
                insets.bottom);
    }

    public final Insets d() {
        return Insets.of(this.a, this.b, this.c, this.d);
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        InsetsCompat other = (InsetsCompat) o;
        return this.d == other.d && this.a == other.a && this.c == other.c && this.b == other.b;
    }

    @Override
    public final int hashCode() {
        // Standard 31-multiplier hash over left, top, right and bottom in that order, consistent
        // with equals; int overflow simply wraps.
        return (((((this.a * 31) + this.b) * 31) + this.c) * 31) + this.d;
    }

    @Override
    public final String toString() {
        return "Insets{left=" + this.a + ", top=" + this.b + ", right=" + this.c + ", bottom=" + this.d + '}';
    }
}
