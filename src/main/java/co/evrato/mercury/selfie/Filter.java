/*
 * Holds one overlay choice parsed from the filters JSON: a caption, separate image URLs for phone
 * and tablet layouts, and a mutable camera type meant to carry BACK or FRONT.
 */
package co.evrato.mercury.selfie;

public class Filter {
    private String caption;
    private String phoneUrl;
    private String tabletUrl;

    public static final int BACK = 1;
    public static final int FRONT = 2;

    /**
     * Starts at 0, which matches neither BACK nor FRONT, until setCameraType is called.
     */
    private int cameraType;

    public Filter(String caption, String phoneUrl, String tabletUrl) {
        this.caption = caption;
        this.phoneUrl = phoneUrl;
        this.tabletUrl = tabletUrl;
    }

    public String getPhoneUrl() {
        return phoneUrl;
    }

    public String getCaption() {
        return caption;
    }

    public String getTabletUrl() {
        return tabletUrl;
    }

    public int getCameraType() {
        return cameraType;
    }

    public void setCameraType(int cameraType) {
        this.cameraType = cameraType;
    }
}
