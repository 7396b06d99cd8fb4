/*
 * Marks the position that ShopAdapter shows as the intro header row.
 */
package co.evrato.fancompanion.ui.navigation.shop.adapters;

public class AdapterHeaderItem extends BaseProductAdapterItem {

    public AdapterHeaderItem() {
        super();
    }
}
