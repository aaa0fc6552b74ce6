/*
 * Draws a shaded ring with a dot at the current angle, and turns touches into angles by their
 * direction from the centre. A touch moves the dot and then tells the listener; setAngle moves the
 * dot only.
 */
package com.Welrerio.LEDBluetoothV2.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A ring with a marker. The angle runs 0 to 360 clockwise from the top; a touch or a drag sets it.
 * The ring goes from dark at the top to white at the bottom and back.
 */
public class HSVBrightnessWheel extends View {
    public interface AngleListener {
        void onAngleChanged(int angle);
    }

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Degrees, 0 at the top; touches give 0 to 360 inclusive, since 359.6 rounds to 360.
     */
    private int angle;
    private AngleListener listener;

    public HSVBrightnessWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(36);
        markerPaint.setColor(Color.RED);
    }

    public void setListener(AngleListener listener) {
        this.listener = listener;
    }

    /** Moves the marker; the listener is not called. */
    public void setAngle(int angle) {
        this.angle = angle;
        invalidate();
    }

    private float radius() {
        // 20 pixels inside half the smaller side, room for half of the 36-pixel stroke (18) and
        // for the 12-pixel marker.
        return Math.min(getWidth(), getHeight()) / 2f - 20;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        SweepGradient ring = new SweepGradient(w / 2f, h / 2f,
                new int[]{Color.DKGRAY, Color.WHITE, Color.DKGRAY}, null);
        Matrix fromTop = new Matrix();
        // A SweepGradient starts at three o'clock; turning it -90 degrees starts it at the top,
        // matching the angle.
        fromTop.setRotate(-90, w / 2f, h / 2f);
        ring.setLocalMatrix(fromTop);
        ringPaint.setShader(ring);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = radius();
        canvas.drawCircle(cx, cy, r, ringPaint);
        double a = Math.toRadians(angle);
        // sin for x and minus cos for y put 0 at the top and 90 on the right, since screen y grows
        // downward.
        canvas.drawCircle(cx + (float) Math.sin(a) * r, cy - (float) Math.cos(a) * r, 12, markerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE) return true;
        // atan2 of the x offset and the upward offset measures clockwise from the top: a touch
        // right of centre gives 90, below gives 180, left gives -90.
        double a = Math.toDegrees(Math.atan2(event.getX() - getWidth() / 2f, getHeight() / 2f - event.getY()));
        // Negative angles move up by 360, so -90 becomes 270.
        setAngle((int) Math.round(a < 0 ? a + 360 : a));
        if (listener != null) listener.onAngleChanged(angle);
        return true;
    }
}
