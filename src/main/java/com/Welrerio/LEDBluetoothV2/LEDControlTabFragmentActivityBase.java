/*
 * Sets up the settings stores and the Bluetooth connections before any screen runs, then swaps one
 * fragment at a time into the container as tabs are tapped. Screens reach the shared control bar,
 * the loading dialog and message boxes through this activity's public methods.
 */
package com.Welrerio.LEDBluetoothV2;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.Welrerio.LEDBluetoothMagicHue.R;
import com.Welrerio.LEDBluetoothV2.COMM.BluetoothSender;
import com.Welrerio.LEDBluetoothV2.Common.AppPrefs;
import com.Welrerio.LEDBluetoothV2.Common.ColorSlotStore;
import com.Welrerio.LEDBluetoothV2.UserControl.ControlBar;

/**
 * The app's start. Started with the extras DeviceUniIDs (the controllers' Bluetooth addresses) and
 * DeviceType, it connects to those controllers and shows the four screens as tabs, handing each
 * screen the extras as its arguments.
 */
public class LEDControlTabFragmentActivityBase extends FragmentActivity {
    private ControlBar controlBar;
    private ProgressDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_led_control);
        Context app = getApplicationContext();
        // Both stores need init before the fragments read them; the application context is used
        // because it is not tied to this activity's lifetime.
        AppPrefs.init(app);
        ColorSlotStore.init(app);
        // Runs on every creation, a recreated activity included, and each call closes and reopens
        // all connections.
        BluetoothSender.getInstance().connect(app, getIntent().getStringArrayListExtra("DeviceUniIDs"));

        controlBar = (ControlBar) findViewById(R.id.activity_led_control_bar);
        // One listener serves all four tabs; showTab picks the screen by the tapped view's id.
        View.OnClickListener tabListener = v -> showTab(v.getId());
        findViewById(R.id.activity_led_control_tabRgb).setOnClickListener(tabListener);
        findViewById(R.id.activity_led_control_tabTemperature).setOnClickListener(tabListener);
        findViewById(R.id.activity_led_control_tabCoolWhite).setOnClickListener(tabListener);
        findViewById(R.id.activity_led_control_tabCustom).setOnClickListener(tabListener);
        // After a recreation the fragment manager puts back the last screen, so the RGB tab is
        // only forced on a first start.
        if (savedInstanceState == null) showTab(R.id.activity_led_control_tabRgb);
    }

    private void showTab(int tabId) {
        Fragment fragment;
        if (tabId == R.id.activity_led_control_tabTemperature) {
            fragment = new ColorTemperaturesFragment();
        } else if (tabId == R.id.activity_led_control_tabCoolWhite) {
            fragment = new CoolWhiteFragment();
        } else if (tabId == R.id.activity_led_control_tabCustom) {
            fragment = new CustomModeListFragment();
        } else {
            // Any other id, the RGB tab's included, falls through to the RGB screen.
            fragment = new RgbWheelFragment();
        }
        // getExtras() is a copy: each screen may change its own arguments
        fragment.setArguments(getIntent().getExtras());
        // replace drops the screen shown before, so each tap builds a fresh fragment with no state
        // kept from its last showing.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.activity_led_control_container, fragment).commit();
    }

    public ControlBar getControlBar() {
        return controlBar;
    }

    public void showLoading(String text) {
        // Closes any earlier dialog first, so only one is open at a time.
        hideLoading();
        loadingDialog = ProgressDialog.show(this, null, text, true);
    }

    public void hideLoading() {
        // Does nothing when no dialog is shown.
        if (loadingDialog != null) loadingDialog.dismiss();
        loadingDialog = null;
    }

    public void showMessage(String message, String title) {
        new AlertDialog.Builder(this).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }
}
