/*
 * Turns colour, white and mode values into frames through the shared frame method, so every
 * builder gets the same layout and checksum. The custom mode builders first flatten each colour
 * into three values, then add the speed and the form.
 */
package com.Welrerio.LEDBluetoothV2.COMM;

/**
 * Builds the short command frames for the LED controllers. Every frame is an opcode byte, then the
 * values in call order as one byte each, then a checksum byte: the sum of all bytes before it,
 * modulo 256. A colour is three values, R, G and B.
 */
public class CommandBuilder {
    /** RGB controllers (types 3, 19). */
    public static byte[] buildRgb(int r, int g, int b) {
        return frame(0x31, r, g, b);
    }

    /** The colour of RGB + cool/warm white controllers (types 20, 21, 52, 36, 22). */
    public static byte[] buildRgbForRgbcw(int r, int g, int b) {
        return frame(0x32, r, g, b);
    }

    /** RGBW controllers of type 68; the mask says which half they take: 0xF0 the colour, 0x0F the white. */
    public static byte[] buildRgbTyped(int r, int g, int b, int w, byte mask) {
        return frame(0x33, r, g, b, w, mask);
    }

    /** Single white controllers (types 1, 17, 33). */
    public static byte[] buildWhiteBrightness(int level) {
        return frame(0x34, level);
    }

    /** Warm and cool white controllers (types 2, 18, 34, 50). */
    public static byte[] buildCoolWarm(int warm, int cool) {
        return frame(0x35, warm, cool);
    }

    /** Dual white controllers (type 66). */
    public static byte[] buildDualWhite(int warm, int cool) {
        return frame(0x36, warm, cool);
    }

    public static byte[] buildWhiteCommand(int level) {
        return buildWhiteBrightness(level);
    }

    public static byte[] buildWarmWhiteCommand(int warm, int cool) {
        return buildCoolWarm(warm, cool);
    }

    public static byte[] buildCctCommand(int warm, int cool) {
        return buildDualWhite(warm, cool);
    }

    /** RGBW controllers of type 4. */
    public static byte[] buildRgbwCommand(int r, int g, int b, int w) {
        return frame(0x37, r, g, b, w);
    }

    /** A custom mode to run: the 16 colours, the speed (0..30) and the form. */
    public static byte[] buildCustomMode(int[] colors, int speed, int form) {
        return modeFrame(0x51, colors, speed, form);
    }

    /** A custom mode to share: the 16 colours, the speed (0..100) and the form. */
    public static byte[] buildCustomModeShare(int[] colors, int speed, int form) {
        return modeFrame(0x52, colors, speed, form);
    }

    private static byte[] modeFrame(int opcode, int[] colors, int speed, int form) {
        // Three values per colour plus speed and form: 16 colours give 50 values and so a 52-byte
        // frame, longer than BluetoothSender.MAX_PART.
        int[] values = new int[colors.length * 3 + 2];
        for (int i = 0; i < colors.length; i++) {
            // Only the low byte of each shift survives in frame, so 0xFF112233 gives 0x11, 0x22
            // and 0x33 and the alpha byte is dropped.
            values[i * 3] = colors[i] >> 16;
            values[i * 3 + 1] = colors[i] >> 8;
            values[i * 3 + 2] = colors[i];
        }
        values[values.length - 2] = speed;
        values[values.length - 1] = form;
        return frame(opcode, values);
    }

    static byte[] frame(int opcode, int... values) {
        byte[] frame = new byte[values.length + 2];
        frame[0] = (byte) opcode;
        int sum = opcode;
        for (int i = 0; i < values.length; i++) {
            // Only the low 8 bits of a value are sent, so 300 goes out as 44 and -1 as 255.
            frame[i + 1] = (byte) values[i];
            // Masked so that a value adds the same as the byte sent: -1 adds 255.
            sum += values[i] & 0xFF;
        }
        // The cast keeps the sum modulo 256: buildRgb(255, 0, 16) sums 49 + 255 + 0 + 16 = 320, so
        // the checksum is 64 and the frame is 31 FF 00 10 40.
        frame[frame.length - 1] = (byte) sum;
        return frame;
    }
}
