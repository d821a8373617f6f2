package app.availability;

import android.content.Context;

/**
 * Keeps the application context for the certificate checks; only the first init takes effect.
 */
final class CertificateContext {
    static Context context;

    private CertificateContext() {
    }

    static synchronized void init(Context context) {
        if (CertificateContext.context == null && context != null) {
            CertificateContext.context = context.getApplicationContext();
        }
    }
}
