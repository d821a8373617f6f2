package d0;

import a0.s_2;

import a2.x_2;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import c0.n_2;

import com.google.android.gms.common.api.internal.p0_2;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Class that contains the compatibility methods to interact with Typeface instances
 * depending of the level of the platform.
 */
public abstract class g_2 {

    public static android.support.v4.media.session.b_2 a;

    public static final q.f b;

    static {
        int sdkInt = Build.VERSION.SDK_INT;
        // The newest implementation the SDK level allows is chosen. On 24 to 27, i_2 is used only
        // when i_2.g was found; otherwise a warning is logged and h_2 is used, as below 24.
        l1: {
            if (sdkInt >= 29) {
                a = new l_2();
            } else if (sdkInt >= 28) {
                a = new k_2();
            } else if (sdkInt >= 26) {
                a = new j_2();
            } else {
                if (sdkInt >= 24) {
                    Method method = i_2.g;
                    if (method == null) {
                        Log.w("TypefaceCompatApi24Impl",
                                "Unable to collect necessary private methods.Fallback to legacy implementation.");
                    }
                    if (method != null) {
                        a = new i_2();
                        break l1;
                    }
                }
                a = new h_2();
            }
        }

        // Holds typefaces built by a, stored under keys from b.
        b = new q.f(16);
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
    public static Typeface a(Context context, c0.f source, Resources resources,
                             int id, String path, int cookie, int style, c0.b_2 fontCallback, boolean isBlocking) {
        Typeface typeface;
        l1: {
            if (source instanceof c0.i_2) {
                c0.i_2 providerSource = (c0.i_2) source;
                String systemFontFamilyName = providerSource.d;
                typeface = null;
                Typeface preparedFont;
                // A named system family is tried first. Typeface.create falls back to the default
                // typeface for unknown names, so a result equal to the default counts as not
                // found.
                if (systemFontFamilyName != null && !systemFontFamilyName.isEmpty()) {
                    preparedFont = Typeface.create(systemFontFamilyName, 0);
                    Typeface normal = Typeface.create(Typeface.DEFAULT, 0);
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
                        new Handler(Looper.getMainLooper()).post(new n_2(fontCallback, preparedFont, 0));
                    }
                    // Returns before the put at the end, so this typeface is not stored in b.
                    return preparedFont;
                }
                // With isBlocking, the source's c field decides, and 0 means fetch synchronously.
                // Without isBlocking, a missing callback forces a synchronous fetch, because
                // nothing could receive an asynchronous result.
                boolean isBlockingFetchStrategy = isBlocking ? providerSource.c == 0 : fontCallback == null;
                // -1 means no time limit: the fetch then runs on the calling thread.
                final int blockingFetchTimeoutMillis = isBlocking ? providerSource.b : -1;
                final Handler callerThreadHandler = new Handler(Looper.getMainLooper());
                final x_2 fontRequestCallbackHolder = new x_2(9, false);
                fontRequestCallbackHolder.b = fontCallback;
                i0.c_2 request = providerSource.a;
                s_2 callback = new s_2(fontRequestCallbackHolder, callerThreadHandler, 27);
                if (isBlockingFetchStrategy) {
                    q.f fontRegistry = i0.g_2.a;
                    // Example: request.e "abc" with style 2 gives key "abc-2". The same key
                    // indexes the in-flight callback lists below.
                    String cacheKey = (String) request.e + "-" + style;
                    Typeface cachedFont = (Typeface) i0.g_2.a.get(cacheKey);
                    if (cachedFont != null) {
                        callerThreadHandler.post(new a0.i_2(fontRequestCallbackHolder, cachedFont, 5));
                        typeface = cachedFont;
                    } else if (blockingFetchTimeoutMillis == -1) {
                        i0.f result = i0.g_2.a(cacheKey, context, request, style);
                        callback.M(result);
                        typeface = result.a;
                    } else {
                        i0.d_2 fontFetchTask = new i0.d_2(cacheKey, context, request, style, 0);
                        try {
                            Future fetchFuture = i0.g_2.b.submit(fontFetchTask);
                            long timeoutMillis = blockingFetchTimeoutMillis;
                            Object fetched;
                            try {
                                fetched = fetchFuture.get(timeoutMillis, TimeUnit.MILLISECONDS);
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
                            i0.f result = (i0.f) fetched;
                            callback.M(result);
                            typeface = result.a;
                        } catch (InterruptedException e) {
                            Handler callbackHandler = (Handler) callback.c;
                            x_2 callbackHolder = (x_2) callback.b;
                            callbackHandler.post(new androidx.emoji2.text.j_2(-3, 3, callbackHolder));
                        }
                    }
                } else {
                    q.f fontRegistry = i0.g_2.a;
                    String cacheKey = (String) request.e + "-" + style;
                    Typeface cachedFont = (Typeface) i0.g_2.a.get(cacheKey);
                    if (cachedFont != null) {
                        callerThreadHandler.post(new a0.i_2(fontRequestCallbackHolder, cachedFont, 5));
                        typeface = cachedFont;
                    } else {
                        i0.e_2 fontFetchCallbackTask = new i0.e_2(callback, 0);
                        // Locked so that concurrent requests for one key start only one fetch. The
                        // first caller creates the callback list, and later callers append to it.
                        synchronized (i0.g_2.c) {
                            q.k_2 simpleArrayMap = i0.g_2.d;
                            ArrayList callbackList = (ArrayList) simpleArrayMap.getOrDefault(cacheKey, null);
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
                        i0.d_2 fontFetchTask = new i0.d_2(cacheKey, context, request, style, 1);
                        ThreadPoolExecutor fetchExecutor = i0.g_2.b;
                        i0.e_2 fetchCompletionTask = new i0.e_2(cacheKey, 1);
                        // Completion runs on the caller's looper when it has one, otherwise on the
                        // main looper.
                        Handler handler = Looper.myLooper() == null ? new Handler(Looper.getMainLooper()) : new Handler();
                        p0_2 pendingFetchTask = new p0_2();
                        pendingFetchTask.b = fontFetchTask;
                        pendingFetchTask.c = fetchCompletionTask;
                        pendingFetchTask.d = handler;
                        fetchExecutor.execute(pendingFetchTask);
                    }
                }
            } else {
                // Non-provider sources load through the SDK-specific implementation. A null result
                // is reported to the callback as -3, called directly rather than posted.
                typeface = g_2.a.d(context, (c0.g_2) source, resources, style);
                if (fontCallback != null) {
                    if (typeface != null) {
                        new Handler(Looper.getMainLooper()).post(new n_2(fontCallback, typeface, 0));
                    } else {
                        fontCallback.a(-3);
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
