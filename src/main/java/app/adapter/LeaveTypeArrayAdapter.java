/*
 * Adapts leave types for a spinner, rendering the selected view and the drop-down rows through the
 * same builder. Each row shows the type name and, unless the allocated days are -1, a line such as
 * "5 days available". The first position is drawn in the secondary text colour and reports itself
 * disabled, so it behaves as a non-selectable prompt entry.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import in.belralia.leaveapplication.R;
import in.belralia.leaveapplication.model.LeaveTypeModel;

import java.util.ArrayList;
import java.util.List;

public class LeaveTypeArrayAdapter extends ArrayAdapter<LeaveTypeModel> {

    private final Context context;
    private final List<LeaveTypeModel> leaveTypes;
    private final LayoutInflater inflater;
    private final int layoutResId;

    public LeaveTypeArrayAdapter(Context context, int textViewResourceId, ArrayList<LeaveTypeModel> objects) {
        // The second argument is used as the row layout. buildView does all binding itself, so the
        // text view id of 0 given to the superclass is not used to find a field.
        super(context, textViewResourceId, 0, objects);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.layoutResId = textViewResourceId;
        this.leaveTypes = objects;
    }

    private View buildView(int position, View convertView, ViewGroup parent) {
        // Inflates a new row on every call and ignores convertView, so no recycled row state
        // carries over between positions.
        View view = inflater.inflate(layoutResId, parent, false);
        int allocatedLeavesVisibility = View.VISIBLE;

        TextView leaveTypeTextView = (TextView) view.findViewById(R.id.tv_leave_type);
        TextView availableLeavesTextView = (TextView) view.findViewById(R.id.tv_available_leaves);
        LeaveTypeModel leaveTypeModel =  leaveTypes.get(position);


        // An allocation of -1 days hides the availability line instead of filling it.
        if (leaveTypeModel.getAllocatedDays() == -1) {
            allocatedLeavesVisibility = View.GONE;
            leaveTypeTextView.setText(leaveTypeModel.getLeaveType());
        } else {
            leaveTypeTextView.setText(leaveTypeModel.getLeaveType());
            // For example, 5 available days give "5 days available".
            availableLeavesTextView.setText(String.valueOf(leaveTypeModel.getAvailableDays()).concat(" days available"));
        }

        availableLeavesTextView.setVisibility(allocatedLeavesVisibility);

        leaveTypeTextView.setTextColor(ContextCompat.getColor(context, position == 0 ? R.color.colorSecondaryText : R.color.colorPrimaryText));

        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return buildView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return buildView(position, convertView, parent);
    }

    @Override
    public boolean isEnabled(int position) {
        // Pairs with the secondary colour that buildView applies to position 0.
        if (position == 0) {
            // Disable the first item from Spinner
            return false;
        } else {
            return true;
        }
    }

}
