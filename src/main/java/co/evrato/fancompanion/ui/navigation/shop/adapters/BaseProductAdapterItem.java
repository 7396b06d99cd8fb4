/*
 * Common type for shop list rows; ShopAdapter tells rows apart by subclass.
 */
package co.evrato.fancompanion.ui.navigation.shop.adapters;

public class BaseProductAdapterItem {

    public BaseProductAdapterItem() {

    }
}
