// Stand-in for the Shopify Mobile Buy SDK's ProductVariant: one buyable version of a product (id,
// price, availability, its option values such as Size: M, and its image).
package com.shopify.buy.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ProductVariant {

    private Long id;
    private String price;
    private boolean available;
    @SerializedName("option_values")
    private List<OptionValue> optionValues;
    transient String imageUrl;

    public Long getId() {
        return id;
    }

    public String getPrice() {
        return price;
    }

    public boolean isAvailable() {
        return available;
    }

    public List<OptionValue> getOptionValues() {
        return optionValues;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
