/*
 * Shrinks the cover by a factor of 8 on each side and blurs it with a horizontal, then a vertical,
 * box pass of radius 3. The result is set as the view's background through view.post, the only
 * step that touches the view. A null cover does nothing.
 */
package cmcm.com.keyboard.themeapk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

/**
 * Scales the cover down, blurs it and posts it to the header view as its background.
 */
public class HeaderBlurTask implements Runnable {
    private static final int SCALE = 8;
    private static final int RADIUS = 3;
    private final View view;
    private final Bitmap cover;
    private final Context context;

    public HeaderBlurTask(View view, Bitmap cover, Context context) {
        this.view = view;
        this.cover = cover;
        this.context = context;
    }

    @Override
    public void run() {
        if (cover == null) {
            return;
        }
        // A 160 by 160 cover becomes 20 by 20. The max with 1 keeps a cover under 8 pixels on a
        // side from giving a zero-sized bitmap.
        int width = Math.max(1, cover.getWidth() / SCALE);
        int height = Math.max(1, cover.getHeight() / SCALE);
        int[] pixels = new int[width * height];
        Bitmap.createScaledBitmap(cover, width, height, true).getPixels(pixels, 0, width, 0, 0, width, height);
        // Two one-dimensional passes, first along x and then along y, give a 7 by 7 box average
        // with 14 reads per pixel instead of 49.
        pixels = blurPass(blurPass(pixels, width, height, 1, 0), width, height, 0, 1);

        final BitmapDrawable background = new BitmapDrawable(context.getResources(),
                Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888));
        // setBackground is posted to the view's thread because run may execute elsewhere.
        view.post(new Runnable() {
            @Override
            public void run() {
                view.setBackground(background);
            }
        });
    }

    /** Averages each pixel with its neighbours within RADIUS along (dx, dy). */
    private static int[] blurPass(int[] pixels, int width, int height, int dx, int dy) {
        int[] out = new int[pixels.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // Takes the pixel and up to 3 neighbours on each side along the pass direction.
                for (int d = -RADIUS; d <= RADIUS; d++) {
                    int sx = x + d * dx;
                    int sy = y + d * dy;
                    // Off-image samples are skipped, so near the borders n drops below 7. n stays
                    // at least 1, because d = 0 always lands inside.
                    if (sx < 0 || sy < 0 || sx >= width || sy >= height) {
                        continue;
                    }
                    int color = pixels[sy * width + sx];
                    // The unsigned shift keeps alpha in 0 to 255 even when the top bit is set.
                    a += color >>> 24;
                    r += (color >> 16) & 0xff;
                    g += (color >> 8) & 0xff;
                    b += color & 0xff;
                    n++;
                }
                // Each channel is averaged on its own and repacked. Integer division truncates:
                // samples 255, 255 and 0 give 170.
                out[y * width + x] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
        return out;
    }
}
