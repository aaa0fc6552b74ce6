/*
 * Feeds a ListView one row per LightMode in the list set last, and turns each row's four buttons
 * into calls on the ModeListListener with that row's mode. Rows are inflated only when the
 * ListView has none to reuse. A reused row gets its name and all four click handlers replaced, so
 * it always acts on the mode at its current position.
 */
package com.Welrerio.LEDBluetoothV2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.Welrerio.LEDBluetoothMagicHue.R;
import com.Welrerio.LEDBluetoothV2.Data.LightMode;

import java.util.ArrayList;

/** The rows of the custom modes list: the mode's name and its Apply, Edit, Delete and Share buttons. */
public class ModeListAdapter extends BaseAdapter {
    public interface ModeListListener {
        void onDelete(LightMode mode);

        void onEdit(LightMode mode);

        void onApply(LightMode mode);

        void onShare(LightMode mode);
    }

    private final Context context;
    /**
     * Empty until setModes, so a list shown before that has no rows.
     */
    private ArrayList<LightMode> modes = new ArrayList<>();
    private ModeListListener listener;

    /** Every device type shows the same rows. */
    public ModeListAdapter(Context context, int deviceType) {
        this.context = context;
    }

    public void setListener(ModeListListener listener) {
        this.listener = listener;
    }

    /** Shows this very list: a change to it shows after notifyDataSetChanged. */
    public void setModes(ArrayList<LightMode> modes) {
        this.modes = modes;
        notifyDataSetChanged();
    }

    public LightMode getMode(int position) {
        // A position outside the list throws IndexOutOfBoundsException from ArrayList.
        return modes.get(position);
    }

    @Override
    public int getCount() {
        return modes.size();
    }

    @Override
    public Object getItem(int position) {
        return getMode(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids shift when modes are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_custom_mode, parent, false);
        final LightMode mode = getMode(position);
        ((TextView) row.findViewById(R.id.item_custom_mode_name)).setText(mode.getName());
        // The lambdas read listener at click time, so setListener may come after rows exist, while
        // mode is fixed when the row is bound.
        row.findViewById(R.id.item_custom_mode_btnApply).setOnClickListener(v -> listener.onApply(mode));
        row.findViewById(R.id.item_custom_mode_btnEdit).setOnClickListener(v -> listener.onEdit(mode));
        row.findViewById(R.id.item_custom_mode_btnDelete).setOnClickListener(v -> listener.onDelete(mode));
        row.findViewById(R.id.item_custom_mode_btnShare).setOnClickListener(v -> listener.onShare(mode));
        return row;
    }
}
