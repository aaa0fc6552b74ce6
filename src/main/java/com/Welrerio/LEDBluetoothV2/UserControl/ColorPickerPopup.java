/*
 * Inflates the picker layout into a focusable popup and sets the three bars from the start colour.
 * Every bar move then reports the full colour through onColorChanged, and OK reports it through
 * onColorConfirmed before closing the popup.
 */
package com.Welrerio.LEDBluetoothV2.UserControl;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.Welrerio.LEDBluetoothMagicHue.R;

/** Picks a colour with three R, G and B bars; OK confirms it and closes the popup. */
public abstract class ColorPickerPopup extends PopupWindow {
    private final SeekBar red, green, blue;

    public ColorPickerPopup(Context context, int startColor) {
        // The last argument true makes the popup focusable, so it takes focus while shown.
        super(LayoutInflater.from(context).inflate(R.layout.popup_color_picker, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View view = getContentView();
        red = (SeekBar) view.findViewById(R.id.popup_color_picker_red);
        green = (SeekBar) view.findViewById(R.id.popup_color_picker_green);
        blue = (SeekBar) view.findViewById(R.id.popup_color_picker_blue);
        // The bars are set before their listener is attached, so the start colour fires no
        // onColorChanged.
        red.setProgress(Color.red(startColor));
        green.setProgress(Color.green(startColor));
        blue.setProgress(Color.blue(startColor));

        SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // All three bars are read, not only the one moved, so the subclass always gets a
                // whole colour.
                onColorChanged(red.getProgress(), green.getProgress(), blue.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        // One listener serves all three bars, since each change reports the same three values.
        red.setOnSeekBarChangeListener(listener);
        green.setOnSeekBarChangeListener(listener);
        blue.setOnSeekBarChangeListener(listener);
        view.findViewById(R.id.popup_color_picker_ok).setOnClickListener(v -> {
            // Only this button confirms; closing the popup any other way reports no colour.
            onColorConfirmed(red.getProgress(), green.getProgress(), blue.getProgress());
            dismiss();
        });
    }

    public abstract void onColorChanged(int r, int g, int b);

    public abstract void onColorConfirmed(int r, int g, int b);

    public void show(View parent, int gravity, int x, int y) {
        // parent only supplies the window; the place comes from gravity and the x and y offsets.
        showAtLocation(parent, gravity, x, y);
    }
}
