/*
 * Gives the "Gallery" React component its launch options, which are the custom fields of the
 * fragment's element after a cast to Data.
 */
package co.evrato.fancompanion.react.ui.elements;

import co.evrato.fancompanion.react.ui.BaseReactFragment;

import com.google.gson.JsonObject;

import uk.co.evrato.lvis.model.elements.Data;

public class GalleryFragment extends BaseReactFragment {

    @Override
    protected JsonObject getSpecificLaunchOptions() {
        Data galleryData = (Data) getElement();
        // The cast fails at run time if the element is not Data.
        JsonObject customData = galleryData.getCustomFields();

        return customData;
    }

    @Override
    protected String getMainComponentName() {
        return "Gallery";
    }
}
