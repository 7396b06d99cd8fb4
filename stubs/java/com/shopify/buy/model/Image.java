// Stand-in for the Shopify Mobile Buy SDK's Image: a product image URL and the variants it shows.
package com.shopify.buy.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Image {

    private String src;
    @SerializedName("variant_ids")
    List<Long> variantIds;

    public String getSrc() {
        return src;
    }
}
