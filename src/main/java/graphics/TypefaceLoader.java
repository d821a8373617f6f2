package graphics;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.collection.LruCache;
import androidx.collection.SimpleArrayMap;
import androidx.core.content.res.FontResourcesParserCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.TypefaceCompat;
import androidx.core.graphics.TypefaceCompatApi26Impl;
import androidx.core.graphics.TypefaceCompatApi28Impl;
import androidx.core.graphics.TypefaceCompatApi29Impl;
import androidx.core.provider.FontRequest;
import androidx.core.provider.FontsContractCompat;
import androidx.core.util.Consumer;

import fontprovider.FontFetcher;
import fontprovider.FontReplyTask;
import fontprovider.FontResult;
import fontprovider.TypefaceCallbackHandler;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Class that contains the compatibility methods to interact with Typeface instances
 * depending of the level of the platform.
 */
public abstract class TypefaceLoader {

    public static FontFamilyLoader a;

    public static final LruCache<String, Typeface> b;

    static {
        int sdkInt = Build.VERSION.SDK_INT;
        // The newest implementation the SDK level allows is chosen; below 26 only the best fitting
        // font file of a family is loaded.
        l1: {
            if (sdkInt >= 29) {
                a = new TypefaceCompatApi29Impl()::createFromFontFamilyFilesResourceEntry;
            } else if (sdkInt >= 28) {
                a = new TypefaceCompatApi28Impl()::createFromFontFamilyFilesResourceEntry;
            } else if (sdkInt >= 26) {
                a = new TypefaceCompatApi26Impl()::createFromFontFamilyFilesResourceEntry;
            } else {
                a = new LegacyFontFamilyLoader();
            }
        }

        // Holds typefaces built by a, stored under keys from b.
        b = new LruCache<>(16);
    }

