/*
 * Sets a single white brightness from a wheel and two buttons. The wheel angle is folded into a
 * 0..1 brightness, shown as a grey preview and a percentage, then converted to a 0..255 level and
 * sent in a command chosen by device type. Most types send directly through BluetoothSender. Type
 * 66 posts to a PeriodicSender that exists only between onResume and onPause.
 */
package com.Welrerio.LEDBluetoothV2;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.Welrerio.LEDBluetoothMagicHue.R;
import com.Welrerio.LEDBluetoothV2.COMM.BluetoothSender;
import com.Welrerio.LEDBluetoothV2.COMM.CommandBuilder;
import com.Welrerio.LEDBluetoothV2.COMM.FrameBuilder;
import com.Welrerio.LEDBluetoothV2.COMM.PeriodicSender;
import com.Welrerio.LEDBluetoothV2.View.BorderTextView;
import com.Welrerio.LEDBluetoothV2.View.HSVBrightnessWheel;

import java.util.ArrayList;

import smb.android.graphics.ColorHelper;

public class CoolWhiteFragment extends Fragment {
    String[] deviceUniIds;
    int deviceType;
    
    HSVBrightnessWheel colorWheel;
    BorderTextView colorPreview;
    TextView valueText;
    ImageButton blackButton;
    ImageButton warmButton;
    private PeriodicSender periodicSender;

    /**
     * Scales white by the brightness for the preview. The label truncates, so 0.555 shows "55%".
     */
    private void updatePreview(float brightness){
        int color=ColorHelper.scaleBrightness(Color.WHITE,brightness);
        colorPreview.setBackgroundColor(color);
        valueText.setText(String.valueOf((int) (brightness * 100))+"%");
    }

    /**
     * The level truncates brightness times 255, so 0.5 gives 127. Types 2, 18, 34 and 50 send a
     * cool/warm pair; 1, 17 and 33 send a white brightness; 245 and 247 send a colour frame.
     */
    private void sendBrightness(float brightness) {
        int val=(int)(brightness*255);

        byte command[]=null;
        switch (deviceType) {
            case 2:
            case 18:
            case 34:
            case 50:{
                command = CommandBuilder.buildCoolWarm(0, val);
            }
            break;
            case 1:
            case 17:
            case 33:{
                command = CommandBuilder.buildWhiteBrightness(val);
            }
            break;
            case 245:
            case 247:
            {
                command = FrameBuilder.buildColorFrame(0, 0, 0,0, val, (byte) 15);
            }
            break;
            case 66:{
            	 // Type 66 is queued on the periodic sender and returns, which skips the direct
            	 // send below.
            	 byte dualCommand[] = CommandBuilder.buildDualWhite(0,val);
            	 periodicSender.post(dualCommand);
            }
            return;
            // Unknown types send nothing.
            default:
                return;
        }

        BluetoothSender.getInstance().send(deviceUniIds,command);
    }

    private void bindViews(View view) {
        colorWheel  = (HSVBrightnessWheel) view.findViewById(R.id.fragment_coolwhite_hSVCoolColor);
        colorPreview = (BorderTextView) view.findViewById(R.id.fragment_coolwhite_tvColorPrivew);
        valueText = (TextView) view.findViewById(R.id.fragment_coolwhite_tvLightValue);
        blackButton = (ImageButton) view.findViewById(R.id.fragment_coolwhite_imgbtnBlack);
        warmButton = (ImageButton) view.findViewById(R.id.fragment_coolwhite_imgbtnWarm);
        
        colorWheel.setListener(new HSVBrightnessWheel.AngleListener() {
            @Override
            public void onAngleChanged(int angle) {
                // Fold the wheel so brightness rises to full at 180 and falls back at 360
                if(angle>180){
                    // Example: 270 folds to 90, which gives 0.5; 180 gives 1.0; 360 gives 0.
                    angle=180-(angle-180);
                }
                float brightness=angle/180f;
                sendBrightness(brightness);
                updatePreview(brightness);
            }
        });

        blackButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Moves the wheel to its zero point, then sends brightness 0 directly.
                colorWheel.setAngle(0);
                updatePreview(0);
                sendBrightness(0);
            }
        });

        warmButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Moves the wheel to its peak at 180, then sends full brightness.
                colorWheel.setAngle(180);
                updatePreview(1);
                sendBrightness(1);
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        LayoutInflater mInflater = LayoutInflater.from(getActivity());
        View mView = mInflater.inflate(R.layout.fragment_coolwhite, null);
        if(getArguments() != null){
            ArrayList<String> deviceList = getArguments().getStringArrayList("DeviceUniIDs");
            deviceUniIds = new String[deviceList.size()];
            deviceUniIds = deviceList.toArray(deviceUniIds);
            deviceType = getArguments().getInt("DeviceType");
        }

        bindViews(mView);
        // Starts the preview at 0% without sending anything.
        updatePreview(0);

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Stops any sender left from an earlier resume before replacing it.
        if (periodicSender != null) {
            periodicSender.stop();
            periodicSender = null;
        }
        periodicSender = new PeriodicSender() {
            @Override
            public void onSend(byte[] command) {
                final BluetoothSender ds = BluetoothSender.getInstance();
                // The null check guards the shared sender before each periodic send.
                if (ds != null) ds.send(deviceUniIds, command);
            }
        };
        periodicSender.start(100,1);
    }

    @Override
    public void onPause() {
        // The sender is stopped on pause and rebuilt in onResume.
        if (periodicSender != null) {
            periodicSender.stop();
            periodicSender = null;
        }
        super.onPause();
    }
}
