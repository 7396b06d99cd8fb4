/*
 * Wraps an AppSettings.Promo in a Data element, so the promo can be handled as Data and read back
 * through getPromo.
 */
package co.evrato.fancompanion.model;

import co.evrato.fancompanion.lvis.AppSettings;

import uk.co.evrato.lvis.model.elements.Data;

public class Promo extends Data {

    private AppSettings.Promo promo;

    public Promo(AppSettings.Promo promo) {
        this.promo = promo;
    }

    public AppSettings.Promo getPromo() {
        return promo;
    }
}
