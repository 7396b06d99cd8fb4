// Stand-in for the Shopify Mobile Buy SDK's BuyClientError: a failed request. The SDK hands out the
// Retrofit response; here a response that keeps the HTTP code and body, null when no answer came.
package com.shopify.buy.dataprovider;

public class BuyClientError extends Exception {

    private final Response response;

    BuyClientError(Response response, Throwable cause) {
        super(response != null ? "HTTP " + response.code + ": " + response.body : String.valueOf(cause), cause);
        this.response = response;
    }

    public Response getRetrofitResponse() {
        return response;
    }

    public static class Response {
        private final int code;
        private final String body;

        Response(int code, String body) {
            this.code = code;
            this.body = body;
        }

        public int code() {
            return code;
        }
    }
}
