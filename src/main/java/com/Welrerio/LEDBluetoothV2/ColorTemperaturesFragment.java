/*
 * Runs a colour-temperature screen for LED devices. A temperature picker and a brightness slider
 * keep a current temperature in kelvin, which is turned into an RGB colour, scaled by the
 * brightness and sent over Bluetooth to the device ids passed in the fragment arguments. Five
 * preset slots keep a temperature and brightness pair in AppPrefs: a tap replays a slot, and a
 * long press overwrites it with the current state and redraws its swatch. onCreateView reads the
 * arguments before bindViews wires the listeners, and sendColor uses them. For a supported device
 * type, a failed send closes the host activity.
 */
package com.Welrerio.LEDBluetoothV2;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.Welrerio.LEDBluetoothMagicHue.R;
import com.Welrerio.LEDBluetoothV2.COMM.CommandBuilder;
import com.Welrerio.LEDBluetoothV2.COMM.BluetoothSender;
import com.Welrerio.LEDBluetoothV2.Common.AppLog;
import com.Welrerio.LEDBluetoothV2.Common.AppPrefs;
import com.Welrerio.LEDBluetoothV2.View.ColorTemperatureView;
import com.Welrerio.LEDBluetoothV2.View.RoundedImageView;

import java.util.ArrayList;

import smb.android.graphics.BitmapHelper;
import smb.android.graphics.ColorHelper;

public class ColorTemperaturesFragment extends Fragment {
	final String TAG="ColorTemperaturesFragment";
    RelativeLayout presetLayout1,presetLayout2,presetLayout3,presetLayout4,presetLayout5;
    TextView presetLabel1,presetLabel2,presetLabel3,presetLabel4,presetLabel5;
    RoundedImageView presetImage1,presetImage2,presetImage3,presetImage4,presetImage5;
    /**
     * Filled from the "DeviceUniIDs" and "DeviceType" arguments in onCreateView; deviceType picks
     * the command format in sendColor.
     */
    String[] deviceUniIds;
    int deviceType;
    /**
     * Current temperature in kelvin. The picker and preset taps write it; slider moves and long
     * presses read it.
     */
    int colorTemperature=5500;

    //View
    private ColorTemperatureView colorTempView;
    private TextView lightValueText;
    private SeekBar lightSeekBar;

    private View previewView;
    private TextView temperatureText;

    /**
     * Reads slot id's brightness (default 100) and temperature (default -1, which marks an empty
     * slot). An empty slot gets a 200x200 bitmap of colour 0 and its label is left as it is. A
     * filled slot gets a swatch of its temperature colour and a label such as "80%".
     */
    private void loadPreset(int id,ImageView iv,TextView tv) {
        int light=AppPrefs.getInstance().getInt("ColorTemperaturesFragmentLight" + id,100);
        int color=AppPrefs.getInstance().getInt("ColorTemperaturesFragmentColorTemperature"+id,-1);
        if (color==-1)
        {
            iv.setImageBitmap(BitmapHelper.createSolidBitmap(200,200,0));
        }else {
            int rgb=ColorHelper.temperatureToColor(color);
            iv.setImageBitmap(BitmapHelper.createSolidBitmap(200,200,rgb));
            tv.setText(light + "%");
        }
    }

    /**
     * Finds the slot by comparing the clicked layout by reference. If either stored value is
     * missing (-1), it shows a note and sends nothing. Example: temperature 3000 and light 50 send
     * the 3000 K colour scaled by 0.5, then move the picker and the slider to match.
     */
    private void onPresetSelected(RelativeLayout layout)
    {
        int temperature=-1,light=-1;
        if (layout==presetLayout1) {
            temperature=AppPrefs.getInstance().getInt("ColorTemperaturesFragmentColorTemperature1",-1);
            light=AppPrefs.getInstance().getInt("ColorTemperaturesFragmentLight1", -1);
        }else if (layout==presetLayout2) {
            temperature=AppPrefs.getInstance().getInt("ColorTemperaturesFragmentColorTemperature2",-1);
            light=AppPrefs.getInstance().getInt("ColorTemperaturesFragmentLight2", -1);
        }else if (layout==presetLayout3) {
            temperature=AppPrefs.getInstance().getInt("ColorTemperaturesFragmentColorTemperature3",-1);
            light=AppPrefs.getInstance().getInt("ColorTemperaturesFragmentLight3", -1);
        }else if (layout==presetLayout4) {
            temperature=AppPrefs.getInstance().getInt("ColorTemperaturesFragmentColorTemperature4",-1);
            light=AppPrefs.getInstance().getInt("ColorTemperaturesFragmentLight4", -1);
        }else if (layout==presetLayout5) {
            temperature=AppPrefs.getInstance().getInt("ColorTemperaturesFragmentColorTemperature5",-1);
            light=AppPrefs.getInstance().getInt("ColorTemperaturesFragmentLight5", -1);
        }

        if (temperature==-1 || light==-1) {
            Toast.makeText(getActivity(),R.string.RGBVCtrller_DIY_note,Toast.LENGTH_LONG).show();
            return;
        }

        colorTemperature=temperature;
        int rgb=ColorHelper.temperatureToColor(colorTemperature);
        int color = ColorHelper.scaleBrightness(rgb,light / 100f);
        sendColor(color);
        colorTempView.setColorTemperatrue(colorTemperature);
        // Progress is one below the brightness, so light 50 becomes progress 49. Because this call
        // comes from code, the listener gets fromUser false and only refreshes the label, so
        // nothing is sent a second time.
        lightSeekBar.setProgress(light - 1);

        // The preview shows the full-brightness colour, not the scaled one sent to the device.
        previewView.setBackgroundColor(rgb);
        temperatureText.setText(colorTemperature+"k");
    }

