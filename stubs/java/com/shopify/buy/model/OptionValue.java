// Stand-in for the Shopify Mobile Buy SDK's OptionValue: a variant's value for one product option
// (option id, option name such as "Size", value such as "M").
package com.shopify.buy.model;

import com.google.gson.annotations.SerializedName;

public class OptionValue {

    @SerializedName("option_id")
    private Long optionId;
    private String name;
    private String value;

    public Long getOptionId() {
        return optionId;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
