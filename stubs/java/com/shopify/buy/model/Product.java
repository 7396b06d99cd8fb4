// Stand-in for the Shopify Mobile Buy SDK's Product: a product listing as the shop sends it (title,
// description, publication time, availability, comma-separated tags, images, variants), kept as
// JSON between screens.
package com.shopify.buy.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class Product {

    private static final Gson GSON = new Gson();

    private String title;
    @SerializedName("body_html")
    private String bodyHtml;
    @SerializedName("published_at")
    private String publishedAt;
    private boolean available;
    private String tags;
    private List<Image> images;
    private List<ProductVariant> variants;

    public static Product fromJson(String json) {
        return GSON.fromJson(json, Product.class);
    }

    public String toJsonString() {
        return GSON.toJson(this);
    }

    public String getTitle() {
        return title;
    }

    public String getBodyHtml() {
        return bodyHtml;
    }

    public boolean isAvailable() {
        return available;
    }

    public List<Image> getImages() {
        return images;
    }

    /**
     * Each variant's image is the product image listed for it, else the product's first image.
     */
    public List<ProductVariant> getVariants() {
        if (variants != null && images != null) {
            for (ProductVariant variant : variants) {
                variant.imageUrl = images.isEmpty() ? null : images.get(0).getSrc();
                for (Image image : images) {
                    if (image.variantIds != null && image.variantIds.contains(variant.getId())) {
                        variant.imageUrl = image.getSrc();
                        break;
                    }
                }
            }
        }
        return variants;
    }

    public Set<String> getTags() {
        Set<String> set = new LinkedHashSet<>();
        if (tags != null) {
            for (String tag : tags.split(",")) {
                if (!tag.trim().isEmpty()) {
                    set.add(tag.trim());
                }
            }
        }
        return set;
    }

    /**
     * The lowest variant price, as the shop writes it; null without variants.
     */
    public String getMinimumPrice() {
        String minimum = null;
        if (variants != null) {
            for (ProductVariant variant : variants) {
                if (minimum == null || Double.parseDouble(variant.getPrice()) < Double.parseDouble(minimum)) {
                    minimum = variant.getPrice();
                }
            }
        }
        return minimum;
    }

    public Date getPublishedAtDate() {
        try {
            return publishedAt == null ? null
                    : new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).parse(publishedAt);
        } catch (ParseException e) {
            return null;
        }
    }
}
