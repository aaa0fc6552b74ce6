/*
 * Stand-in for the smb helper library (outside code that no registry serves): a small working
 * replacement with only the members that the app calls.
 */
package smb.android.graphics;

import android.graphics.Bitmap;

public class BitmapHelper {
    /** A w x h bitmap filled with one colour. */
    public static Bitmap createSolidBitmap(int w, int h, int color) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }
}
