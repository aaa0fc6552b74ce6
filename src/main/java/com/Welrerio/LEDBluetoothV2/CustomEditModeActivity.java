/*
 * Loads the mode to edit from ModeStorage, keeps its colour steps in a list and redraws them as
 * swatches after each change. New colours come from a ColorPickerPopup and are added only when
 * confirmed, up to MAX_STEPS. Saving turns the checked radio button back into a form number and
 * builds a LightMode under the old id or a fresh random one. It then writes the mode with
 * ModeStorage and closes the editor.
 */
package com.Welrerio.LEDBluetoothV2;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.Welrerio.LEDBluetoothMagicHue.R;
import com.Welrerio.LEDBluetoothV2.Data.LightMode;
import com.Welrerio.LEDBluetoothV2.Data.ModeStep;
import com.Welrerio.LEDBluetoothV2.Data.ModeStorage;
import com.Welrerio.LEDBluetoothV2.UserControl.ColorPickerPopup;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Creates a custom mode, or edits the one named by the extra modeUniID: its name, up to 16 colour
 * steps, its speed (0..100) and its form. Save stores it and closes the editor.
 */
public class CustomEditModeActivity extends Activity {
    static final int MAX_STEPS = 16;
    /** The forms in the order of their numbers: 0 gradual, 1 jump, 2 strobe. */
    static final int[] FORM_IDS = {R.id.activity_custom_edit_mode_formGradual,
            R.id.activity_custom_edit_mode_formJump, R.id.activity_custom_edit_mode_formStrobe};

    /**
     * Null when the editor was opened without the extra, which makes save create a new mode.
     */
    String modeUniId;
    final ArrayList<ModeStep> steps = new ArrayList<>();

    EditText nameEdit;
    LinearLayout stepsLayout;
    SeekBar speedBar;
    RadioGroup formGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_edit_mode);
        nameEdit = (EditText) findViewById(R.id.activity_custom_edit_mode_name);
        stepsLayout = (LinearLayout) findViewById(R.id.activity_custom_edit_mode_steps);
        speedBar = (SeekBar) findViewById(R.id.activity_custom_edit_mode_speed);
        formGroup = (RadioGroup) findViewById(R.id.activity_custom_edit_mode_form);

        modeUniId = getIntent().getStringExtra("modeUniID");
        // With a null modeUniId no mode matches, so every field keeps its layout default and steps
        // start empty.
        for (LightMode mode : ModeStorage.loadCustomModes(this)) {
            if (!mode.getUniId().equals(modeUniId)) continue;
            nameEdit.setText(mode.getName());
            speedBar.setProgress(mode.getSpeed());
            // The stored form is used as an index into FORM_IDS, so it must be 0, 1 or 2.
            formGroup.check(FORM_IDS[mode.getForm()]);
            // Steps are counted from 1, and getStep returns null past the last one, which ends the
            // copy.
            for (int n = 1; mode.getStep(n) != null; n++) {
                steps.add(mode.getStep(n));
            }
        }
        showSteps();

        findViewById(R.id.activity_custom_edit_mode_btnAddColor).setOnClickListener(v -> pickStep());
        findViewById(R.id.activity_custom_edit_mode_btnClear).setOnClickListener(v -> {
            steps.clear();
            showSteps();
        });
        findViewById(R.id.activity_custom_edit_mode_btnSave).setOnClickListener(v -> save());
    }

    private void pickStep() {
        // A 17th step is refused without notice, keeping within the 16 colours a mode holds.
        if (steps.size() >= MAX_STEPS) return;
        new ColorPickerPopup(this, Color.RED) {
            // Live bar moves are ignored; only OK adds a step.
            @Override
            public void onColorChanged(int r, int g, int b) {
            }

            @Override
            public void onColorConfirmed(int r, int g, int b) {
                steps.add(new ModeStep(Color.rgb(r, g, b)));
                showSteps();
            }
        }.show(stepsLayout, Gravity.CENTER, 0, 0);
    }

    private void showSteps() {
        stepsLayout.removeAllViews();
        for (ModeStep step : steps) {
            View swatch = new View(this);
            swatch.setBackgroundColor(step.getColor());
            // Width 0 with weight 1 gives every swatch an equal share of the row, so 4 steps fill
            // a quarter each.
            stepsLayout.addView(swatch, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
    }

    private void save() {
        String uniId = modeUniId != null ? modeUniId : UUID.randomUUID().toString();
        // The loop below walks FORM_IDS until it meets the checked button, so the form saved is
        // that button's index.
        int form = 0;
        while (FORM_IDS[form] != formGroup.getCheckedRadioButtonId()) form++;
        // saveCustomMode replaces the mode with the same uniId, so an edited mode keeps its place
        // in the stored list.
        ModeStorage.saveCustomMode(this, new LightMode(uniId, nameEdit.getText().toString(),
                speedBar.getProgress(), form, steps));
        finish();
    }
}
