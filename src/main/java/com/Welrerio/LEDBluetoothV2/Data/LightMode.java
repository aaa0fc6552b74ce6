/*
 * Holds one custom mode's values, fixed at construction; the editor and ModeStorage read its steps
 * by number through getStep.
 */
package com.Welrerio.LEDBluetoothV2.Data;

import java.util.ArrayList;
import java.util.List;

/** A custom mode: its colour steps (at most 16), a speed of 0..100 per cent and a form. */
public class LightMode {
    private final String uniId;
    private final String name;
    private final int speed;
    private final int form;
    private final List<ModeStep> steps;

    public LightMode(String uniId, String name, int speed, int form, List<ModeStep> steps) {
        this.uniId = uniId;
        this.name = name;
        this.speed = speed;
        this.form = form;
        // Copies the list, so later changes to the caller's list, such as the editor's steps,
        // leave the mode as it was.
        this.steps = new ArrayList<>(steps);
    }

    public String getUniId() {
        return uniId;
    }

    public String getName() {
        return name;
    }

    public int getSpeed() {
        return speed;
    }

    public int getForm() {
        return form;
    }

    /** Step n, counted from 1; null where the mode has no such step. */
    public ModeStep getStep(int n) {
        // With 3 steps, n = 1..3 return them, while 0 or 4 give null.
        return n >= 1 && n <= steps.size() ? steps.get(n - 1) : null;
    }
}
