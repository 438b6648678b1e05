/*
 * An immutable record of one widget entry. All three values are set once in the constructor and
 * only read back, the image and title as resource ids.
 */
package model;

/**
 * One home-screen widget the app offers: its preview image, its title (a string resource) and
 * its AppWidgetProvider class.
 */
public class WidgetInfo {

    private final int imageRes;
    private final int title;
    private final Class<?> widgetClass;

    public WidgetInfo(int imageRes, int title, Class<?> widgetClass) {
        this.imageRes = imageRes;
        this.title = title;
        this.widgetClass = widgetClass;
    }

    public int getImageRes() {
        return imageRes;
    }

    public int getTitle() {
        return title;
    }

    public Class<?> getWidgetClass() {
        return widgetClass;
    }
}
