// Stand-in for the Shopify Mobile Buy SDK's LineItem: one unit of a variant in a checkout.
package com.shopify.buy.model;

import com.google.gson.annotations.SerializedName;

public class LineItem {

    @SerializedName("variant_id")
    private final Long variantId;
    private final int quantity = 1;

    public LineItem(ProductVariant variant) {
        this.variantId = variant.getId();
    }
}
