// Stand-in for the Shopify Mobile Buy SDK's BuyClient: reads the shop's product listings a page at
// a time and creates checkouts, over HTTP(S) at https://<shop domain>/api/..., with the API key as
// Basic authorisation. Requests run on a background thread; callbacks run on the main thread.
package com.shopify.buy.dataprovider;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.shopify.buy.model.Checkout;
import com.shopify.buy.model.Product;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class BuyClient {

    /**
     * The page size is fixed at 25 here. The SDK's BuyClientBuilder lets the app set it with
     * productPageSize, and its default is also 25.
     */
    private static final int PAGE_SIZE = 25;

    private final String baseUrl;
    private final String authorization;
    private final String appId;
    private final Gson gson = new Gson();
    private final Executor executor = Executors.newSingleThreadExecutor();
    private final Handler handler = new Handler(Looper.getMainLooper());

    BuyClient(String shopDomain, String apiKey, String appId) {
        this.baseUrl = "https://" + shopDomain;
        this.authorization = "Basic " + Base64.encodeToString(apiKey.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        this.appId = appId;
    }

    public void getProducts(int page, Callback<List<Product>> callback) {
        request("GET", "/api/apps/" + appId + "/product_listings.json?page=" + page + "&limit=" + PAGE_SIZE,
                null, callback, json -> gson.fromJson(json, Listings.class).products);
    }

    public void createCheckout(Checkout checkout, Callback<Checkout> callback) {
        JsonObject body = new JsonObject();
        body.add("checkout", gson.toJsonTree(checkout));
        request("POST", "/api/checkouts.json", body.toString(), callback,
                json -> gson.fromJson(json, CheckoutAnswer.class).checkout);
    }

    private <T> void request(String method, String path, String body, Callback<T> callback, Parser<T> parser) {
        // In this stub, requests run one after another on a single background thread, so a slow
        // request holds back every later one. The SDK sends them through Retrofit, which can run
        // several at once.
        executor.execute(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + path).openConnection();
                connection.setRequestMethod(method);
                connection.setRequestProperty("Authorization", authorization);
                connection.setRequestProperty("Accept", "application/json");
                if (body != null) {
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body.getBytes(StandardCharsets.UTF_8));
                    }
                }
                int code = connection.getResponseCode();
                String text = read(code < 400 ? connection.getInputStream() : connection.getErrorStream());
                if (code / 100 == 2) {
                    T result = parser.parse(text);
                    handler.post(() -> callback.success(result));
                } else {
                    BuyClientError error = new BuyClientError(new BuyClientError.Response(code, text), null);
                    handler.post(() -> callback.failure(error));
                }
            } catch (Exception e) {
                handler.post(() -> callback.failure(new BuyClientError(null, e)));
            }
        });
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            try (InputStream stream = in) {
                byte[] buffer = new byte[8192];
                for (int n; (n = stream.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
        }
        return out.toString("UTF-8");
    }

    private interface Parser<T> {
        T parse(String json);
    }

    private static class Listings {
        @SerializedName("product_listings")
        List<Product> products;
    }

    private static class CheckoutAnswer {
        Checkout checkout;
    }
}