    private void bindViews(View view)
    {
        lightValueText=(TextView)view.findViewById(R.id.fragment_temperatures_tvLightValue);
        lightSeekBar=(SeekBar)view.findViewById(R.id.fragment_temperatures_seekBarLight);
        presetLabel1=(TextView)view.findViewById(R.id.fragment_temperatures_tvfish_cs1);
        presetLabel2=(TextView)view.findViewById(R.id.fragment_temperatures_tvfish_cs2);
        presetLabel3=(TextView)view.findViewById(R.id.fragment_temperatures_tvfish_cs3);
        presetLabel4=(TextView)view.findViewById(R.id.fragment_temperatures_tvfish_cs4);
        presetLabel5=(TextView)view.findViewById(R.id.fragment_temperatures_tvfish_cs5);

        presetLayout1=(RelativeLayout)view.findViewById(R.id.fragment_temperatures_layoutfish_cs1);
        presetLayout2=(RelativeLayout)view.findViewById(R.id.fragment_temperatures_layoutfish_cs2);
        presetLayout3=(RelativeLayout)view.findViewById(R.id.fragment_temperatures_layoutfish_cs3);
        presetLayout4=(RelativeLayout)view.findViewById(R.id.fragment_temperatures_layoutfish_cs4);
        presetLayout5=(RelativeLayout)view.findViewById(R.id.fragment_temperatures_layoutfish_cs5);

        presetImage1=(RoundedImageView)view.findViewById(R.id.fragment_temperatures_ivfish_cs1);
        presetImage2=(RoundedImageView)view.findViewById(R.id.fragment_temperatures_ivfish_cs2);
        presetImage3=(RoundedImageView)view.findViewById(R.id.fragment_temperatures_ivfish_cs3);
        presetImage4=(RoundedImageView)view.findViewById(R.id.fragment_temperatures_ivfish_cs4);
        presetImage5=(RoundedImageView)view.findViewById(R.id.fragment_temperatures_ivfish_cs5);

        previewView=view.findViewById(R.id.fragment_temperatures_previewColor);
        temperatureText=(TextView)view.findViewById(R.id.fragment_temperatures_tvTemperatureValue);
        // Shows the starting 5500 K colour before any input.
        int rgb=ColorHelper.temperatureToColor(colorTemperature);
        previewView.setBackgroundColor(rgb);

        colorTempView = (ColorTemperatureView) view.findViewById(R.id.colorTemperatureView1);
        colorTempView.setOnColorSelecteListener(new ColorTemperatureView.ColorSelectListener() {
            @Override
            public void onColorSelected(int color) {
                // The picker value is used as a temperature in kelvin. It is stored, shown and
                // sent, scaled by the slider's current brightness.
                AppLog.debug("aaa", "temperature : " + color);
                colorTemperature=color;
                int rgb = ColorHelper.temperatureToColor(colorTemperature);
                previewView.setBackgroundColor(rgb);
                temperatureText.setText(color + "k");

                // Brightness is progress plus one over 100: progress 99 gives 1.0, and progress 0
                // gives 0.01.
                int rgb2 = ColorHelper.scaleBrightness(rgb, (lightSeekBar.getProgress() + 1) / 100f);
                sendColor(rgb2);
            }
        });

        lightSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The shift by one keeps the shown brightness at 1 or more: progress 0 shows "1".
                progress++;
                lightValueText.setText(String.valueOf(progress));

                // Only drags by the user send. Programmatic setProgress calls from a preset tap
                // just update the label.
                if (fromUser) {
                    int rgb = ColorHelper.temperatureToColor(colorTemperature);
                    int rgb2 = ColorHelper.scaleBrightness(rgb, progress / 100f);
                    sendColor(rgb2);
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // One listener serves all five slots, and onPresetSelected tells them apart by reference.
        View.OnClickListener clickListener=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPresetSelected((RelativeLayout)v);
            }
        };
        presetLayout1.setOnClickListener(clickListener);
        presetLayout2.setOnClickListener(clickListener);
        presetLayout3.setOnClickListener(clickListener);
        presetLayout4.setOnClickListener(clickListener);
        presetLayout5.setOnClickListener(clickListener);

