/*
 * Draws a hue and saturation wheel and turns touches into colours. onSizeChanged builds two
 * shaders centred on the view, and onDraw paints them as two discs of the same radius with the
 * marker on top. onTouchEvent writes the touched hue and saturation into markerHsv, redraws and
 * tells the listener. markerHsv is the one state that setColor, onDraw and onTouchEvent share, and
 * its value slot is always 1.
 */
package com.Welrerio.LEDBluetoothV2.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A hue and saturation wheel at full value: the hue goes with the angle (0 at the right, turning
 * clockwise), the saturation with the distance from the centre. A touch picks the colour under
 * the finger and moves the marker there.
 */
public class HSVColorWheelCopyForRyanSchutze extends View {
    public interface OnColorSelectedListener {
        void onColorSelected(Integer color);
    }

    /**
     * Null positions space the seven stops evenly, 60 degrees apart, so each sits at its own HSV
     * hue; red at both ends closes the ring at 360 without a seam.
     */
    private static final int[] HUES = {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN,
            Color.BLUE, Color.MAGENTA, Color.RED};

    private final Paint huePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint saturationPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Hue in degrees from 0 up to 360, saturation from 0 to 1, then value; it starts as white, so
     * the marker starts at the centre.
     */
    private final float[] markerHsv = {0, 0, 1};
    private OnColorSelectedListener listener;

    public HSVColorWheelCopyForRyanSchutze(Context context, AttributeSet attrs) {
        super(context, attrs);
        markerPaint.setStyle(Paint.Style.STROKE);
        markerPaint.setStrokeWidth(3);
    }

    public void setListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    /** Moves the marker to this colour's hue and saturation; the listener is not called. */
    public void setColor(int color) {
        Color.colorToHSV(color, markerHsv);
        // Value is pinned to 1 because the wheel shows full value only, so a dark red lands on the
        // rim at hue 0 like bright red.
        markerHsv[2] = 1;
        invalidate();
    }

    private float radius() {
        // Half the shorter side less 4, so a 200 × 300 view gives 96; the shaders, onDraw and the
        // touch mapping all use it, which keeps the marker on the colour it reports.
        return Math.min(getWidth(), getHeight()) / 2f - 4;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        huePaint.setShader(new SweepGradient(w / 2f, h / 2f, HUES, null));
        // RadialGradient rejects a radius of 0 or less, which radius() gives for views 8 px or
        // smaller, hence the floor of 1.
        saturationPaint.setShader(new RadialGradient(w / 2f, h / 2f, Math.max(1, radius()),
                Color.WHITE, Color.TRANSPARENT, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = radius();
        canvas.drawCircle(cx, cy, r, huePaint);
        canvas.drawCircle(cx, cy, r, saturationPaint);
        double angle = Math.toRadians(markerHsv[0]);
        // Saturation scales the distance: 0.5 on a radius of 96 puts the marker 48 px out along
        // the hue's angle.
        float distance = markerHsv[1] * r;
        canvas.drawCircle(cx + (float) Math.cos(angle) * distance,
                cy + (float) Math.sin(angle) * distance, 10, markerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // UP, CANCEL and the rest change nothing but still return true, so the gesture stays with
        // this view.
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE) return true;
        float dx = event.getX() - getWidth() / 2f, dy = event.getY() - getHeight() / 2f;
        float hue = (float) Math.toDegrees(Math.atan2(dy, dx));
        // atan2 gives (-180, 180]; with y growing downwards a point straight below the centre
        // gives 90, and one straight above gives -90, stored as 270.
        markerHsv[0] = hue < 0 ? hue + 360 : hue;
        // A touch outside the disc clamps to full saturation.
        markerHsv[1] = Math.min(1f, (float) Math.hypot(dx, dy) / radius());
        invalidate();
        // The listener gets the full-value colour on every down and every move.
        if (listener != null) listener.onColorSelected(Color.HSVToColor(markerHsv));
        return true;
    }
}
