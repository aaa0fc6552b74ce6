package com.Welrerio.LEDBluetoothV2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.Welrerio.LEDBluetoothMagicHue.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import standin.LedControllers;
import standin.ShareServer;

/**
 * The app's start under Robolectric, its host here (left out of the plain test run):
 * mvn -q test -Dtest=RunApp [-Dled.addresses=AA:..,BB:..] [-Dled.type=3]
 * starts the LED controllers' stand-in for those addresses and the share server's stand-in,
 * launches the app with them, opens each tab and writes a picture of each screen to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {
    @Test
    public void run() throws Exception {
        String[] addresses = System.getProperty("led.addresses", AppRun.A1 + "," + AppRun.A2).split(",");
        // This must run before AppRun.start, because it installs the GATT answers for these
        // addresses that the app's connections are met with.
        LedControllers.serve(addresses);
        // Starting the server also sets the share.url property, so it has to be up before the app
        // is launched.
        ShareServer server = ShareServer.start();
        LEDControlTabFragmentActivityBase activity =
                AppRun.start(Integer.getInteger("led.type", 3), addresses).get();
        File screens = new File("target/screens");
        screens.mkdirs();
        int[] tabs = {R.id.activity_led_control_tabRgb, R.id.activity_led_control_tabTemperature,
                R.id.activity_led_control_tabCoolWhite, R.id.activity_led_control_tabCustom};
        // names[i] labels the screen of tabs[i], so both arrays must keep the same order; the
        // number prefixes sort the files in tab order.
        String[] names = {"1-rgb-wheel", "2-colour-temperature", "3-cool-white", "4-custom-modes"};
        for (int i = 0; i < tabs.length; i++) {
            AppRun.openTab(activity, tabs[i]);
            View root = activity.getWindow().getDecorView();
            // The size is taken from the laid-out decor view; a width or height of zero would make
            // createBitmap throw.
            Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(picture));
            try (FileOutputStream out = new FileOutputStream(new File(screens, names[i] + ".png"))) {
                // PNG is lossless, so the quality argument of 100 has no effect.
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        server.stop();
    }
}
