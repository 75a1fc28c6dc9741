/*
 * Holds a theme's title and image addresses as public, mutable fields.
 */
package cmcm.com.keyboard.themeapk.entity;

public class ThemeItem {
    public String title;
    public String coverUrl;
    public String gifUrl;

    /**
     * gifUrl stays null until it is assigned directly.
     */
    public ThemeItem(String title, String coverUrl) {
        this.title = title;
        this.coverUrl = coverUrl;
    }
}
