/*
 * Holds one step's colour as an int, fixed when created.
 */
package com.Welrerio.LEDBluetoothV2.Data;

/** One colour step of a custom mode. */
public class ModeStep {
    private final int color;

    public ModeStep(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}
