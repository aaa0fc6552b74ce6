/*
 * Draws the usual text first, then a grey 4-pixel frame on top of it.
 */
package com.Welrerio.LEDBluetoothV2.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/** A TextView with a border drawn round its background colour. */
public class BorderTextView extends TextView {
    private final Paint border = new Paint();

    public BorderTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        border.setStyle(Paint.Style.STROKE);
        border.setStrokeWidth(4);
        border.setColor(Color.GRAY);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Inset by half the stroke width: a 4-pixel stroke centred 2 pixels in covers pixels 0 to
        // 4 from each edge, so none of it is clipped.
        canvas.drawRect(2, 2, getWidth() - 2, getHeight() - 2, border);
    }
}
