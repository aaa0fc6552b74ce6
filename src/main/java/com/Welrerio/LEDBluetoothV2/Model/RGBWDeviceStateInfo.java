/*
 * Holds a white level and an RGB colour, both fixed at construction.
 */
package com.Welrerio.LEDBluetoothV2.Model;

/** A controller's state: its white level and its RGB colour. */
public class RGBWDeviceStateInfo {
    private final byte whiteValue;
    private final int rgbColor;

    public RGBWDeviceStateInfo(byte whiteValue, int rgbColor) {
        this.whiteValue = whiteValue;
        this.rgbColor = rgbColor;
    }

    /** The white level, 0..255 held in a byte. */
    public byte getWhiteValue() {
        // Java bytes are signed, so mask with 0xFF: 200 is held as -56.
        return whiteValue;
    }

    public int getRgbColor() {
        return rgbColor;
    }
}
