/*
 * Gives the "Article" React component its launch options, which are the custom fields of the
 * fragment's Data element, passed through unchanged.
 */
package co.evrato.fancompanion.react.ui.elements;

import co.evrato.fancompanion.react.ui.BaseReactFragment;

import com.google.gson.JsonObject;

import uk.co.evrato.lvis.model.elements.Data;

public class ArticleFragment extends BaseReactFragment {

    @Override
    protected JsonObject getSpecificLaunchOptions() {
        // Article elements are plain Data elements.
        Data cmsArticle = (Data) getElement();
        // No keys are added or removed here, so the component receives exactly what the element
        // carries.
        JsonObject customData = cmsArticle.getCustomFields();

        return customData;
    }

    @Override
    protected String getMainComponentName() {
        return "Article";
    }
}
