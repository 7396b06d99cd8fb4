// Stand-in for the Shopify Mobile Buy SDK's Callback: the answer of a BuyClient request, delivered
// on the main thread.
package com.shopify.buy.dataprovider;

public interface Callback<T> {

    void success(T body);

    void failure(BuyClientError error);
}
