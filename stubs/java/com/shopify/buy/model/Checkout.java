// Stand-in for the Shopify Mobile Buy SDK's Checkout: the line items and note sent to the shop, and
// the web page (web_url) where the shop completes the order.
package com.shopify.buy.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Checkout {

    @SerializedName("line_items")
    private List<LineItem> lineItems;
    private String note;
    @SerializedName("web_url")
    private String webUrl;

    public void setLineItems(List<LineItem> lineItems) {
        this.lineItems = lineItems;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getWebUrl() {
        return webUrl;
    }
}
