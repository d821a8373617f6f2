package i0;

import android.graphics.Typeface;

/**
 * The outcome of a font request: the typeface {@code a}, or the failure code {@code b}
 * (0 when it succeeded).
 */
public final class FontResult {
    public final Typeface a;
    public final int b;

    FontResult(int failureCode) {
        this.a = null;
        this.b = failureCode;
    }

    FontResult(Typeface typeface) {
        this.a = typeface;
        this.b = 0;
    }

    public boolean isSuccess() {
        return this.b == 0;
    }
}
