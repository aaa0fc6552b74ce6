/*
 * Stand-in for the smb helper library (outside code that no registry serves): a small working
 * replacement with only the members that the app calls.
 */
package smb.android.graphics;

import android.graphics.Color;

public class ColorHelper {
    /** R, G and B times factor (at most 255), alpha kept. */
    public static int scaleBrightness(int color, float factor) {
        return Color.argb(Color.alpha(color), scale(Color.red(color), factor),
                scale(Color.green(color), factor), scale(Color.blue(color), factor));
    }

    private static int scale(int channel, float factor) {
        return Math.min(255, (int) (channel * factor));
    }

    /**
     * The RGB colour of a black body at this temperature, by a curve fitted to the black-body
     * colours: orange at low kelvin, white near 6500, bluish above.
     */
    public static int temperatureToColor(int kelvin) {
        double t = kelvin / 100.0;
        double red, green, blue;
        if (t <= 66) {
            red = 255;
            green = 99.4708025861 * Math.log(t) - 161.1195681661;
            blue = t <= 19 ? 0 : 138.5177312231 * Math.log(t - 10) - 305.0447927307;
        } else {
            red = 329.698727446 * Math.pow(t - 60, -0.1332047592);
            green = 288.1221695283 * Math.pow(t - 60, -0.0755148492);
            blue = 255;
        }
        return Color.rgb(clamp(red), clamp(green), clamp(blue));
    }

    private static int clamp(double channel) {
        return (int) Math.max(0, Math.min(255, channel));
    }
}
