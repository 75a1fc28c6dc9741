/*
 * Holds the two apply states the detail screen hands to the adapter: UnInstall when no theme
 * center resolves, CanApply when one does.
 */
package cmcm.com.keyboard.themeapk.base;

public class ThemeDetailConstants {
    public enum ApplyStatus {
        UnInstall,
        CanApply
    }
}
