/*
 * Fetches downloadable fonts on the calling thread and shares each result with the callers waiting
 * on the same key. fetch returns a cached typeface when there is one. Otherwise it queries the
 * provider, uses status to turn a non-OK provider or per-font code into a failure reason, builds
 * the typeface and caches it. reply later takes the waiting callbacks for a key out of
 * pendingReplies and hands each one the same FontResult.
 */
package fontprovider;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;

import androidx.collection.LruCache;
import androidx.collection.SimpleArrayMap;
import androidx.core.graphics.TypefaceCompat;
import androidx.core.provider.FontRequest;
import androidx.core.provider.FontsContractCompat;
import androidx.core.util.Consumer;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Fetches fonts from a font provider. {@code typefaceCache} holds fetched typefaces by request and
 * style, {@code executor} runs the fetches, and {@code pendingReplies}, guarded by
 * {@code pendingLock}, holds the callbacks still waiting for a fetch that is running.
 */
public final class FontFetcher {
    /**
     * Holds up to 16 entries; the least recently used typeface drops out first.
     */
    public static final LruCache<String, Typeface> typefaceCache = new LruCache<>(16);
    /**
     * No core threads and at most one, with an unbounded queue: queued fetches run one after
     * another, and the thread ends after 10 seconds idle.
     */
    public static final ThreadPoolExecutor executor =
            new ThreadPoolExecutor(0, 1, 10000, TimeUnit.MILLISECONDS, new LinkedBlockingDeque<>());
    public static final Object pendingLock = new Object();
    public static final SimpleArrayMap<String, ArrayList<Consumer<FontResult>>> pendingReplies = new SimpleArrayMap<>();

    private FontFetcher() {
    }

    /**
     * Fetches the font on the calling thread, or takes it from the cache.
     */
    public static FontResult fetch(String cacheKey, Context context, FontRequest request, int style) {
        Typeface cached = typefaceCache.get(cacheKey);
        if (cached != null) {
            return new FontResult(cached);
        }
        FontsContractCompat.FontFamilyResult family;
        try {
            // The null cancellation signal lets the provider query run to completion; a missing
            // provider package maps to the provider-not-found reason.
            family = FontsContractCompat.fetchFonts(context, null, request);
        } catch (PackageManager.NameNotFoundException e) {
            return new FontResult(FontsContractCompat.FontRequestCallback.FAIL_REASON_PROVIDER_NOT_FOUND);
        }
        int status = status(family);
        // status returns 0 only when the family and every font in it are OK.
        if (status != 0) {
            return new FontResult(status);
        }
        Typeface typeface = TypefaceCompat.createFromFontInfo(context, null, family.getFonts(), style);
        if (typeface == null) {
            return new FontResult(FontsContractCompat.FontRequestCallback.FAIL_REASON_FONT_LOAD_ERROR);
        }
        // Only successes are cached, so a key that failed is fetched again on the next call.
        typefaceCache.put(cacheKey, typeface);
        return new FontResult(typeface);
    }

    /**
     * Hands the result to every callback waiting for cacheKey, and forgets them.
     */
    public static void reply(String cacheKey, FontResult result) {
        ArrayList<Consumer<FontResult>> replies;
        synchronized (pendingLock) {
            // Removing the entry under the lock means a second reply for the same key finds
            // nothing and returns.
            replies = pendingReplies.remove(cacheKey);
        }
        if (replies == null) {
            return;
        }
        // Callbacks run outside pendingLock, so a callback that registers a new wait does not
        // block on the lock.
        for (Consumer<FontResult> reply : replies) {
            reply.accept(result);
        }
    }

    private static int status(FontsContractCompat.FontFamilyResult family) {
        if (family.getStatusCode() != FontsContractCompat.FontFamilyResult.STATUS_OK) {
            return family.getStatusCode() == FontsContractCompat.FontFamilyResult.STATUS_WRONG_CERTIFICATES
                    ? FontsContractCompat.FontRequestCallback.FAIL_REASON_WRONG_CERTIFICATES
                    : FontsContractCompat.FontRequestCallback.FAIL_REASON_PROVIDER_NOT_FOUND;
        }
        FontsContractCompat.FontInfo[] fonts = family.getFonts();
        if (fonts == null || fonts.length == 0) {
            return FontsContractCompat.FontRequestCallback.FAIL_REASON_FONT_NOT_FOUND;
        }
        for (FontsContractCompat.FontInfo font : fonts) {
            int resultCode = font.getResultCode();
            if (resultCode != FontsContractCompat.Columns.RESULT_CODE_OK) {
                // The first bad font decides the result: a negative code such as -1 becomes
                // FAIL_REASON_FONT_LOAD_ERROR, and a positive one such as 2 is returned unchanged
                // as the reason.
                return resultCode < 0 ? FontsContractCompat.FontRequestCallback.FAIL_REASON_FONT_LOAD_ERROR : resultCode;
            }
        }
        return 0;
    }
}
