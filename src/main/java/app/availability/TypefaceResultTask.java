package app.availability;

import android.content.Context;

/**
 * Keeps the application context for the certificate checks; only the first init takes effect.
 */
final class TypefaceResultTask {
    static Context context;

    private TypefaceResultTask() {
    }

    static synchronized void init(Context context) {
        if (TypefaceResultTask.context == null && context != null) {
            TypefaceResultTask.context = context.getApplicationContext();
        }
    }
}
