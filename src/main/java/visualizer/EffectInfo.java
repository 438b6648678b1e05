/*
 * A plain value holder. Equality covers all four fields, so two pages built from the same
 * resources compare equal, while the hash uses only the two ints.
 */
package visualizer;

/**
 * One page of the visual-effect picker: a background image and an album image (Glide models,
 * here drawable resources), the title (a string resource) and the colour (a colour resource) the
 * effect is drawn in. Two infos are equal when every field is.
 */
public class EffectInfo {

    public final Object background;
    public final Object albumImage;
    public final int title;
    public final int colorRes;

    public EffectInfo(Object background, Object albumImage, int title, int colorRes) {
        this.background = background;
        this.albumImage = albumImage;
        this.title = title;
        this.colorRes = colorRes;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof EffectInfo)) {
            return false;
        }
        EffectInfo info = (EffectInfo) o;
        return background.equals(info.background) && albumImage.equals(info.albumImage) && title == info.title && colorRes == info.colorRes;
    }

    @Override
    public int hashCode() {
        // Uses only title and colorRes, which equal infos always share, so it stays consistent
        // with equals. Integer overflow just wraps.
        return title * 31 + colorRes;
    }
}
