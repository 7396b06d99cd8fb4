package com.sybenor.android.sdk.utils;

import com.sybenor.android.sdk.TectonicException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

/**
 * The location check that a service's config may ask for (its "geoCheck" URL). The check
 * service answers {"allowed": true|false, "country": "GB"} for the caller's address; a refusal
 * stops the SDK with GEO_BLOCKED. Its certificate is pinned like every SDK download.
 */
public class GeoCheck {

    public static void check(String url) throws Exception {
        if (url == null) {
            return;
        }
        HttpsURLConnection conn = (HttpsURLConnection) new URL(url).openConnection();
        conn.setSSLSocketFactory(KeyPinStore.instance.getContext().getSocketFactory());
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(10000);
        StringBuilder body = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                body.append(line);
            }
        } finally {
            reader.close();
        }
        JSONObject answer = new JSONObject(body.toString());
        if (!answer.getBoolean("allowed")) {
            throw new TectonicException("Service not available in " + answer.optString("country"), TectonicException.GEO_BLOCKED);
        }
    }
}
