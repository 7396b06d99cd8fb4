/*
 * Shop list row holding one product, which ShopAdapter binds into a product card.
 */
package co.evrato.fancompanion.ui.navigation.shop.adapters;

import com.shopify.buy.model.Product;

public class ProductAdapterItem extends BaseProductAdapterItem {

    public Product product;

    public ProductAdapterItem() {
        super();
    }
}
