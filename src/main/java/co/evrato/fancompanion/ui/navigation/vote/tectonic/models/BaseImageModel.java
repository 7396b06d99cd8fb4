package co.evrato.fancompanion.ui.navigation.vote.tectonic.models;

/**
 * A vote model with an image: the image URL.
 */
public class BaseImageModel {
    public String img;

    public BaseImageModel(String img) {
        this.img = img;
    }

    public String getImg() {
        return img;
    }
}
