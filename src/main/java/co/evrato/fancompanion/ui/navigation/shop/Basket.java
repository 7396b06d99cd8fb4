/*
 * Keeps the shopping basket as one lazily created instance whose product list callers read and
 * change directly. Each entry stores a product, the ids of a chosen variant and option value, and
 * a personalisation note. The variant and option objects are resolved by id on first request and
 * then cached.
 */
package co.evrato.fancompanion.ui.navigation.shop;

import com.shopify.buy.model.OptionValue;
import com.shopify.buy.model.Product;
import com.shopify.buy.model.ProductVariant;

import java.util.ArrayList;
import java.util.List;

public class Basket {

    /**
     * Created by the first getInstance call and kept in a static field from then on.
     */
    private static Basket instance;
    private List<BasketProduct> products = new ArrayList<>();

    public static Basket getInstance() {
        if (instance == null) {
            instance =  new Basket();
        }
        return instance;
    }

    /**
     * Returns the live list, not a copy, so callers' changes act on the basket itself.
     */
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

        public BasketProduct(Product product, long productVariantId, long variantOptionId,
                             String personalizationNote) {
            this.product = product;
            this.variantId = productVariantId;
            this.optionId = variantOptionId;
            this.personalizationNote = personalizationNote;
        }

        public Product getProduct() {
            return this.product;
        }

        public String getPersonalizationNote() {
            return this.personalizationNote;
        }

        /**
         * Scans every variant for a matching id, and if several match, the last one wins. When
         * none matches it returns null, and the scan runs again on the next call.
         */
        public ProductVariant getProductVariant() {
            if (this.productVariant == null) {
                for (ProductVariant productVariant : this.product.getVariants()) {
                    if (this.variantId == productVariant.getId().longValue()) {
                        this.productVariant = productVariant;
                    }
                }
            }

            return this.productVariant;
        }

        /**
         * Matches on the option id within the resolved variant. It needs getProductVariant to find
         * a variant; a null variant makes this call throw.
         */
        public OptionValue getVariantOption() {
            if (this.variantOption == null) {
                for (OptionValue option : this.getProductVariant().getOptionValues()) {
                    if (this.optionId == option.getOptionId().longValue()) {
                        this.variantOption = option;
                    }
                }
            }

            return this.variantOption;
        }

    }

}
