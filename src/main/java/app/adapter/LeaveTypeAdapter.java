/*
 * Shows the leave types allotted for a financial year, each with its allocated days and a delete
 * icon, under a header row, or a single placeholder message when there are none. Whenever the list
 * has items, position 0 is the header, so each data row sits one position below its list index;
 * getItemCount, getItemViewType and onBindViewHolder all depend on that offset. Changes made
 * through addLeaveType, setLeaveTypes, removeLeaveType and clearLeaveTypes redraw the list. A tap
 * on a delete icon is only passed to the listener, which decides what to remove.
 */
package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.belralia.leaveapplication.R;
import in.belralia.leaveapplication.model.LeaveTypeModel;

import java.util.ArrayList;

public class LeaveTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    ArrayList<LeaveTypeModel>
            leaveTypes;
    private final Activity
            activity;
    private final OnLeaveTypeClickListener
            listener;

    public LeaveTypeAdapter(Activity activity1, ArrayList<LeaveTypeModel> leaveTypes1, OnLeaveTypeClickListener listener1) {
        activity = activity1;
        leaveTypes = leaveTypes1;
        listener = listener1;
    }

    private boolean isHeaderPosition(int position) {
        return (position == 0);
    }

    @Override
    public int getItemCount() {
        // Header plus items when non-empty, so 4 types give 5 rows; an empty list gives the single
        // placeholder row.
        return (leaveTypes.size() > 0 ? (1 + leaveTypes.size()) : 1);
    }

    public void addLeaveType(LeaveTypeModel leaveTypeModel) {
        leaveTypes.add(leaveTypeModel);
        notifyDataSetChanged();
    }

    /**
     * Removes the first element equal to leaveType. Any exception is printed, and the list is
     * redrawn anyway.
     */
    public void removeLeaveType(LeaveTypeModel leaveType, int position) {
        if (leaveTypes != null) {
            try {
                leaveTypes.remove(leaveType);
            } catch (Exception e) {
                e.printStackTrace();
            }
            notifyDataSetChanged();
        }
    }

    public void setLeaveTypes(ArrayList<LeaveTypeModel> leaveTypes1) {
        // Copied first, so the adapter's own list passed back in survives the clear below.
        leaveTypes1 = new ArrayList<>(leaveTypes1);
        // If no list is held yet, a new one is made instead of clearing.
        if (leaveTypes != null) {
            leaveTypes.clear();
        } else {
            leaveTypes = new ArrayList<>();
        }
        // A null argument throws at the copy above, before anything is cleared.
        leaveTypes.addAll(leaveTypes1);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        int
                VIEW_TYPE_LIST_EMPTY = 77777;
        int
                VIEW_TYPE_LIST_HEADING = 77778;
        // The empty check comes first, so with no types position 0 is the placeholder rather than
        // the header.
        if (leaveTypes.size() == 0) {
            return (VIEW_TYPE_LIST_EMPTY);
        } else if (isHeaderPosition(position)) {
            return (VIEW_TYPE_LIST_HEADING);
        } else {
            return (super.getItemViewType(position));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                                   int viewType) {
        View
                view;
        LayoutInflater
                inflater = LayoutInflater.from(activity);
        int
                VIEW_TYPE_LIST_EMPTY = 77777;
        int
                VIEW_TYPE_LIST_HEADING = 77778;
        if (viewType == VIEW_TYPE_LIST_EMPTY) {
            view = inflater.inflate(R.layout.nothing_yet, parent, false);
            return new AlertViewHolder(view);
        } else if (viewType == VIEW_TYPE_LIST_HEADING) {
            view = inflater.inflate(R.layout.row_header_for_leave_types, parent, false);
            // The header reuses AlertViewHolder but is never bound with text, so only its layout
            // matters.
            return new AlertViewHolder(view);
        } else {
            view = inflater.inflate(R.layout.row_add_leave_type, parent, false);
            return new LeaveTypeViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,
                                 int position) {
        int
                VIEW_TYPE_LIST_EMPTY = 77777;
        int
                VIEW_TYPE_LIST_HEADING = 77778;
        if (getItemViewType(position) == VIEW_TYPE_LIST_EMPTY) {
            ((AlertViewHolder) holder).messageText.setText("No leaves added for financial year.\nPlease add leaves from below.");
        } else if (getItemViewType(position) != VIEW_TYPE_LIST_HEADING) {
            LeaveTypeViewHolder
                    leaveTypeViewHolder = (LeaveTypeViewHolder) holder;
            // the first row is the header, so list items are offset by one
            final LeaveTypeModel
                    leaveType = leaveTypes.get(position - 1);

            leaveTypeViewHolder.typeText.setText(leaveType.getLeaveType().toUpperCase());
            leaveTypeViewHolder.countText.setText(String.valueOf(leaveType.getAllocatedDays()));
            // The tag keeps the list index, not the adapter position: position 3 stores 2, and the
            // click then reads leaveTypes.get(2). The tag is set again on each bind, so it follows
            // redraws.
            leaveTypeViewHolder.deleteButton.setTag(position - 1);
            leaveTypeViewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With no listener a delete tap does nothing; the adapter never removes the
                    // item on its own.
                    if (listener != null) {
                        int
                                viewPosition = Integer.parseInt(view.getTag().toString());
                        listener.onLeaveTypeSelected(leaveTypes.get(viewPosition), viewPosition);
                    }
                }
            });
        }
    }

    public void clearLeaveTypes() {
        if (leaveTypes != null) {
            leaveTypes.clear();
        }
        notifyDataSetChanged();
    }

    public ArrayList<LeaveTypeModel> getLeaveTypes() {
        // Returns the live list; changes callers make to it show only after the next redraw.
        return(leaveTypes);
    }

    public class LeaveTypeViewHolder extends RecyclerView.ViewHolder {
        TextView
                typeText,
                countText;
        ImageView
                deleteButton;

        LeaveTypeViewHolder(View view) {
            super(view);

            typeText = view.findViewById(R.id.tv_leave_type);
            countText = view.findViewById(R.id.tv_leave_count);
            deleteButton = view.findViewById(R.id.iv_delete);
        }
    }

    public class AlertViewHolder extends RecyclerView.ViewHolder {
        TextView
                messageText;
        AlertViewHolder(View view) {
            super(view);
            messageText = view.findViewById(R.id.tvAlertMessage);
        }
    }

    /**
     * modelPosition is already shifted past the header, so it indexes leaveTypes directly.
     */
    public interface OnLeaveTypeClickListener {
        void onLeaveTypeSelected(LeaveTypeModel model, int modelPosition);
    }
}
