// Stand-in for the Shopify Mobile Buy SDK's BuyClientBuilder: the shop's domain (host[:port]), the
// mobile channel's API key and app id.
package com.shopify.buy.dataprovider;

public class BuyClientBuilder {

    private String shopDomain;
    private String apiKey;
    private String appId;

    public BuyClientBuilder shopDomain(String shopDomain) {
        this.shopDomain = shopDomain;
        return this;
    }

    public BuyClientBuilder apiKey(String apiKey) {
        this.apiKey = apiKey;
        return this;
    }

    public BuyClientBuilder appId(String appId) {
        this.appId = appId;
        return this;
    }

    public BuyClient build() {
        return new BuyClient(shopDomain, apiKey, appId);
    }
}