        // Long press stores the current temperature and brightness in the preset
        View.OnLongClickListener longClickListener=new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Stored in the same one-based scale that onPresetSelected undoes with light - 1.
                int light=lightSeekBar.getProgress()+1;
                if (v==presetLayout1) {
                    AppPrefs.getInstance().putInt("ColorTemperaturesFragmentLight1",light);
                    AppPrefs.getInstance().putInt("ColorTemperaturesFragmentColorTemperature1", colorTemperature);
                    loadPreset(1, presetImage1, presetLabel1);
                    return true;
                }else if(v==presetLayout2) {
                    AppPrefs.getInstance().putInt("ColorTemperaturesFragmentLight2",light);
                    AppPrefs.getInstance().putInt("ColorTemperaturesFragmentColorTemperature2", colorTemperature);
                    loadPreset(2, presetImage2, presetLabel2);
                    return true;
                }else if(v==presetLayout3) {
                    AppPrefs.getInstance().putInt("ColorTemperaturesFragmentLight3",light);
                    AppPrefs.getInstance().putInt("ColorTemperaturesFragmentColorTemperature3", colorTemperature);
                    loadPreset(3, presetImage3, presetLabel3);
                    return true;
                }else if(v==presetLayout4) {
                    AppPrefs.getInstance().putInt("ColorTemperaturesFragmentLight4",light);
                    AppPrefs.getInstance().putInt("ColorTemperaturesFragmentColorTemperature4", colorTemperature);
                    loadPreset(4, presetImage4, presetLabel4);
                    return true;
                }else if(v==presetLayout5) {
                    AppPrefs.getInstance().putInt("ColorTemperaturesFragmentLight5",light);
                    AppPrefs.getInstance().putInt("ColorTemperaturesFragmentColorTemperature5", colorTemperature);
                    loadPreset(5, presetImage5, presetLabel5);
                    return true;
                }
                // Any other view returns false so its long press is not consumed.
                return false;
            }
        };
        presetLayout1.setOnLongClickListener(longClickListener);
        presetLayout2.setOnLongClickListener(longClickListener);
        presetLayout3.setOnLongClickListener(longClickListener);
        presetLayout4.setOnLongClickListener(longClickListener);
        presetLayout5.setOnLongClickListener(longClickListener);

        // Draws the saved slots once every view is bound.
        loadPreset(1, presetImage1, presetLabel1);
        loadPreset(2, presetImage2, presetLabel2);
        loadPreset(3, presetImage3, presetLabel3);
        loadPreset(4, presetImage4, presetLabel4);
        loadPreset(5, presetImage5, presetLabel5);
    }

    /**
     * Splits the colour into channels and picks the command builder by deviceType: 3 and 19 use
     * plain RGB; 20, 21, 22, 36 and 52 use the RGBCW form; 68 uses the typed form. A send that
     * returns false drops out of the switch to the finish call below.
     */
    private void sendColor(int rgb) {
        int red = Color.red(rgb);
        int green = Color.green(rgb);
        int blue = Color.blue(rgb);

        final BluetoothSender ds = BluetoothSender.getInstance();
        switch (deviceType) {
            case 3:
            case 19:
            {
                byte command[] = CommandBuilder.buildRgb(red, green, blue);
                // Returning on success skips closing the screen.
                if (ds.send(deviceUniIds, command)) return;
            }
            break;

            case 20:
            case 21:
            case 52:
            case 36:
            case 22:
            {
                byte command[] = CommandBuilder.buildRgbForRgbcw(red, green, blue);
                if (ds.send(deviceUniIds, command)) return;
            }
            break;

            case 68:
            {
	            byte command[] = CommandBuilder.buildRgbTyped(red, green, blue,0,(byte) 0xf0);
	            if (ds.send(deviceUniIds, command)) return;
            }
            break;

            default:
                // Unlisted types send nothing and leave the screen open.
                return;
        }

        // Sending failed: close the screen
        this.getActivity().finish();
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		LayoutInflater mInflater = LayoutInflater.from(getActivity());
		View fragmentView = mInflater.inflate(R.layout.fragment_color_temperatures, null);
		// Without arguments, deviceUniIds stays null and deviceType stays 0, so sendColor takes
		// the default branch and never reads the ids.
		if(getArguments() != null){
			ArrayList<String> deviceList = getArguments().getStringArrayList("DeviceUniIDs");
			// The presized array lets toArray fill it in place.
			deviceUniIds = new String[deviceList.size()];
			deviceUniIds = deviceList.toArray(deviceUniIds);
			deviceType = getArguments().getInt("DeviceType");
		}

        bindViews(fragmentView);

        return  fragmentView;
	}
}
