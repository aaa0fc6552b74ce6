/*
 * Drives the LED colour panel: it reads the target device ids and a numeric device type from the
 * fragment arguments, then turns colour-wheel picks, brightness-slider moves, colour-picker popup
 * changes and colour-slot taps into Bluetooth commands. The shared field selectedColor records the
 * current mode: 0 for the white channel, -1 for RGB white, or an unscaled RGB colour that the
 * slider scales before sending. Five colour slots keep a colour and a brightness in the
 * ColorSlotStore singleton under indexes 1 to 5, with 0 meaning empty and rgb(255,180,180) marking
 * a saved white-channel setting. bindViews must run before any method that touches the slot, wheel
 * or slider views.
 */
package com.Welrerio.LEDBluetoothV2;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.Welrerio.LEDBluetoothMagicHue.R;
import com.Welrerio.LEDBluetoothV2.COMM.CommandBuilder;
import com.Welrerio.LEDBluetoothV2.COMM.BluetoothSender;
import com.Welrerio.LEDBluetoothV2.Common.ColorSlotStore;
import com.Welrerio.LEDBluetoothV2.Model.RGBWDeviceStateInfo;
import com.Welrerio.LEDBluetoothV2.UserControl.ColorPickerPopup;
import com.Welrerio.LEDBluetoothV2.View.HSVColorWheelCopyForRyanSchutze;
import com.Welrerio.LEDBluetoothV2.View.RGBView;
import com.Welrerio.LEDBluetoothV2.View.RoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;

import smb.android.graphics.BitmapHelper;
import smb.android.graphics.ColorHelper;

/**
 * RGB 调色轮面板。
 * <p>
 * 包含 HSV 色环、RGBView 预览、亮度滑块和 5 个颜色槽。
 */
public class RgbWheelFragment extends Fragment {

    /**
     * Target device ids passed to every BluetoothSender.send call; stays null when the fragment
     * has no arguments.
     */
    String[] deviceIds;
    /**
     * Numeric device type from the arguments (0 when absent); sendColor and sendBrightness pick a
     * command builder from it and send nothing for types they do not list.
     */
    int deviceType;

    /**
     * Anchor view for the colour-picker popup in showColorPicker.
     */
    private FrameLayout rootLayout;
    /**
     * Colour-keyed swatch bitmaps consulted by getSwatchBitmap before it builds a new one.
     */
    private HashMap<Integer, Bitmap> bitmapCache;

    /** 当前选中的色彩。0=白光通道, -1=RGB 白色, 其他=RGB 颜色 */
    int selectedColor = 0;

    // ── Color Slots ──
    RelativeLayout colorSlot1Layout, colorSlot2Layout, colorSlot3Layout,
            colorSlot4Layout, colorSlot5Layout;
    /**
     * Slot image views double as slot identifiers: getSlotColor, getSlotBrightness and
     * saveColorToSlot compare references against them to choose store index 1 to 5.
     */
    RoundedImageView colorSlot1Image, colorSlot2Image, colorSlot3Image,
            colorSlot4Image, colorSlot5Image;
    TextView colorSlot1Label, colorSlot2Label, colorSlot3Label,
            colorSlot4Label, colorSlot5Label;

    // ── HSV Color Wheel ──
    HSVColorWheelCopyForRyanSchutze colorWheel;
    /**
     * Preview of the colour being sent; in white-channel mode it shows black.
     */
    RGBView rgbView;

    // ── Brightness Slider ──
    SeekBar lightSeekBar;
    /**
     * Shows the slider level as a number, with 0 shown as 1 so the label never reads zero.
     */
    TextView lightValueText;

