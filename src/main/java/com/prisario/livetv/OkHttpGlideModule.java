package com.prisario.livetv;

import android.content.Context;

import j7.k_2;
import j7.p0_2;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Glide module that builds its own HTTP client and registers it through o3.b_2.
 */
public class OkHttpGlideModule extends f4.a_2 {

    @Override
    public void registerComponents(Context context, com.bumptech.glide.b_2 glide, com.bumptech.glide.k_2 registry) {

        j7.a0_2 okHttpClient = getUnsafeOkHttpClient();

        o3.b_2 factory = new o3.b_2(okHttpClient);

        registry.k(factory);
    }

    private j7.a0_2 getUnsafeOkHttpClient() {
        try {

            // The trust manager comes from the platform default store, so certificates are checked
            // against the system CAs.
            final X509TrustManager trustManager = getDefaultTrustManager();

            final SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
            sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());

            // The connection spec starts from j7.l_2.e and sets the two TLS versions given below.
            final k_2 csBuilder = new k_2(j7.l_2.e);
            csBuilder.d(p0_2.TLS_1_2, p0_2.TLS_1_1);
            final j7.l_2 cs = csBuilder.a();

            j7.z_2 builder = new j7.z_2();

            // TLS 1.2 Support
            builder.a(sslContext.getSocketFactory(), trustManager);

            // কানেকশন স্পেসিফিকেশন যুক্ত করা
            List list = Collections.singletonList(cs);
            // ফলাফল ব্যবহার করা হয় না
            list.equals(builder.p);
            // Replaces any previous spec list with just this one spec.
            builder.p = k7.b_2.v(list);

            // টাইমআউট সেট করা
            builder.u = k7.b_2.b(15L);
            builder.v = k7.b_2.b(15L);

            return new j7.a0_2(builder);

        } catch (Exception e) {
            // যদি এখানে কোনো ভুল হয়, তবে ডিফল্ট ক্লায়েন্ট দেবে (ক্র্যাশ করবে না)
            return new j7.a0_2();
        }
    }

    private X509TrustManager getDefaultTrustManager() throws Exception {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init((KeyStore) null);
        // Returns the first X509 manager found. The throw below is caught in
        // getUnsafeOkHttpClient, which then returns a default client.
        for (TrustManager tm : tmf.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                return (X509TrustManager) tm;
            }
        }
        throw new IllegalStateException("No X509TrustManager available");
    }
}
