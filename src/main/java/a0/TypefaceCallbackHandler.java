package a0;

import android.graphics.Typeface;
import android.os.Handler;

import androidx.core.provider.FontsContractCompat;

import i0.FontResult;

/**
 * Delivers a font result to the callback {@code b} on the handler {@code c}.
 */
public final class TypefaceCallbackHandler {
    public final FontsContractCompat.FontRequestCallback b;
    public final Handler c;

    public TypefaceCallbackHandler(FontsContractCompat.FontRequestCallback callback, Handler handler) {
        this.b = callback;
        this.c = handler;
    }

    public void M(FontResult result) {
        final FontsContractCompat.FontRequestCallback callback = this.b;
        if (result.isSuccess()) {
            final Typeface typeface = result.a;
            this.c.post(() -> callback.onTypefaceRetrieved(typeface));
        } else {
            final int reason = result.b;
            this.c.post(() -> callback.onTypefaceRequestFailed(reason));
        }
    }
}
