package com.prisario.livetv;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Hostname verifier for the channel adapter and the Glide module, delegating to the platform default
 */
public final class TrustHostnameVerifier implements HostnameVerifier {
    public final int action;

    public TrustHostnameVerifier(int action) {
        this.action = action;
    }

    /**
     * Looks up the default verifier on every call, so a later change to the HttpsURLConnection
     * default takes effect here.
     */
    @Override
    public final boolean verify(String hostname, SSLSession session) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }
}
