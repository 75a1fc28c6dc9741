/*
 * Checks the parts without the detail activity: adapter row types, policy storage and region,
 * scroller duration, pressed alpha, dot animation and header blur. Objects are built directly on
 * the Robolectric application context. Scheduled work is run by hand, either by calling run or by
 * idling the main looper.
 */
package cmcm.com.keyboard.themeapk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.animation.LinearInterpolator;

import cmcm.com.keyboard.themeapk.adapter.ThemeRecyclerViewAdapter;
import cmcm.com.keyboard.themeapk.base.view.HighlightTextView;
import cmcm.com.keyboard.themeapk.base.view.LoadingDrawable;
import cmcm.com.keyboard.themeapk.entity.ThemeItem;
import cmcm.com.keyboard.themeapk.utils.HeaderBlurTask;
import cmcm.com.keyboard.themeapk.utils.PolicyUtils;
import cmcm.com.keyboard.themeapk.utils.ViewPagerScroller;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemeDetailRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void rowsAreHeaderRecommendCoversAndFooter() {
        ThemeRecyclerViewAdapter adapter = new ThemeRecyclerViewAdapter(context);
        // With no grid data the adapter still holds the header and one more row.
        assertEquals(2, adapter.getItemCount());
        assertEquals(2, adapter.getItemViewType(1));
        adapter.updateData(2, Arrays.asList(new ThemeItem("A", "a"), new ThemeItem("B", "b"), new ThemeItem("C", "c")));
        assertEquals(6, adapter.getItemCount());
        // With three grid items the rows are header 1, recommend row 2, covers alternating 4 and
        // 5, and footer 3.
        int[] types = {1, 2, 4, 5, 4, 3};
        for (int position = 0; position < types.length; position++) {
            assertEquals(types[position], adapter.getItemViewType(position));
        }
    }

    @Test
    public void policyNeedsEuropeanRegionAndKeepsTheChoice() {
        assertFalse(PolicyUtils.isEuropeRegion());
        // France's country code FR is in the European list.
        Locale.setDefault(Locale.FRANCE);
        assertTrue(PolicyUtils.isEuropeRegion());
        PolicyUtils.init(context);
        // Nothing is stored yet, so the choice reads false until setAccepted.
        assertFalse(PolicyUtils.isAccepted());
        PolicyUtils.setAccepted(true);
        assertTrue(PolicyUtils.isAccepted());
    }

    @Test
    public void scrollerUsesTheSetDuration() {
        ViewPagerScroller scroller = new ViewPagerScroller(context, new LinearInterpolator());
        scroller.setScrollDuration(0);
        // The 600 passed here is ignored. A set duration of 0 makes the first computeScrollOffset
        // land at x 100 and finish.
        scroller.startScroll(0, 0, 100, 0, 600);
        scroller.computeScrollOffset();
        assertEquals(100, scroller.getCurrX());
        assertTrue(scroller.isFinished());
    }

    @Test
    public void applyButtonDimsWhilePressed() {
        HighlightTextView button = new HighlightTextView(context, null);
        button.setPressed(true);
        // While pressed, the alpha drops to 0.6.
        assertTrue(button.getAlpha() < 1f);
        button.setPressed(false);
        assertEquals(1f, button.getAlpha(), 0f);
    }

    @Test
    public void loadingDrawableLightsOneDotAfterTheOther() {
        LoadingDrawable drawable = new LoadingDrawable(context, 3);
        // A width of 60 with three dots puts the centres at x 10, 30 and 50, so sampling at y 10
        // hits dot centres.
        drawable.setBounds(0, 0, 60, 20);
        assertEquals(Color.DKGRAY, pixel(drawable, 10));
        assertEquals(Color.LTGRAY, pixel(drawable, 30));
        // Calling run directly, without start, moves the dark dot from index 0 to 1.
        drawable.run();
        assertEquals(Color.LTGRAY, pixel(drawable, 10));
        assertEquals(Color.DKGRAY, pixel(drawable, 30));
    }

    private static int pixel(LoadingDrawable drawable, int x) {
        Bitmap bitmap = Bitmap.createBitmap(60, 20, Bitmap.Config.ARGB_8888);
        drawable.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, 10);
    }

    @Test
    public void blurTaskSetsABlurredBackground() {
        int[] halves = new int[160 * 160];
        for (int i = 0; i < halves.length; i++) {
            // Columns 0 to 79 are black and 80 to 159 white.
            halves[i] = i % 160 < 80 ? Color.BLACK : Color.WHITE;
        }
        Bitmap cover = Bitmap.createBitmap(halves, 160, 160, Bitmap.Config.ARGB_8888);
        View header = new View(context);
        Robolectric.setupActivity(Activity.class).setContentView(header);
        new HeaderBlurTask(header, cover, context).run();
        // Idling the main looper runs the posted setBackground.
        ShadowLooper.idleMainLooper();
        Bitmap blurred = ((BitmapDrawable) header.getBackground()).getBitmap();
        // 160 / 8 gives a 20-pixel width.
        assertEquals(20, blurred.getWidth());
        // In the 20-wide image the halves meet at x 10. The 7-wide horizontal average there mixes
        // black and white columns, so the pixel is neither colour.
        int edge = blurred.getPixel(10, 10);
        assertNotEquals(Color.BLACK, edge);
        assertNotEquals(Color.WHITE, edge);
    }
}
