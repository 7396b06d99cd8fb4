/*
 * Builds one lazily created TLS context whose trust store holds only the certificates found in the
 * app's certs asset folder, each stored under its file name. getInstance must run first with a
 * Context. Until then the package-visible instance field is null for any code that reads it
 * directly.
 */
package com.sybenor.android.sdk.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * Trust for the SDK's downloads and its websocket: only the certificates that the app ships in
 * its assets under certs/ (X.509, PEM or DER) are trusted, not the device's CAs.
 */
public class KeyPinStore {
    private static final String CERT_DIR = "certs";

    static KeyPinStore instance;

    private final TrustManager[] trustManagers;
    private final SSLContext context;

    /**
     * Synchronized, so concurrent first calls build only one store. If loading throws, instance
     * stays null and a later call tries again.
     */
    public static synchronized KeyPinStore getInstance(Context ctx) throws Exception {
        if (instance == null) {
            instance = new KeyPinStore(ctx.getAssets());
        }
        return instance;
    }

    private KeyPinStore(AssetManager assets) throws Exception {
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading with null creates an empty store, so trust rests only on the certificates added
        // below.
        keyStore.load(null, null);
        CertificateFactory certificates = CertificateFactory.getInstance("X.509");
        for (String name : assets.list(CERT_DIR)) {
            InputStream in = assets.open(CERT_DIR + "/" + name);
            try {
                keyStore.setCertificateEntry(name, certificates.generateCertificate(in));
            } finally {
                in.close();
            }
        }
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(keyStore);
        trustManagers = factory.getTrustManagers();
        context = SSLContext.getInstance("TLS");
        context.init(null, trustManagers, null);
    }

    public SSLContext getContext() {
        return context;
    }

    public TrustManager[] getTrustManagers() {
        return trustManagers;
    }
}
