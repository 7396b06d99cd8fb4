/*
 * Click callback that reports the tapped view together with its adapter position.
 */
package co.evrato.fancompanion.ui.navigation.shop.adapters;

import android.view.View;

public interface OnViewHolderClickListener {
    void onClick(View view, int position);
}
