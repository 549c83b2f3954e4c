/*
 * Lists people who hold leave-approval rights in a RecyclerView, showing each one's name,
 * designation, photo and count of pending leaves, or a single placeholder row when the list is
 * empty. getItemViewType picks between the placeholder and a normal row, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder fills the row and wires the row tap and a
 * popup menu. The adapter works on the very list passed to its constructor, so the caller and
 * addPerson change the same data, but only addPerson triggers a redraw itself.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.leave.ui.AddPersonFragment;
import app.leave.util.AppUtils;

import in.belralia.leaveapplication.R;
import in.belralia.leaveapplication.activity.AdminDashboardActivity;
import in.belralia.leaveapplication.model.LeaveModel;
import in.belralia.leaveapplication.model.PersonModel;

import java.util.ArrayList;

public class ApproverAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Replaced by the constructor with the caller's list, so the adapter and its creator hold the
     * same ArrayList object.
     */
    private ArrayList<PersonModel>
            persons = new ArrayList<>();
    private final Activity
            activity;

    public interface ApproverListener {
    }

    /**
     * Keeps the activity and the approvers list itself rather than a copy. The activity is used
     * for inflating, image loading and the dashboard checks behind taps.
     */
    public ApproverAdapter(Activity activity1, ArrayList<PersonModel> approvers, ApproverListener listener) {
        activity = activity1;
        persons = approvers;
    }

    @Override
    public int getItemCount() {
        // One row is reported even when there are no persons, so the placeholder can show: 0
        // persons give 1 row, 3 persons give 3.
        return (persons.size() > 0 ? persons.size() : 1);
    }

    /**
     * Appends to the shared list and redraws every row; with a previously empty list, the
     * placeholder row is replaced by the new person.
     */
    public void addPerson(PersonModel personModel) {
        persons.add(personModel);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Marks the placeholder row. The same value is declared again in onCreateViewHolder and
        // onBindViewHolder and must match in all three places. Normal rows get the base adapter's
        // default type, 0.
        int
                VIEW_TYPE_LIST_EMPTY = 77777;
        if (persons.size() == 0) {
            return (VIEW_TYPE_LIST_EMPTY);
        } else
            return (super.getItemViewType(position));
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
        if (viewType == VIEW_TYPE_LIST_EMPTY) {
            view = inflater.inflate(R.layout.nothing_yet, parent, false);
            return new ApproverAlertViewHolder(view);
        } else {
            view = inflater.inflate(R.layout.row_employee_list_having_leave_approval_rights, parent, false);
            return new ApproverViewHolder(view);
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder,
                                 final int position) {
        int
                VIEW_TYPE_LIST_EMPTY = 77777;
        // Only true with an empty list, where position 0 holds the placeholder holder.
        if (getItemViewType(position) == VIEW_TYPE_LIST_EMPTY) {
            ((ApproverAlertViewHolder) viewHolder).messageText.setText("No Employees Found Having Leave Approval Rights.");
        } else {
            final ApproverViewHolder
                    holder = (ApproverViewHolder) viewHolder;
            final PersonModel
                    person = persons.get(position);

            holder.nameText.setText(person.getName());
            holder.designationText.setText(person.getDesignation());
            // A blank or whitespace-only image string is treated like a missing one and falls back
            // to the default profile drawable.
            if (person.getProfileImage() != null && person.getProfileImage().trim().length() > 0) {
                AppUtils.loadImage(activity, person.getProfileImage(), holder.profileImage, ContextCompat.getDrawable(activity, R.drawable.img_module_user_profile));
            } else {
                AppUtils.loadDefaultImage(activity, holder.profileImage, ContextCompat.getDrawable(activity, R.drawable.img_module_user_profile));
            }

            holder.pendingCountText.setVisibility(View.GONE);
            int
                    pendingCount = 0;
            ArrayList<LeaveModel>
                    leaveModelArrayList = person.getLeaveModelArrayList();
            // Counts only leaves whose status is exactly "PENDING", case-sensitive, so a person
            // with no leave list shows 0. For example, statuses PENDING, APPROVED and PENDING give
            // 2.
            if (leaveModelArrayList != null && leaveModelArrayList.size() > 0) {
                for (LeaveModel model : leaveModelArrayList) {
                    if (model.getLeaveStatus().equals("PENDING")) {
                        pendingCount++;
                    }
                }
            }
            holder.pendingCountText.setVisibility(View.VISIBLE);
            holder.pendingCountText.setText(String.valueOf(pendingCount));
            holder.pendingLabel.setVisibility(View.VISIBLE);


            holder.optionsButton.setTag(pendingCount);
            holder.optionsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The menu is built fresh on each tap and anchored to the options button; the
                    // history and delete entries of the shared menu are hidden for approvers.
                    final PopupMenu
                            popupMenu = new PopupMenu(activity, holder.optionsButton);
                    popupMenu.inflate(R.menu.menu_user_leave);
                    popupMenu.getMenu().findItem(R.id.item_leave_view_history).setVisible(false);
                    popupMenu.getMenu().findItem(R.id.item_delete).setVisible(false);
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.item_call:
                                    // The position is read with getAdapterPosition at tap time
                                    // rather than the bound position, so the current person is
                                    // used after the list changes. A non-null dialer code is
                                    // prefixed to the number, e.g. "+1" and "5550100" give
                                    // "+15550100"; otherwise the bare number is dialed.
                                    AppUtils.dialPhone(activity, persons.get(holder.getAdapterPosition()).getMobileDialerCode() != null ? persons.get(holder.getAdapterPosition()).getMobileDialerCode().concat(persons.get(holder.getAdapterPosition()).getMobileNo()) : persons.get(holder.getAdapterPosition()).getMobileNo());
                                    break;
                                case R.id.item_edit:
                                    // Editing needs AdminDashboardActivity to host the full-screen
                                    // fragment; in any other activity this choice does nothing.
                                    if (activity instanceof AdminDashboardActivity) {
                                        Bundle
                                                bundle = new Bundle();
                                        // The person goes to AddPersonFragment under the
                                        // "PersonModel" key, the same key the row tap uses below.
                                        bundle.putSerializable("PersonModel", persons.get(holder.getAdapterPosition()));
                                        ((AdminDashboardActivity) activity).showFullScreenFragment(new AddPersonFragment(), bundle);
                                    }
                                    break;
                            }
                            return (false);
                        }
                    });
                    popupMenu.show();
                }
            });

            holder
                    .rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap anywhere on the row opens the same editor as the menu's edit entry,
                    // again only on the admin dashboard.
                    if (activity instanceof AdminDashboardActivity) {
                        Bundle
                                b = new Bundle();
                        b.putSerializable("PersonModel", persons.get(holder.getAdapterPosition()));
                        ((AdminDashboardActivity) activity).showFullScreenFragment(new AddPersonFragment(), b);
                    }
                }
            });
        }
    }

    /**
     * Holds the views of one approver row, looked up once by id when the row is created.
     */
    public class ApproverViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout
                rootLayout;
        ImageView
                profileImage;
        TextView
                nameText,
                designationText,
                pendingCountText,
                pendingLabel;
        Button
                optionsButton;

        ApproverViewHolder(View view) {
            super(view);

            rootLayout = view.findViewById(R.id.rl_root);
            profileImage = view.findViewById(R.id.iv_user_profile_image);
            nameText = view.findViewById(R.id.tv_person_name);
            designationText = view.findViewById(R.id.tv_person_designation);
            optionsButton = view.findViewById(R.id.btn_options);
            pendingCountText = view.findViewById(R.id.tv_pending_leave_request);
            pendingLabel = view.findViewById(R.id.tv_pending_leave_request_count_label);
        }
    }

    /**
     * Holder for the placeholder row; its only view is the message text set in onBindViewHolder.
     */
    public class ApproverAlertViewHolder extends RecyclerView.ViewHolder {
        TextView
                messageText;
        ApproverAlertViewHolder(View view) {
            super(view);
            messageText = view.findViewById(R.id.tvAlertMessage);
        }
    }
}
