/*
 * Paints itself in the given colour and writes the three values as its text, in black or white by
 * brightness.
 */
package com.Welrerio.LEDBluetoothV2.View;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

/** Shows a colour with its R, G and B values written on it. */
public class RGBView extends TextView {
    public RGBView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setRgb(0, 0, 0);
    }

    /**
     * The weights sum to 1000, so the threshold is a weighted brightness of 128: red (255, 0, 0)
     * gives 76245 and white text, yellow (255, 255, 0) gives 225930 and black.
     */
    public void setRgb(int r, int g, int b) {
        setBackgroundColor(Color.rgb(r, g, b));
        // dark text on a light colour, light text on a dark one
        setTextColor(r * 299 + g * 587 + b * 114 > 128000 ? Color.BLACK : Color.WHITE);
        setText("R " + r + "   G " + g + "   B " + b);
    }
}
