package fontprovider;

import android.graphics.Typeface;

/**
 * The outcome of a font request: the typeface, or the failure code
 * (0 when it succeeded).
 */
public final class FontResult {
    public final Typeface typeface;
    public final int failureCode;

    FontResult(int failureCode) {
        this.typeface = null;
        this.failureCode = failureCode;
    }

    FontResult(Typeface typeface) {
        this.typeface = typeface;
        this.failureCode = 0;
    }

    public boolean isSuccess() {
        return this.failureCode == 0;
    }
}
