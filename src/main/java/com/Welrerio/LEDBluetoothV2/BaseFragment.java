/*
 * Gives subclass fragments their host activity cast to LEDControlTabFragmentActivityBase; any
 * other host type makes the cast throw ClassCastException.
 */
package com.Welrerio.LEDBluetoothV2;

import android.support.v4.app.Fragment;

public abstract class BaseFragment extends Fragment {
    public LEDControlTabFragmentActivityBase getLedActivity() {
        return (LEDControlTabFragmentActivityBase)getActivity();
    }
}
