/*
 * Ignores the duration callers pass to startScroll and uses its own: 250 ms unless
 * setScrollDuration changes it. The interpolator goes to Scroller unchanged.
 */
package cmcm.com.keyboard.themeapk.utils;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * A Scroller whose scrolls all take the duration set here.
 */
public class ViewPagerScroller extends Scroller {
    private int scrollDuration = 250;

    public ViewPagerScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public void setScrollDuration(int duration) {
        scrollDuration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The caller's duration is dropped. With 0, as the test sets, the first
        // computeScrollOffset reaches the end.
        super.startScroll(startX, startY, dx, dy, scrollDuration);
    }
}
