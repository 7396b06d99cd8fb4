/*
 * A grid holder whose bind ignores the cell and position, so its view is left as
 * inflated.
 */
package co.evrato.fancompanion.ui.navigation.latest.grid

import android.view.View

import co.evrato.fancompanion.model.GridCell

class InvisibleViewHolder(itemView: View) : GridViewHolder(itemView) {

    override fun bind(item: GridCell, position: Int) {
    }
}