    /**
     * Maps a slot image to its store index and reads the saved colour, defaulting to 0 so an unset
     * slot reads as empty; a view that is not a slot image gets Color.BLUE.
     */
    private int getSlotColor(ImageView view) {
        if (view == colorSlot1Image) {
            return ColorSlotStore.getInstance().getColor(1, 0);
        } else if (view == colorSlot2Image) {
            return ColorSlotStore.getInstance().getColor(2, 0);
        } else if (view == colorSlot3Image) {
            return ColorSlotStore.getInstance().getColor(3, 0);
        } else if (view == colorSlot4Image) {
            return ColorSlotStore.getInstance().getColor(4, 0);
        } else if (view == colorSlot5Image) {
            return ColorSlotStore.getInstance().getColor(5, 0);
        }
        return Color.BLUE;
    }

    // ── Brightness Change Listener ──
    SeekBar.OnSeekBarChangeListener brightnessListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Progress 0 is displayed as 1, matching the floor applied to brightness below.
            lightValueText.setText(progress == 0
                    ? String.valueOf(progress + 1)
                    : String.valueOf(progress));
            // Slider 0..100 becomes a 0.01..1.0 factor; for example progress 0 gives 0.01 and
            // progress 75 gives 0.75.
            float brightness = progress / 100.0f;
            if (brightness < 0.01f) brightness = 0.01f;

