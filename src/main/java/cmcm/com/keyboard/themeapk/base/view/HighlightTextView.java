/*
 * drawableStateChanged runs whenever the state changes, so the alpha follows the press: 0.6 while
 * pressed, 1 otherwise.
 */
package cmcm.com.keyboard.themeapk.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text button that dims while it is pressed.
 */
public class HighlightTextView extends TextView {
    private static final float PRESSED_ALPHA = 0.6f;

    /**
     * Only the inflation constructor exists; code that builds the view directly passes a null
     * AttributeSet.
     */
    public HighlightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        setAlpha(isPressed() ? PRESSED_ALPHA : 1f);
    }
}
