/*
 * Shows the power state as text and background colour, starting as off when inflated.
 */
package com.Welrerio.LEDBluetoothV2.UserControl;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.Welrerio.LEDBluetoothMagicHue.R;

/** The bar over the tabs: shows whether the lights are on. */
public class ControlBar extends TextView {
    public ControlBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setShowPower(false);
    }

    public void setShowPower(boolean on) {
        // Text and background change in the same call, so they always show the same state.
        setText(on ? R.string.power_on : R.string.power_off);
        setBackgroundColor(on ? 0xFFFFE082 : 0xFFBDBDBD);
    }
}
