/*
 * Clips all drawing to a rounded rectangle that is rebuilt on every size change, then lets
 * ImageView draw through the clip.
 */
package com.Welrerio.LEDBluetoothV2.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An ImageView that draws its picture with rounded corners. */
public class RoundedImageView extends ImageView {
    private final Path clip = new Path();

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The corners are a fifth of the shorter side, so 100 × 60 gives 12.
        float corner = Math.min(w, h) / 5f;
        // Reset first so the old shape isn't kept next to the new one.
        clip.reset();
        clip.addRoundRect(0, 0, w, h, corner, corner, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The clip is set before super.onDraw so the picture is cut; the background is drawn
        // before onDraw and keeps its square corners.
        canvas.clipPath(clip);
        super.onDraw(canvas);
    }
}
