/*
 * Paints a gradient of five temperature colours across the width, with a marker at the current
 * temperature. A touch maps its x back to a temperature, moves the marker and tells the listener.
 * setColorTemperatrue moves only the marker, for code that sets the value itself.
 */
package com.Welrerio.LEDBluetoothV2.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import smb.android.graphics.ColorHelper;

/** A bar from warm (MIN_KELVIN, left) to cool (MAX_KELVIN, right); a touch picks a temperature. */
public class ColorTemperatureView extends View {
    public interface ColorSelectListener {
        void onColorSelected(int kelvin);
    }

    public static final int MIN_KELVIN = 2700;
    public static final int MAX_KELVIN = 6500;

    private final Paint barPaint = new Paint();
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The temperature shown until one is set or touched.
     */
    private int kelvin = 5500;
    private ColorSelectListener listener;

    public ColorTemperatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        markerPaint.setStyle(Paint.Style.STROKE);
        markerPaint.setStrokeWidth(4);
        markerPaint.setColor(Color.DKGRAY);
    }

    public void setOnColorSelecteListener(ColorSelectListener listener) {
        this.listener = listener;
    }

    /** Moves the marker; the listener is not called. */
    public void setColorTemperatrue(int kelvin) {
        this.kelvin = kelvin;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        int[] colors = new int[5];
        for (int i = 0; i < colors.length; i++) {
            // Integer steps of (6500 - 2700) / 4 = 950 K: 2700, 3650, 4600, 5550 and 6500.
            colors[i] = ColorHelper.temperatureToColor(MIN_KELVIN + (MAX_KELVIN - MIN_KELVIN) * i / 4);
        }
        // Built here because the gradient's end depends on the width; null positions space the
        // five colours evenly.
        barPaint.setShader(new LinearGradient(0, 0, w, 0, colors, null, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth(), getHeight(), barPaint);
        // Linear in temperature: 4600 K on a 380-pixel bar is at 380 × 1900 / 3800 = 190, the
        // middle.
        float x = getWidth() * (kelvin - MIN_KELVIN) / (float) (MAX_KELVIN - MIN_KELVIN);
        canvas.drawRect(x - 4, 2, x + 4, getHeight() - 2, markerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // Other actions, a lift included, are consumed without a change.
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE) return true;
        // Clamped, so a drag past either end gives MIN_KELVIN or MAX_KELVIN.
        float at = Math.max(0, Math.min(1, event.getX() / getWidth()));
        // On a 400-pixel bar, x = 100 gives 0.25 and so 2700 + 950 = 3650 K.
        setColorTemperatrue(MIN_KELVIN + Math.round(at * (MAX_KELVIN - MIN_KELVIN)));
        if (listener != null) listener.onColorSelected(kelvin);
        return true;
    }
}
