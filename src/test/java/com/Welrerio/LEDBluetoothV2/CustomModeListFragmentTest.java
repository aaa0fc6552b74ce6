/*
 * Drives the custom modes tab and the editor it launches. An empty list shows its empty text, and
 * a mode added and then edited in the editor shows in the list once the tab resumes. Delete clears
 * the mode from the list and from storage, and apply sends the mode's whole frame. Modes for the
 * list are saved straight through ModeStorage with one colour step.
 */
package com.Welrerio.LEDBluetoothV2;

import static com.Welrerio.LEDBluetoothV2.AppRun.A1;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.Welrerio.LEDBluetoothMagicHue.R;
import com.Welrerio.LEDBluetoothV2.COMM.CommandBuilder;
import com.Welrerio.LEDBluetoothV2.Data.LightMode;
import com.Welrerio.LEDBluetoothV2.Data.ModeStep;
import com.Welrerio.LEDBluetoothV2.Data.ModeStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import standin.LedControllers;

@RunWith(RobolectricTestRunner.class)
public class CustomModeListFragmentTest {
    private final LedControllers controllers = LedControllers.serve(A1);

    static ActivityController<LEDControlTabFragmentActivityBase> openModes() {
        ActivityController<LEDControlTabFragmentActivityBase> controller = AppRun.start(3, A1);
        AppRun.openTab(controller.get(), R.id.activity_led_control_tabCustom);
        return controller;
    }

    /** Saves a mode with one colour step. */
    static void saveMode(String name, int speed, int form, int color) {
        // The id is "id-" plus the name, so two modes saved under one name get the same id.
        ModeStorage.saveCustomMode(RuntimeEnvironment.getApplication(),
                new LightMode("id-" + name, name, speed, form, Arrays.asList(new ModeStep(color))));
    }

    static ListView list(LEDControlTabFragmentActivityBase activity) {
        return activity.findViewById(R.id.fragment_custom_modelist_lstView);
    }

    /** The first mode's row, as the list shows it. */
    static View firstRow(LEDControlTabFragmentActivityBase activity) {
        // With no convertView each call inflates a new row bound to mode 0; its buttons reach the
        // listener the fragment set, just as a shown row's would.
        return list(activity).getAdapter().getView(0, null, list(activity));
    }

    /** Runs the editor that the list started: sets the name, adds a red step when asked, and saves. */
    private static void edit(LEDControlTabFragmentActivityBase activity, String name, boolean addRed) {
        // getNextStartedActivity takes the launch intent off Robolectric's queue, so each edit
        // uses up one launch.
        CustomEditModeActivity editor = Robolectric.buildActivity(CustomEditModeActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ((EditText) editor.findViewById(R.id.activity_custom_edit_mode_name)).setText(name);
        if (addRed) {
            editor.findViewById(R.id.activity_custom_edit_mode_btnAddColor).performClick();
            // The add button opens the colour picker as a popup; confirming it unchanged gives the
            // red step checked later.
            View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            picker.findViewById(R.id.popup_color_picker_ok).performClick();
            ((SeekBar) editor.findViewById(R.id.activity_custom_edit_mode_speed)).setProgress(40);
            // Speed was set to 40 just above; the jump form is what the mode later reports as form
            // 1.
            editor.findViewById(R.id.activity_custom_edit_mode_formJump).performClick();
        }
        editor.findViewById(R.id.activity_custom_edit_mode_btnSave).performClick();
        // Saving closes the editor.
        assertTrue(editor.isFinishing());
    }

    @Test
    public void withNoModesTheEmptyTextShows() {
        LEDControlTabFragmentActivityBase activity = openModes().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fragment_custom_modelist_tvempty).getVisibility());
        // The list is hidden, not merely empty.
        assertEquals(View.GONE, list(activity).getVisibility());
    }

    @Test
    public void modeAddedThenEditedInTheEditorShowsOnReturn() {
        ActivityController<LEDControlTabFragmentActivityBase> controller = openModes();
        LEDControlTabFragmentActivityBase activity = controller.get();
        activity.findViewById(R.id.fragment_custom_modelist_btnAdd).performClick();
        edit(activity, "Sunset", true);
        // Pause and resume bring the tab back from the editor, and the row is read only after
        // that.
        controller.pause().resume();
        assertEquals("Sunset", ((TextView) firstRow(activity).findViewById(R.id.item_custom_mode_name)).getText().toString());

        firstRow(activity).findViewById(R.id.item_custom_mode_btnEdit).performClick();
        // Renames only, so steps, speed and form must survive from the first edit.
        edit(activity, "Dawn", false);
        controller.pause().resume();
        // One mode: the edit replaced Sunset instead of adding a copy.
        assertEquals(1, list(activity).getAdapter().getCount());
        LightMode mode = (LightMode) list(activity).getAdapter().getItem(0);
        assertEquals("Dawn", mode.getName());
        assertEquals(40, mode.getSpeed());
        assertEquals(1, mode.getForm());
        assertEquals(Color.RED, mode.getStep(1).getColor());
        // Steps are numbered from 1 here, and the single red step is all the mode has.
        assertNull(mode.getStep(2));
    }

    @Test
    public void deleteRemovesTheModeFromListAndStorage() {
        saveMode("Party", 50, 0, Color.RED);
        LEDControlTabFragmentActivityBase activity = openModes().get();
        firstRow(activity).findViewById(R.id.item_custom_mode_btnDelete).performClick();
        // The list shows the deletion at once, with no resume.
        assertEquals(0, list(activity).getAdapter().getCount());
        // Loading storage again shows the mode is gone there too, not only from the list.
        assertTrue(ModeStorage.loadCustomModes(activity).isEmpty());
    }

    @Test
    public void applySendsTheModeFrameWithSpeedScaledTo30() {
        saveMode("Party", 50, 2, Color.BLUE);
        LEDControlTabFragmentActivityBase activity = openModes().get();
        firstRow(activity).findViewById(R.id.item_custom_mode_btnApply).performClick();
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        // A mode frame is long enough to go out in parts, so the parts are rejoined in order.
        for (byte[] part : controllers.written(A1)) sent.write(part, 0, part.length);
        // 16 colour slots: the first holds the mode's one step and the rest stay 0.
        int[] colors = new int[16];
        colors[0] = Color.BLUE;
        // Speed 50 out of 100 becomes 15 out of 30, since 50 × 30 / 100 = 15.
        assertArrayEquals(CommandBuilder.buildCustomMode(colors, 15, 2), sent.toByteArray());
    }
}