            // In white-channel mode only the level is sent, so the preview is set to black rather
            // than a colour.
            if (selectedColor == 0) {
                setWheelPreview(Color.rgb(0, 0, 0));
                // Sends only for user drags; programmatic setProgress calls from applyDeviceState,
                // applySlot, applyRgbColor and onStopTrackingTouch arrive with fromUser false and
                // only refresh the preview.
                if (fromUser) sendBrightness(brightness);
            } else if (selectedColor == -1) {
                // RGB white, scaled by the slider level.
                int c = ColorHelper.scaleBrightness(Color.WHITE, brightness);
                setWheelPreview(c);
                if (fromUser) sendColor(c);
            } else {
                // selectedColor holds the unscaled colour, so each slider move rescales from the
                // original instead of compounding earlier scaling.
                int c = ColorHelper.scaleBrightness(selectedColor, brightness);
                setWheelPreview(c);
                if (fromUser) sendColor(c);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Releasing the thumb at 0 moves it to 1; that setProgress call comes back through
            // onProgressChanged as a non-user change, so it updates the label and preview without
            // sending.
            if (seekBar.getProgress() == 0) {
                lightSeekBar.setProgress(1);
            }
        }
    };

    /**
     * Sends a white-channel level of (int)(brightness * 255); each listed type group uses its own
     * builder, and any other type returns without sending.
     */
    private void sendBrightness(float brightness) {
        byte[] cmd;
        if (deviceType == 20 || deviceType == 21 || deviceType == 52
                || deviceType == 245 || deviceType == 36 || deviceType == 22
                || deviceType == 247) {
            // The cast truncates: 0.5 gives 127 (from 127.5) and the 0.01 floor gives 2 (from
            // 2.55).
            cmd = CommandBuilder.buildWhiteCommand((int) (brightness * 255));
        } else if (deviceType == 2 || deviceType == 18 || deviceType == 34
                || deviceType == 50) {
            cmd = CommandBuilder.buildWarmWhiteCommand((int) (brightness * 255), 0);
        } else if (deviceType == 66) {
            cmd = CommandBuilder.buildCctCommand((int) (brightness * 255), 0);
        } else if (deviceType == 68) {
            cmd = CommandBuilder.buildRgbTyped(0, 0, 0, (int) (brightness * 255), (byte) 15);
        } else if (deviceType == 4) {
            cmd = CommandBuilder.buildRgbwCommand(0, 0, 0, (int) (brightness * 255));
        } else {
            // Types not listed here have no white-channel command, so nothing is sent.
            return;
        }
        BluetoothSender.getInstance().send(deviceIds, cmd);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent and without the supplied inflater; the returned view is
        // attached by the fragment framework.
        View view = LayoutInflater.from(getActivity())
                .inflate(R.layout.fragment_rgb_wheel_for_ryan, null);

        if (getArguments() != null) {
            // The list under "DeviceUniIDs" is copied into the deviceIds array; the code assumes
            // the key is present whenever arguments exist.
            ArrayList<String> list = getArguments().getStringArrayList("DeviceUniIDs");
            deviceIds = new String[list.size()];
            deviceIds = list.toArray(deviceIds);
            // getInt returns 0 when "DeviceType" is missing, and both send methods ignore type 0.
            deviceType = getArguments().getInt("DeviceType");
        }

        // Views must be bound before refreshSlotViews, which reads the slot image and label
        // fields.
        bindViews(view);
        refreshSlotViews();

        return view;
    }

    /**
     * 根据设备状态恢复 UI。
     */
    public void applyDeviceState(RGBWDeviceStateInfo cs) {
        if (cs == null) return;

        // Masking with 0xFF turns the value into an unsigned 0..255 level; any non-zero level is
        // taken to mean white-channel mode.
        int iWhiteBrightness = cs.getWhiteValue() & 0xFF;
        if (iWhiteBrightness > 0) {
            // 设备处于白光模式
            float brightness = iWhiteBrightness / 255f;
            // Values below 0.01 show as the minimum, 1%. Example: 1/255 ≈ 0.0039 becomes 0.01,
            // giving a slider of 1, while 128/255 ≈ 0.50 gives 50.
            if (brightness < 0.01f) brightness = 0.01f;
            if (lightSeekBar != null) lightSeekBar.setProgress(Math.round(brightness * 100));
            if (lightValueText != null) lightValueText.setText(String.valueOf(Math.round(brightness * 100)));

            // Hue 0 at saturation 0.25 places the wheel marker in the low-saturation region
            // outside hues 90 to 270, which the wheel listener treats as the white channel.
            int warmWhite = Color.HSVToColor(new float[]{0f, 0.25f, 1f});
            if (colorWheel != null) colorWheel.setColor(warmWhite);
            selectedColor = 0;
            setWheelPreview(Color.rgb(0, 0, 0));
        } else {
            // 设备处于彩光模式
            int deviceColor = cs.getRgbColor();
            int r = Color.red(deviceColor);
            int g = Color.green(deviceColor);
            int b = Color.blue(deviceColor);

            // Equal channels (grey, white or black) are handled as RGB white; the wheel goes to
            // hue 180 at saturation 0.25, inside the 90 to 270 band the wheel listener maps to -1.
            if (r == g && r == b) {
                // 设备颜色为灰度 → 按 RGB 白色处理
                int defaultWhite = Color.HSVToColor(new float[]{180f, 0.25f, 1f});
                if (colorWheel != null) colorWheel.setColor(defaultWhite);
                selectedColor = -1;
            } else {
                if (colorWheel != null) colorWheel.setColor(deviceColor);
                selectedColor = deviceColor;
            }
            // The preview shows the device colour at the device's own level, not the wheel colour.
            setWheelPreview(deviceColor);

            // 计算亮度
            float[] hsvB = new float[3];
            Color.colorToHSV(deviceColor, hsvB);
            float br = hsvB[2];
            // Brightness is the HSV value, for example rgb(128,0,0) gives 128/255 ≈ 0.50 and a
            // slider of 50; a near-black colour shows as 100 instead of 0.
            if (br < 0.01f) br = 1f;
            if (lightSeekBar != null) lightSeekBar.setProgress(Math.round(br * 100));
            if (lightValueText != null) lightValueText.setText(String.valueOf(Math.round(br * 100)));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    // ════════════════════════════════════════════════════════════
    //  View binding and setup
    // ════════════════════════════════════════════════════════════

    private void bindViews(View view) {
        rootLayout = (FrameLayout) view.findViewById(R.id.fragment_rgb_wheel_layoutRoot);

        // Color slot views
        colorSlot1Label = (TextView) view.findViewById(R.id.fragment_rgb_wheel_tvfish_cs1);
        colorSlot2Label = (TextView) view.findViewById(R.id.fragment_rgb_wheel_tvfish_cs2);
        colorSlot3Label = (TextView) view.findViewById(R.id.fragment_rgb_wheel_tvfish_cs3);
        colorSlot4Label = (TextView) view.findViewById(R.id.fragment_rgb_wheel_tvfish_cs4);
        colorSlot5Label = (TextView) view.findViewById(R.id.fragment_rgb_wheel_tvfish_cs5);
        colorSlot1Layout = (RelativeLayout) view.findViewById(R.id.fragment_rgb_wheel_layoutfish_cs1);
        colorSlot2Layout = (RelativeLayout) view.findViewById(R.id.fragment_rgb_wheel_layoutfish_cs2);
        colorSlot3Layout = (RelativeLayout) view.findViewById(R.id.fragment_rgb_wheel_layoutfish_cs3);
        colorSlot4Layout = (RelativeLayout) view.findViewById(R.id.fragment_rgb_wheel_layoutfish_cs4);
        colorSlot5Layout = (RelativeLayout) view.findViewById(R.id.fragment_rgb_wheel_layoutfish_cs5);
        colorSlot1Image = (RoundedImageView) view.findViewById(R.id.fragment_rgb_wheel_ivfish_cs1);
        colorSlot2Image = (RoundedImageView) view.findViewById(R.id.fragment_rgb_wheel_ivfish_cs2);
        colorSlot3Image = (RoundedImageView) view.findViewById(R.id.fragment_rgb_wheel_ivfish_cs3);
        colorSlot4Image = (RoundedImageView) view.findViewById(R.id.fragment_rgb_wheel_ivfish_cs4);
        colorSlot5Image = (RoundedImageView) view.findViewById(R.id.fragment_rgb_wheel_ivfish_cs5);

        // Wheel + RGBView
        colorWheel = (HSVColorWheelCopyForRyanSchutze) view.findViewById(R.id.fragment_rgb_wheel_hSVColorWheel1);
        rgbView = (RGBView) view.findViewById(R.id.fragment_rgb_wheel_rGBView1);

        // Brightness slider
        lightSeekBar = (SeekBar) view.findViewById(R.id.fragment_rgb_wheel_seekBarLight);
        lightValueText = (TextView) view.findViewById(R.id.fragment_rgb_wheel_tvLightValue);
        lightSeekBar.setOnSeekBarChangeListener(brightnessListener);

        // 色环选色 → 发送命令
        colorWheel.setListener(new HSVColorWheelCopyForRyanSchutze.OnColorSelectedListener() {
            @Override
            public void onColorSelected(Integer color) {
                // The current slider level scales whatever colour is picked.
                float brightness = lightSeekBar.getProgress() / 100.0f;
                // 通过 HSV 检测是否选中白色区域（饱和度<50%）
                float[] hsv = new float[3];
                Color.colorToHSV(color, hsv);
                // Saturation below 0.5 counts as white; for example hue 200 at saturation 0.3
                // becomes RGB white (-1), while hue 30 at saturation 0.3 selects the white channel
                // (0).
                if (hsv[1] < 0.5f) {
                    // 色相 90~270 → selectedColor=-1(RGB 白色); 其余 → selectedColor=0(白光通道)
                    if (hsv[0] >= 90 && hsv[0] <= 270) {
                        selectedColor = -1; // RGB 白色
                        int c = ColorHelper.scaleBrightness(Color.WHITE, brightness);
                        setWheelPreview(c);
                        sendColor(c);
                    } else {
                        selectedColor = 0; // 白光通道
                        setWheelPreview(Color.rgb(0, 0, 0));
                        sendBrightness(brightness);
                    }
                    return;
                }
                // Saturated picks keep the raw wheel colour in selectedColor and send a copy
                // scaled by the slider level.
                int c = ColorHelper.scaleBrightness(color, brightness);
                selectedColor = color;
                setWheelPreview(c);
                sendColor(c);
            }
        });

        // 点击预览区域打开自定义取色器
        rgbView.setOnClickListener(v -> showColorPicker());

        // 短按应用颜色槽中保存的颜色
        View.OnClickListener slotClickListener = v -> applySlot((RelativeLayout) v);
        // Short press applies the slot; the click listener's cast relies on each slot root being a
        // RelativeLayout.
        colorSlot1Layout.setOnClickListener(slotClickListener);
        colorSlot2Layout.setOnClickListener(slotClickListener);
        colorSlot3Layout.setOnClickListener(slotClickListener);
        colorSlot4Layout.setOnClickListener(slotClickListener);
        colorSlot5Layout.setOnClickListener(slotClickListener);

        // 长按保存当前颜色到槽位
        View.OnLongClickListener slotLongClickListener = v -> {
            // Long press stores the current mode and slider level in the slot whose layout was
            // pressed.
            if (v == colorSlot1Layout) {
                saveCurrentToSlot(colorSlot1Image, colorSlot1Label);
            } else if (v == colorSlot2Layout) {
                saveCurrentToSlot(colorSlot2Image, colorSlot2Label);
            } else if (v == colorSlot3Layout) {
                saveCurrentToSlot(colorSlot3Image, colorSlot3Label);
            } else if (v == colorSlot4Layout) {
                saveCurrentToSlot(colorSlot4Image, colorSlot4Label);
            } else if (v == colorSlot5Layout) {
                saveCurrentToSlot(colorSlot5Image, colorSlot5Label);
            } else {
                return false;
            }
            // Returning true consumes the long press, so the short-press listener does not also
            // apply the slot.
            return true;
        };
        colorSlot1Layout.setOnLongClickListener(slotLongClickListener);
        colorSlot2Layout.setOnLongClickListener(slotLongClickListener);
        colorSlot3Layout.setOnLongClickListener(slotLongClickListener);
        colorSlot4Layout.setOnLongClickListener(slotLongClickListener);
        colorSlot5Layout.setOnLongClickListener(slotLongClickListener);

        // 初始化色环位置
        if (selectedColor == 0) {
            // Puts the wheel marker where the current mode lives, using the same hue 0 and hue 180
            // positions as applyDeviceState; selectedColor is a field, so a recreated view keeps
            // the earlier mode.
            colorWheel.setColor(Color.HSVToColor(new float[]{0, 0.25f, 1}));
        } else if (selectedColor == -1) {
            colorWheel.setColor(Color.HSVToColor(new float[]{180, 0.25f, 1}));
        } else {
            colorWheel.setColor(selectedColor);
        }

    }

    /**
     * Turns the current mode into a storable colour, then delegates to saveColorToSlot with the
     * raw slider level.
     */
    private void saveCurrentToSlot(ImageView slotImage, TextView slotLabel) {
        float brightness = lightSeekBar.getProgress() / 100.0f;
        if (selectedColor == 0) {
            // rgb(255,180,180) is the marker that applySlot and refreshSlot recognise as a saved
            // white-channel setting.
            saveColorToSlot(slotImage, slotLabel, Color.rgb(255, 180, 180), brightness);
        } else if (selectedColor == -1) {
            // -1 is the int value of opaque white (0xFFFFFFFF), so it is stored as a white colour
            // and read back through the equal-channel branch.
            saveColorToSlot(slotImage, slotLabel, -1, brightness);
        } else {
            saveColorToSlot(slotImage, slotLabel, selectedColor, brightness);
        }
    }

    /**
     * Writes colour and brightness under the same index, then redraws that slot; an image that
     * matches no slot writes nothing but is still refreshed.
     */
    private void saveColorToSlot(ImageView slotImage, TextView slotLabel, int color, float brightness) {
        if (slotImage == colorSlot1Image) {
            ColorSlotStore.getInstance().setColor(1, color);
            ColorSlotStore.getInstance().setBrightness(1, brightness);
        } else if (slotImage == colorSlot2Image) {
            ColorSlotStore.getInstance().setColor(2, color);
            ColorSlotStore.getInstance().setBrightness(2, brightness);
        } else if (slotImage == colorSlot3Image) {
            ColorSlotStore.getInstance().setColor(3, color);
            ColorSlotStore.getInstance().setBrightness(3, brightness);
        } else if (slotImage == colorSlot4Image) {
            ColorSlotStore.getInstance().setColor(4, color);
            ColorSlotStore.getInstance().setBrightness(4, brightness);
        } else if (slotImage == colorSlot5Image) {
            ColorSlotStore.getInstance().setColor(5, color);
            ColorSlotStore.getInstance().setBrightness(5, brightness);
        }
        // Redraws at once so the swatch and percentage label show the saved values.
        refreshSlot(slotImage, slotLabel);
    }

    /**
     * Restores a saved slot: it decodes the colour back into a mode, sends the matching command,
     * moves the wheel and preview, and sets the slider to the saved level.
     */
    private void applySlot(RelativeLayout selection) {
        int c;
        RoundedImageView iv;
        float brightness;
        if (selection == colorSlot1Layout) {
            c = getSlotColor(colorSlot1Image);
            iv = colorSlot1Image;
            brightness = getSlotBrightness(iv);
        } else if (selection == colorSlot2Layout) {
            c = getSlotColor(colorSlot2Image);
            iv = colorSlot2Image;
            brightness = getSlotBrightness(iv);
        } else if (selection == colorSlot3Layout) {
            c = getSlotColor(colorSlot3Image);
            iv = colorSlot3Image;
            brightness = getSlotBrightness(iv);
        } else if (selection == colorSlot4Layout) {
            c = getSlotColor(colorSlot4Image);
            iv = colorSlot4Image;
            brightness = getSlotBrightness(iv);
        } else if (selection == colorSlot5Layout) {
            c = getSlotColor(colorSlot5Image);
            iv = colorSlot5Image;
            brightness = getSlotBrightness(iv);
        } else {
            // An unrecognised view falls through as an empty slot and shows the same note as an
            // unset slot.
            c = 0;
            iv = null;
            brightness = -1;
        }
        // Colour 0 means nothing has been saved for the slot.
        if (c == 0) {
            Toast.makeText(getActivity(), R.string.RGBVCtrller_DIY_note, Toast.LENGTH_LONG).show();
        } else {
            int r = Color.red(c);
            int g = Color.green(c);
            int b = Color.blue(c);
            int progress;
            // Saved greys, including the -1 white, restore RGB-white mode and send the stored
            // colour scaled by the saved level.
            if (r == g && r == b) {
                int hsvColor = Color.HSVToColor(new float[]{180f, 0.25f, 1f});
                colorWheel.setColor(hsvColor);
                selectedColor = -1;
                int dc = ColorHelper.scaleBrightness(c, brightness);
                setWheelPreview(dc);
                sendColor(dc);
            } else if (r == 255 && g == 180 && b == 180) {
                // The white-channel marker sends only a level; the preview goes black and the
                // wheel returns to the hue 0 white position.
                sendBrightness(brightness);
                setWheelPreview(Color.rgb(0, 0, 0));
                int hsvColor = Color.HSVToColor(new float[]{0f, 0.25f, 1f});
                colorWheel.setColor(hsvColor);
                selectedColor = 0;
            } else {
                // A normal colour is sent scaled by the saved level, while the wheel and preview
                // receive the unscaled colour.
                int dc = ColorHelper.scaleBrightness(c, brightness);
                sendColor(dc);
                colorWheel.setColor(c);
                selectedColor = c;
                setWheelPreview(c);
            }
            // For example a saved 0.004 rounds to 0 and is raised to 1, so the slider never rests
            // at zero.
            progress = Math.round(brightness * 100);
            if (progress == 0) progress = 1;
            lightSeekBar.setProgress(progress);
            lightValueText.setText(String.valueOf(progress));
        }
    }

    /**
     * Reads a slot's saved level, with -1 returned when the store has none or the view is not a
     * slot image.
     */
    private float getSlotBrightness(ImageView slotImage) {
        if (slotImage == colorSlot1Image) {
            return ColorSlotStore.getInstance().getBrightness(1, -1.0f);
        } else if (slotImage == colorSlot2Image) {
            return ColorSlotStore.getInstance().getBrightness(2, -1.0f);
        } else if (slotImage == colorSlot3Image) {
            return ColorSlotStore.getInstance().getBrightness(3, -1.0f);
        } else if (slotImage == colorSlot4Image) {
            return ColorSlotStore.getInstance().getBrightness(4, -1.0f);
        } else if (slotImage == colorSlot5Image) {
            return ColorSlotStore.getInstance().getBrightness(5, -1.0f);
        }
        return -1;
    }

    /**
     * Redraws all five slots from the store; it is called once after the views are bound.
     */
    private void refreshSlotViews() {
        refreshSlot(colorSlot1Image, colorSlot1Label);
        refreshSlot(colorSlot2Image, colorSlot2Label);
        refreshSlot(colorSlot3Image, colorSlot3Label);
        refreshSlot(colorSlot4Image, colorSlot4Label);
        refreshSlot(colorSlot5Image, colorSlot5Label);
    }

    /**
     * Draws a slot swatch from its stored colour and labels it with the stored level as a
     * percentage.
     */
    private void refreshSlot(ImageView slotImage, TextView slotLabel) {
        int color = getSlotColor(slotImage);
        float brightness = getSlotBrightness(slotImage);

        if (color == 0) {
            // Colour 0 is fully transparent, so an empty slot shows no swatch; the label keeps its
            // previous text.
            slotImage.setImageBitmap(BitmapHelper.createSolidBitmap(200, 200, 0));
            slotLabel.setVisibility(View.VISIBLE);
            return;
        } else {
            int r = Color.red(color), g = Color.green(color), b = Color.blue(color);
            // Greys show a white swatch and the white-channel marker shows a yellow one, so
            // neither displays its stored value.
            if (r == g && r == b) { slotImage.setImageBitmap(getSwatchBitmap(Color.WHITE)); }
            else if (r == 255 && g == 180 && b == 180) { slotImage.setImageBitmap(getSwatchBitmap(Color.YELLOW)); }
            else { int dc = ColorHelper.scaleBrightness(color, 1); slotImage.setImageBitmap(getSwatchBitmap(dc)); }
        }
        slotLabel.setVisibility(View.VISIBLE);
        // For example a stored 0.75 is labelled "75%".
        int pct = Math.round(brightness * 100);
        slotLabel.setText(pct + "%");
    }

    /**
     * Null-checked because applyDeviceState can be called before the views are bound.
     */
    private void setWheelPreview(int color) {
        int r = Color.red(color), g = Color.green(color), b = Color.blue(color);
        if (rgbView != null) rgbView.setRgb(r, g, b);
    }

    /**
     * Returns the cached bitmap for the colour if the map holds one, otherwise a new 200x200 solid
     * bitmap that is not added to the map.
     */
    private Bitmap getSwatchBitmap(int color) {
        if (bitmapCache != null && bitmapCache.containsKey(color)) {
            return bitmapCache.get(color);
        }
        return BitmapHelper.createSolidBitmap(200, 200, color);
    }

    // ════════════════════════════════════════════════════════════
    //  Custom color picker dialog
    // ════════════════════════════════════════════════════════════

    private void showColorPicker() {
        // 以当前颜色和亮度作为取色器的初始颜色
        float brightness = lightSeekBar.getProgress() / 100.0f;
        // In white-channel mode selectedColor is 0, so the picker starts from scaleBrightness
        // applied to 0.
        int dc = ColorHelper.scaleBrightness(selectedColor, brightness);

        // The popup begins from dc, which is the current colour at the current slider level.
        ColorPickerPopup picker = new ColorPickerPopup(getActivity(), dc) {
            @Override
            public void onColorConfirmed(int r, int g, int b) {
                // Confirming only updates the wheel, preview and slider; the colour was already
                // sent while it changed.
                applyRgbColor(r, g, b);
            }

            @Override
            public void onColorChanged(int r, int g, int b) {
                // Each intermediate colour is sent live as the user adjusts the picker.
                sendColor(Color.rgb(r, g, b));
            }
        };
        // Opened centred over the fragment root with no offset.
        picker.show(rootLayout, Gravity.CENTER, 0, 0);
    }

    // ════════════════════════════════════════════════════════════
    //  Command helpers
    // ════════════════════════════════════════════════════════════

    private void applyRgbColor(int r, int g, int b) {
        // Applies a confirmed picker colour to the UI: its HSV value becomes the slider level and
        // its saturation decides between RGB-white and colour mode; no command is sent here.
        int color = Color.rgb(r, g, b);
        // 饱和度较低时按 RGB 白色处理
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // For example rgb(200,100,100) has value 200/255 ≈ 0.78 and saturation (200-100)/200 =
        // 0.5, so it stays a colour and the slider is set to 78.
        float brightness = hsv[2];
        if (brightness < 0.01f) brightness = 0.01f;
        // For example rgb(200,180,180) has saturation 0.1, so it becomes RGB white with the wheel
        // at hue 180 and the preview set to white at about 0.78.
        if (hsv[1] < 0.5f) {
            // 饱和度<50% → 色环定位到白色区域，selectedColor=-1
            hsv[0] = 180f;
            hsv[1] = 0.25f;
            hsv[2] = 1f;
            int defaultWhite = Color.HSVToColor(hsv);
            colorWheel.setColor(defaultWhite);
            selectedColor = -1; // RGB 白色
            // The preview becomes plain white at the picked level, not the picked tint.
            color = ColorHelper.scaleBrightness(Color.WHITE, brightness);
        } else {
            colorWheel.setColor(color);
            selectedColor = color;
        }
        setWheelPreview(color);
        // When the value changes, this programmatic move triggers the slider listener with
        // fromUser false, which redraws the preview from selectedColor at the new level.
        lightSeekBar.setProgress(Math.round(brightness * 100));
        lightValueText.setText(String.valueOf(Math.round(brightness * 100)));
    }

    private void sendColor(int color) {
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);

        ((LEDControlTabFragmentActivityBase) getActivity()).getControlBar().setShowPower(true);

        // Marks the control bar as powered before choosing a builder, so the flag is set even for
        // types that send nothing.
        boolean sent = false;
        // Each group of type codes uses its own RGB command builder; type 68 uses a typed RGB
        // command with white 0.
        if (deviceType == 3 || deviceType == 19) {
            sent = BluetoothSender.getInstance().send(deviceIds, CommandBuilder.buildRgb(r, g, b));
        } else if (deviceType == 20 || deviceType == 21 || deviceType == 52
                || deviceType == 245 || deviceType == 35 || deviceType == 36
                || deviceType == 22 || deviceType == 227 || deviceType == 247) {
            sent = BluetoothSender.getInstance().send(deviceIds, CommandBuilder.buildRgbForRgbcw(r, g, b));
        } else if (deviceType == 68) {
            sent = BluetoothSender.getInstance().send(deviceIds, CommandBuilder.buildRgbTyped(r, g, b, 0, (byte) 0xf0));
        } else {
            // Other types get no RGB command and the method returns before checking the send
            // result.
            return;
        }

        // A failed send closes the hosting activity.
        if (sent) return;
        getActivity().finish();
    }
}
