package com.prisario.livetv;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.TlsVersion;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Glide module that builds its own HTTP client and registers it through OkHttpUrlLoader.Factory.
 */
public class OkHttpGlideModule extends AppGlideModule {

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {

        OkHttpClient okHttpClient = buildOkHttpClient();

        OkHttpUrlLoader.Factory factory = new OkHttpUrlLoader.Factory(okHttpClient);

        registry.replace(GlideUrl.class, InputStream.class, factory);
    }

    private OkHttpClient buildOkHttpClient() {
        try {

            // The trust manager comes from the platform default store, so certificates are checked
            // against the system CAs.
            final X509TrustManager trustManager = getDefaultTrustManager();

            final SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
            sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());

            // The connection spec starts from MODERN_TLS and sets the two TLS versions given below.
            final ConnectionSpec cs = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                    .tlsVersions(TlsVersion.TLS_1_2, TlsVersion.TLS_1_1).build();

            OkHttpClient.Builder builder = new OkHttpClient.Builder();

            // TLS 1.2 Support
            builder.sslSocketFactory(sslContext.getSocketFactory(), trustManager);

            // কানেকশন স্পেসিফিকেশন যুক্ত করা
            List list = Collections.singletonList(cs);
            // Replaces any previous spec list with just this one spec.
            builder.connectionSpecs(list);

            // টাইমআউট সেট করা
            builder.connectTimeout(15L, TimeUnit.SECONDS);
            builder.readTimeout(15L, TimeUnit.SECONDS);

            return builder.build();

        } catch (Exception e) {
            // যদি এখানে কোনো ভুল হয়, তবে ডিফল্ট ক্লায়েন্ট দেবে (ক্র্যাশ করবে না)
            return new OkHttpClient();
        }
    }

    private X509TrustManager getDefaultTrustManager() throws Exception {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init((KeyStore) null);
        // Returns the first X509 manager found. The throw below is caught in
        // buildOkHttpClient, which then returns a default client.
        for (TrustManager tm : tmf.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                return (X509TrustManager) tm;
            }
        }
        throw new IllegalStateException("No X509TrustManager available");
    }
}