    /**
     * Create Typeface instance from resource.
     *
     * @param context           Context
     * @param source            the font source to load from
     * @param resources         Resources instances
     * @param id                Resource id of font file.
     * @param path              The string to be used as part of the key for the cached Typeface.
     * @param cookie            The integer to be used as part of the key for the cached Typeface.
     * @param style             The desired text style to be obtained.
     * @param fontCallback      the client callback that has to be called for results of non-blocking
     *                          loading, could be null.
     * @param isBlocking        true if the caller wants blocking loading, false otherwise
     * @return A Typeface instance.
     */
    public static Typeface a(Context context, FontResourcesParserCompat.FamilyResourceEntry source, Resources resources,
                             int id, String path, int cookie, int style, ResourcesCompat.FontCallback fontCallback, boolean isBlocking) {
        Typeface typeface;
        l1: {
            if (source instanceof FontResourcesParserCompat.ProviderResourceEntry) {
                FontResourcesParserCompat.ProviderResourceEntry providerSource = (FontResourcesParserCompat.ProviderResourceEntry) source;
                String systemFontFamilyName = providerSource.getSystemFontFamilyName();
                typeface = null;
                Typeface preparedFont;
                // A named system family is tried first. Typeface.create falls back to the default
                // typeface for unknown names, so a result equal to the default counts as not
                // found.
                if (systemFontFamilyName != null && !systemFontFamilyName.isEmpty()) {
                    preparedFont = Typeface.create(systemFontFamilyName, Typeface.NORMAL);
                    Typeface normal = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
                    if (preparedFont == null || preparedFont.equals(normal)) {
                        preparedFont = null;
                    }
                } else {
                    preparedFont = null;
                }
                if (preparedFont != null) {
                    if (fontCallback != null) {
                        // The callback is still posted to the main thread, even though the font is
                        // also returned directly.
                        fontCallback.callbackSuccessAsync(preparedFont, new Handler(Looper.getMainLooper()));
                    }
                    // Returns before the put at the end, so this typeface is not stored in b.
                    return preparedFont;
                }
                // With isBlocking, the source's fetch strategy decides, and 0 means fetch synchronously.
                // Without isBlocking, a missing callback forces a synchronous fetch, because
                // nothing could receive an asynchronous result.
                boolean isBlockingFetchStrategy = isBlocking ? providerSource.getFetchStrategy() == FontResourcesParserCompat.FETCH_STRATEGY_BLOCKING : fontCallback == null;
                // -1 means no time limit: the fetch then runs on the calling thread.
                final int blockingFetchTimeoutMillis = isBlocking ? providerSource.getTimeout() : FontResourcesParserCompat.INFINITE_TIMEOUT_VALUE;
                final Handler callerThreadHandler = new Handler(Looper.getMainLooper());
                final TypefaceCompat.ResourcesCallbackAdapter fontRequestCallbackHolder = new TypefaceCompat.ResourcesCallbackAdapter(fontCallback);
                FontRequest request = providerSource.getRequest();
                TypefaceCallbackHandler callback = new TypefaceCallbackHandler(fontRequestCallbackHolder, callerThreadHandler);
                if (isBlockingFetchStrategy) {
                    // Example: request identifier "abc" with style 2 gives key "abc-2". The same key
                    // indexes the in-flight callback lists below.
                    String cacheKey = request.getIdentifier() + "-" + style;
                    Typeface cachedFont = FontFetcher.typefaceCache.get(cacheKey);
                    if (cachedFont != null) {
                        callerThreadHandler.post(() -> fontRequestCallbackHolder.onTypefaceRetrieved(cachedFont));
                        typeface = cachedFont;
                    } else if (blockingFetchTimeoutMillis == FontResourcesParserCompat.INFINITE_TIMEOUT_VALUE) {
                        FontResult result = FontFetcher.fetch(cacheKey, context, request, style);
                        callback.onResult(result);
                        typeface = result.typeface;
                    } else {
                        Callable<FontResult> fontFetchTask = () -> FontFetcher.fetch(cacheKey, context, request, style);
                        try {
                            Future<FontResult> fetchFuture = FontFetcher.executor.submit(fontFetchTask);
                            FontResult result;
                            try {
                                result = fetchFuture.get(blockingFetchTimeoutMillis, TimeUnit.MILLISECONDS);
                            } catch (ExecutionException e) {
                                throw new RuntimeException(e);
                            } catch (InterruptedException e) {
                                throw e;
                            } catch (TimeoutException e) {
                                // A timeout is rethrown as InterruptedException so it shares the
                                // catch below, which posts failure code -3. An ExecutionException
                                // instead escapes as a RuntimeException.
                                throw new InterruptedException("timeout");
                            }
                            callback.onResult(result);
                            typeface = result.typeface;
                        } catch (InterruptedException e) {
                            callback.handler.post(() -> callback.callback.onTypefaceRequestFailed(FontsContractCompat.FontRequestCallback.FAIL_REASON_FONT_LOAD_ERROR));
                        }
                    }
                } else {
                    String cacheKey = request.getIdentifier() + "-" + style;
                    Typeface cachedFont = FontFetcher.typefaceCache.get(cacheKey);
                    if (cachedFont != null) {
                        callerThreadHandler.post(() -> fontRequestCallbackHolder.onTypefaceRetrieved(cachedFont));
                        typeface = cachedFont;
                    } else {
                        Consumer<FontResult> fontFetchCallbackTask = callback::onResult;
                        // Locked so that concurrent requests for one key start only one fetch. The
                        // first caller creates the callback list, and later callers append to it.
                        synchronized (FontFetcher.pendingLock) {
                            SimpleArrayMap<String, ArrayList<Consumer<FontResult>>> simpleArrayMap = FontFetcher.pendingReplies;
                            ArrayList callbackList = simpleArrayMap.getOrDefault(cacheKey, null);
                            if (callbackList != null) {
                                // A fetch for this key is already running; wait for its result.
                                callbackList.add(fontFetchCallbackTask);
                                // typeface stays null here, so nothing is cached and null is
                                // returned. The result reaches the caller only through the queued
                                // task.
                                break l1;
                            }
                            ArrayList requestCallbacks = new ArrayList();
                            requestCallbacks.add(fontFetchCallbackTask);
                            simpleArrayMap.put(cacheKey, requestCallbacks);
                        }
                        Callable<FontResult> fontFetchTask = () -> FontFetcher.fetch(cacheKey, context, request, style);
                        ThreadPoolExecutor fetchExecutor = FontFetcher.executor;
                        Consumer<FontResult> fetchCompletionTask = result -> FontFetcher.reply(cacheKey, result);
                        // Completion runs on the caller's looper when it has one, otherwise on the
                        // main looper.
                        Handler handler = Looper.myLooper() == null ? new Handler(Looper.getMainLooper()) : new Handler();
                        FontReplyTask pendingFetchTask = new FontReplyTask();
                        pendingFetchTask.task = fontFetchTask;
                        pendingFetchTask.reply = fetchCompletionTask;
                        pendingFetchTask.handler = handler;
                        fetchExecutor.execute(pendingFetchTask);
                    }
                }
            } else {
                // Non-provider sources load through the SDK-specific implementation. A null result
                // is reported to the callback as -3, called directly rather than posted.
                typeface = TypefaceLoader.a.load(context, (FontResourcesParserCompat.FontFamilyFilesResourceEntry) source, resources, style);
                if (fontCallback != null) {
                    if (typeface != null) {
                        fontCallback.callbackSuccessAsync(typeface, new Handler(Looper.getMainLooper()));
                    } else {
                        fontCallback.onFontRetrievalFailed(FontsContractCompat.FontRequestCallback.FAIL_REASON_FONT_LOAD_ERROR);
                    }
                }
            }
        }
        // Only non-null typefaces are stored, so no entry is written for a failed load or a
        // still-pending fetch.
        if (typeface != null) {
            b.put(b(resources, id, path, cookie, style), typeface);
        }
        return typeface;
    }

    /**
     * Creates a cache key for Typeface caching.
     *
     * @param resources The resources from which is manifested the font object to be retrieved.
     * @param id        The resource id for the font object in resources.
     * @param file      The string part of the key.
     * @param index     The integer part of the key.
     * @param style     The integer code for the desired style font.
     */
    public static String b(Resources resources, int id, String file, int index,
                           int style) {
        // Example: package "pkg", file "a.ttf", index 0, id 7 and style 1 give "pkg-a.ttf-0-7-1".
        // Style is part of the key, so each style is cached separately.
        return new StringBuilder(resources.getResourcePackageName(id)).append('-').append(file).append('-')
                .append(index).append('-').append(id).append('-').append(style)
                .toString();
    }
}
