/*
 * Callback that receives a page's measured width and height.
 */
package co.evrato.fancompanion.ui.navigation.vote.tectonic;

public interface IListenerSizing {
    public void onPageSizeChanged(int width, int height);
}
