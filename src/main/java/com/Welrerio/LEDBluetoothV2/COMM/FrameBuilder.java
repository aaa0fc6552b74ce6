/*
 * Builds opcode 0x38 frames with CommandBuilder.frame, so its six values give an eight-byte frame
 * under the same checksum rule.
 */
package com.Welrerio.LEDBluetoothV2.COMM;

/** Colour frames for the controllers with two white channels (types 245, 247). */
public class FrameBuilder {
    /** Laid out as CommandBuilder's frames: r, g, b, the warm and cool white, then the mask. */
    public static byte[] buildColorFrame(int r, int g, int b, int warm, int cool, byte mask) {
        return CommandBuilder.frame(0x38, r, g, b, warm, cool, mask);
    }
}
