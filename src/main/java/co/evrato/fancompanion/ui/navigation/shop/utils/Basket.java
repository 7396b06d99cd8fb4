/*
 * Keeps the shop basket as one shared list of BasketProduct entries, reached through
 * getInstance(), which creates that Basket on its first call. Each entry stores a product, a
 * chosen variant id, an option id and a personalization note. It looks up the matching variant and
 * option objects from those ids only when they are asked for, and keeps what it finds.
 */
package co.evrato.fancompanion.ui.navigation.shop.utils;

import com.shopify.buy.model.OptionValue;
import com.shopify.buy.model.Product;
import com.shopify.buy.model.ProductVariant;

import java.util.ArrayList;
import java.util.List;

public class Basket {
    private static Basket instance;

    /**
     * getProducts() hands out this list itself, so callers add and remove entries on it directly.
     */
    private List<BasketProduct> products;

    /**
     * A Basket built with this constructor is separate from the one getInstance() shares.
     */
    public Basket() {
        products = new ArrayList<>();
    }

    public static Basket getInstance() {
        if (instance == null)
            instance = new Basket();

        return instance;
    }

    public List<BasketProduct> getProducts() {
        return products;
    }

    public static class BasketProduct {
        private Product product;
        private long variantId;
        private long optionId;
        private String personalizationNote;
        private ProductVariant productVariant;
        private OptionValue variantOption;

        public BasketProduct(Product product, long productVariantId, long optionValueId, String personalizationNote) {
            this.product = product;
            this.variantId = productVariantId;
            this.optionId = optionValueId;
            this.personalizationNote = personalizationNote;
        }

        public Product getProduct() {
            return product;
        }

        public String getPersonalizationNote() {
            return personalizationNote;
        }

        public ProductVariant getProductVariant() {
            // Searches the product's variants for variantId. If several match, the last one wins.
            // If none match, the field stays null and the search runs again on the next call.
            if (this.productVariant == null) {
                for (ProductVariant productVariant : this.product.getVariants()) {
                    if (this.variantId == productVariant.getId()) {
                        this.productVariant = productVariant;
                    }
                }
            }
            return this.productVariant;
        }

        public OptionValue getVariantOption() {
            if (this.variantOption == null) {
                // Needs getProductVariant() to have found a variant. Compares optionId with each
                // value's getOptionId() and keeps the last match.
                for (OptionValue optionValue : getProductVariant().getOptionValues()) {
                    if (this.optionId == optionValue.getOptionId()) {
                        this.variantOption = optionValue;
                    }
                }
            }
            return this.variantOption;
        }
    }
}
