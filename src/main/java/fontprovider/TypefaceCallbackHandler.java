/*
 * Routes a FontResult to a FontsContractCompat callback by posting to the stored handler: success
 * posts onTypefaceRetrieved with the typeface, and a nonzero failure code posts
 * onTypefaceRequestFailed with that code.
 */
package fontprovider;

import android.graphics.Typeface;
import android.os.Handler;

import androidx.core.provider.FontsContractCompat;

/**
 * Delivers a font result to the callback on the handler.
 */
public final class TypefaceCallbackHandler {
    public final FontsContractCompat.FontRequestCallback callback;
    public final Handler handler;

    public TypefaceCallbackHandler(FontsContractCompat.FontRequestCallback callback, Handler handler) {
        this.callback = callback;
        this.handler = handler;
    }

    /**
     * result must not be null, because isSuccess is called on it directly.
     */
    public void onResult(FontResult result) {
        final FontsContractCompat.FontRequestCallback callback = this.callback;
        if (result.isSuccess()) {
            final Typeface typeface = result.typeface;
            this.handler.post(() -> callback.onTypefaceRetrieved(typeface));
        } else {
            final int reason = result.failureCode;
            this.handler.post(() -> callback.onTypefaceRequestFailed(reason));
        }
    }
}
