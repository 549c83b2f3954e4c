/*
 * Lists employees with a per-person leave summary and offers call, edit, delete and history
 * actions for each one. Rows come from a shown list that starts as the same ArrayList as the full
 * list; getFilter narrows it by name on a worker thread and publishes the subset on the main
 * thread. Binding walks each person's leave records to count pending requests and sum approved
 * days, then derives the days left from the person's allotted total. Edit, delete and history
 * actions are forwarded to the EmployeeActionListener, and calling is handed to
 * AppUtils.dialPhone. When nothing is shown, a single empty-state row replaces the list, and
 * removeAt keeps that row consistent when the last person goes.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.leave.util.AppUtils;
import in.belralia.leaveapplication.R;
import in.belralia.leaveapplication.model.LeaveModel;
import in.belralia.leaveapplication.model.PersonModel;

import java.util.ArrayList;
import java.util.List;

public class EmployeeLeaveSummaryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    private final EmployeeActionListener listener;
    /**
     * Every known person; filtering reads from it and getPersonCount counts it, so that count
     * ignores any active filter.
     */
    private ArrayList<PersonModel> allPersons;
    /**
     * The rows being bound, shared with allPersons until a non-empty query supplies a new subset
     * list.
     */
    private List<PersonModel> displayedPersons;
    private final Activity activity;

    public EmployeeLeaveSummaryAdapter(Activity activity, ArrayList<PersonModel> persons, EmployeeActionListener listener) {
        this.activity = activity;

        this.allPersons = persons;
        this.listener = listener;
        displayedPersons = persons;
    }

    @Override
    public int getItemCount() {
        // Reports one row even when empty, so the empty-state message has a slot to bind into.
        return displayedPersons.size() > 0 ? displayedPersons.size() : 1;
    }

    /**
     * Refills allPersons in place; the shown rows change with it only while displayedPersons is
     * still the same list object.
     */
    public void replaceData(ArrayList<PersonModel> persons) {
        allPersons.clear();
        allPersons.addAll(persons);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Every position returns the empty view type when no person is shown, which
        // onCreateViewHolder uses to choose the message layout.
        if (displayedPersons.size() == 0) {
            return 77777;
        }
        return super.getItemViewType(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        // The layout chosen here must match the holder class onBindViewHolder casts to for the
        // same view type.
        if (viewType == 77777)
            return new EmptyMessageViewHolder(inflater.inflate(R.layout.nothing_yet, parent, false));

        return new EmployeeLeaveSummaryViewHolder(inflater.inflate(R.layout.row_employee_list_child_view_for_leave_records, parent, false));
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {

        if (getItemViewType(position) == 77777) {
            ((EmptyMessageViewHolder) viewHolder).messageText.setText("No Employees Found");
        } else {
            EmployeeLeaveSummaryViewHolder holder = (EmployeeLeaveSummaryViewHolder) viewHolder;
            PersonModel person = displayedPersons.get(position);
            holder.nameText.setText(person.getName());
            holder.designationText.setText(person.getDesignation());


            // A non-blank image string is loaded with the profile placeholder as fallback;
            // otherwise only the placeholder is set.
            if (person.getProfileImage() != null && person.getProfileImage().trim().length() > 0) {
                AppUtils.loadImage(activity, person.getProfileImage(), holder.profileImageView, ContextCompat.getDrawable(activity, R.drawable.img_module_user_profile));
            } else {
                AppUtils.loadImage(activity, holder.profileImageView, ContextCompat.getDrawable(activity, R.drawable.img_module_user_profile));
            }


            ArrayList<LeaveModel> leaveModelArrayList = person.getLeaveModelArrayList();

            // Approved days are summed as a double, so half days survive the addition.
            double leaveTaken = 0;
            int pendingRequests = 0;
            // A null or empty record list leaves both counters at zero, so the row shows 0 pending
            // and 0.0 taken.
            if (leaveModelArrayList != null && leaveModelArrayList.size() > 0) {
                for (LeaveModel model : leaveModelArrayList) {
                    // Only two statuses count: PENDING adds one request and APPROVE adds the
                    // record's requested days; records in any other status are skipped. For
                    // example, one pending record and approved records of 2.5 and 1 day give 1
                    // pending and 3.5 taken.
                    if (model.getLeaveStatus().equals("PENDING")) {
                        pendingRequests++;
                    } else if (model.getLeaveStatus().equals("APPROVE")) {
                        leaveTaken += model.getTotalRequestedDay();
                    }
                }

            }
            /*
            * For leave status summary
            * */
            holder.pendingRequestText.setText(String.valueOf(pendingRequests).concat("\n").concat("Awaiting Approval"));
            // String.valueOf on a double always prints a decimal part, so 3 approved days show as
            // "3.0".
            holder.takenLeavesText.setText(String.valueOf(leaveTaken).concat("\n").concat("Leaves Taken"));
            // Available days are the allotted total minus approved days, so 12 allotted with 3.5
            // taken shows "8.5"; pending requests are not subtracted.
            holder.availableLeavesText.setText(String.valueOf(person.getTotalAlloctedLeaves() - leaveTaken).concat("\n").concat("Leaves Avail"));
            holder.optionsButton.setTag(pendingRequests);

            holder.optionsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The popup is built anew on each tap and anchored to this row's options
                    // button.
                    PopupMenu popup = new PopupMenu(activity, holder.optionsButton);
                    popup.inflate(R.menu.menu_user_leave);

                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.item_call:
                                    // When a dialer code is present it is prefixed to the mobile
                                    // number, with no separator; otherwise the bare mobile number
                                    // is dialed.
                                    AppUtils.dialPhone(activity, displayedPersons.get(holder.getAdapterPosition()).getMobileDialerCode() != null ? displayedPersons.get(holder.getAdapterPosition()).getMobileDialerCode().concat(displayedPersons.get(holder.getAdapterPosition()).getMobileNo()) : displayedPersons.get(holder.getAdapterPosition()).getMobileNo());
                                    break;
                                case R.id.item_delete:
                                    // Each menu action reads the person at the holder's current
                                    // position, so the right person is used even if rows moved
                                    // since binding.
                                    listener.onDelete(displayedPersons.get(holder.getAdapterPosition()), holder.getAdapterPosition());
                                    break;
                                case R.id.item_edit:
                                    listener.onEdit(displayedPersons.get(holder.getAdapterPosition()), holder.getAdapterPosition());
                                    break;
                                case R.id.item_leave_view_history:
                                    listener.onViewHistory(displayedPersons.get(holder.getAdapterPosition()), holder.getAdapterPosition());
                                    break;
                                default:
                                    break;
                            }
                            // Returning false reports the menu click as not consumed.
                            return false;
                        }
                    });

                    popup.show();
                }
            });
            holder.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap anywhere on the row opens the same edit action as the menu's edit
                    // item.
                    listener.onEdit(displayedPersons.get(holder.getAdapterPosition()), holder.getAdapterPosition());
                }
            });

        }
    }

    /**
     * Empties allPersons in place; the view falls back to the single empty-state row once the
     * shown list is empty too.
     */
    public void clearData() {
        allPersons.clear();
        notifyDataSetChanged();
    }

    /**
     * Removes from the shown list by index, then from the full list by object. With no filter
     * active both names refer to one list, so the second removal finds nothing left to remove.
     */
    public void removeAt(int position) {
        PersonModel person = displayedPersons.get(position);
        displayedPersons.remove(position);
        allPersons.remove(person);
        // Once the last person is removed the item count stays at 1, so row 0 is rebound as the
        // empty-state message instead of being animated away.
        if (displayedPersons.size() > 0) {
            notifyItemRemoved(position);
        } else {
            notifyItemChanged(position);
        }

    }

    public int getPersonCount() {
        // Counts the unfiltered list, returning 0 when it is null.
        return allPersons != null ? allPersons.size() : 0;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {

                // Matching lowercases both name and query, so "RAJ" matches "Raj" and "Suraj".
                String charString = charSequence.toString();

                // This runs on a worker thread, so it fills a local of the same name; only
                // publishResults, on the main thread, replaces the shown list.
                List<PersonModel> displayedPersons;
                if (charString.isEmpty()) {
                    // An empty query hands back the full list itself, making the shown and full
                    // lists the same object again.
                    displayedPersons = allPersons;
                } else {

                    List<PersonModel> filteredList = new ArrayList<>();
                    for (PersonModel person : allPersons) {
                        if (person.getName().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(person);
                        }
                    }

                    displayedPersons = filteredList;
                }

                Filter.FilterResults filterResults = new Filter.FilterResults();
                filterResults.values = displayedPersons;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, Filter.FilterResults filterResults) {
                // The cast holds because performFiltering returns either allPersons or a new
                // ArrayList.
                displayedPersons = (ArrayList<PersonModel>) filterResults.values;
                notifyDataSetChanged();

            }
        };
    }


    public interface EmployeeActionListener {
        void onViewHistory(PersonModel person, int position);

        void onEdit(PersonModel person, int position);

        void onDelete(PersonModel person, int position);
    }

    /**
     * Holds the row's views, found once per holder so that binding a recycled row only updates
     * their contents.
     */
    public class EmployeeLeaveSummaryViewHolder extends RecyclerView.ViewHolder {
        LinearLayout rootLayout;
        ImageView profileImageView;
        TextView nameText, designationText, pendingRequestText, takenLeavesText, availableLeavesText;
        Button optionsButton;

        EmployeeLeaveSummaryViewHolder(View view) {
            super(view);
            rootLayout = (LinearLayout) view.findViewById(R.id.ll_root);
            profileImageView = (ImageView) view.findViewById(R.id.iv_user_profile_image);
            nameText = (TextView) view.findViewById(R.id.tv_person_name);
            designationText = (TextView) view.findViewById(R.id.tv_person_designation);
            optionsButton = (Button) view.findViewById(R.id.btn_options);
            availableLeavesText = (TextView) view.findViewById(R.id.tv_total_available_leaves);
            takenLeavesText = (TextView) view.findViewById(R.id.tv_total_leave_taken);
            pendingRequestText = (TextView) view.findViewById(R.id.tv_pending_leave_request);
            TextView pendingRequestCountLabel = (TextView) view.findViewById(R.id.tv_pending_leave_request_count_label);
        }
    }


    public class EmptyMessageViewHolder extends RecyclerView.ViewHolder {

        TextView messageText;

        EmptyMessageViewHolder(View view) {
            super(view);
            messageText = (TextView) view.findViewById(R.id.tvAlertMessage);
        }
    }
}
