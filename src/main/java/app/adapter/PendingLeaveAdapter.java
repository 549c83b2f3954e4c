/*
 * Lists pending leave applications for a reviewer, with approve and reject actions, a
 * reject-reason field, a proof attachment icon and a popup menu to call the employee or open their
 * leave history. Two lists are kept: allLeaves holds every application and filteredLeaves holds
 * what is shown. They start as the same list object, and the name filter from getFilter replaces
 * filteredLeaves. Binding, clicks and removeLeaveAt all index filteredLeaves, while reject state
 * and reason are also written to the matching model in allLeaves so they persist across filtering.
 * Decisions are handed to OnPendingLeaveActionListener with the shown position, the same kind of
 * index removeLeaveAt takes.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.leave.ui.LeaveStatusFragment;
import app.leave.util.AppUtils;

import in.belralia.leaveapplication.R;
import in.belralia.leaveapplication.activity.AdminDashboardActivity;
import in.belralia.leaveapplication.activity.UserDashboardActivity;
import in.belralia.leaveapplication.model.LeaveModel;
import in.belralia.leaveapplication.model.PersonModel;

import java.util.ArrayList;
import java.util.List;

public class PendingLeaveAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * Every application, unfiltered; the constructor replaces this initial list with the caller's.
     */
    ArrayList<LeaveModel>
            allLeaves = new ArrayList<>();
    private final Activity
            activity;
    private OnPendingLeaveActionListener
            listener;
    /**
     * Rows on screen: either allLeaves itself or a filtered ArrayList built from it.
     */
    private List<LeaveModel>
            filteredLeaves;

    public PendingLeaveAdapter(Fragment fragment1, ArrayList<LeaveModel> allLeaves1, OnPendingLeaveActionListener listener1) {
        // The activity is read once here, so the fragment must already be attached. It is used for
        // inflating, images, toasts and the dashboard checks.
        activity = fragment1.getActivity();
        allLeaves = allLeaves1;
        listener = listener1;
        filteredLeaves = allLeaves1;
    }

    @Override
    public int getItemCount() {
        // Counts shown rows, not all leaves, and reports one placeholder row when nothing is
        // shown; a query matching nobody still gives 1.
        return (filteredLeaves.size() > 0 ? filteredLeaves.size() : 1);
    }

    public void addAllLeaves(ArrayList<LeaveModel> leaveModels) {
        // Appends without redrawing. While filteredLeaves is the same object as allLeaves, the new
        // items show at the next redraw; under an active filter they show only once the filter is
        // run again.
        allLeaves.addAll(leaveModels);
    }

    @Override
    public int getItemViewType(int position) {
        int
                VIEW_TYPE_LIST_EMPTY = 77777;
        // Based on the filtered list, so a search with no matches shows the placeholder message.
        if (filteredLeaves.size() == 0) {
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
            return new PendingAlertViewHolder(view);
        } else {
            view = inflater.inflate(R.layout.row_all_pending_leave_applications, parent, false);
            return new PendingLeaveViewHolder(view);
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        int
                VIEW_TYPE_LIST_EMPTY = 77777;
        if (getItemViewType(position) == VIEW_TYPE_LIST_EMPTY) {
            ((PendingAlertViewHolder) holder).messageText.setText("No Pending Leave Applications Found");
        } else {
            final PendingLeaveViewHolder
                    leaveHolder = (PendingLeaveViewHolder) holder;
            LeaveModel
                    leaveModel = filteredLeaves.get(position);

            leaveHolder.employeeName.setText(leaveModel.getEmployeeName());
            leaveHolder.employeeDesignation.setText(leaveModel.getEmployeeDesignation());
            leaveHolder.leaveTypeText.setText(leaveModel.getLeaveType());
            leaveHolder.periodText.setText(leaveModel.getFromDate().concat(" - ").concat(leaveModel.getToDate()));
            leaveHolder.requestedDaysText.setText(String.valueOf(leaveModel.getTotalRequestedDay()).concat(" days"));
            leaveHolder.reasonText.setText(leaveModel.getLeaveReason());
            leaveHolder.entryDateText.setText(leaveModel.getLeaveEntryDate());
            // Holders are recycled, so the reject area's visibility and text are reset from the
            // model on every bind. Without this, a row could keep a previous row's state.
            if (leaveModel.isLeaveRejectOptionEnable()) {
                leaveHolder.rejectLayout.setVisibility(View.VISIBLE);
                leaveHolder.rejectReasonEdit.setText(leaveModel.getLeaveRejectReason());
            } else {
                leaveHolder.rejectLayout.setVisibility(View.GONE);
                leaveHolder.rejectReasonEdit.setText("");
            }

            // The proof icon appears only when the proof name is non-blank; its tap opens the URI
            // stored in the tag below.
            if (leaveModel.getProofName() != null && leaveModel.getProofName().trim().length() > 0) {
                leaveHolder.proofIcon.setVisibility(View.VISIBLE);
            } else {
                leaveHolder.proofIcon.setVisibility(View.GONE);
            }

            if (leaveModel.getEmployeeProfileImage() != null && leaveModel.getEmployeeProfileImage().trim().length() > 0) {
                AppUtils.loadImage(activity, leaveModel.getEmployeeProfileImage(), leaveHolder.profileImage, ContextCompat.getDrawable(activity, R.drawable.img_module_user_profile));
            } else {
                AppUtils.loadDefaultImage(activity, leaveHolder.profileImage, ContextCompat.getDrawable(activity, R.drawable.img_module_user_profile));
            }

            leaveHolder.rejectReasonEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Looks up the model at the holder's current position. The typed reason is
                    // stored on it and on the equal model in allLeaves, so a later filter, which
                    // rebuilds from allLeaves, still shows the text.
                    LeaveModel
                            leaveModel1 = filteredLeaves.get(holder.getAdapterPosition());
                    for (LeaveModel model : allLeaves) {
                        if (model.equals(leaveModel1)) {
                            model.setLeaveRejectReason(s.toString());
                            break;
                        }
                    }
                    leaveModel1.setLeaveRejectReason(s.toString());
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            leaveHolder.approveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position given is the current adapter position, an index into
                    // filteredLeaves. The listener is called with no null check, so one must be
                    // supplied to the constructor.
                    listener.onLeaveDecision(filteredLeaves.get(holder.getAdapterPosition()), holder.getAdapterPosition(), true);
                }
            });

            leaveHolder
                    .rejectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Rejecting takes two taps. The first tap, made while the option is off or the
                    // reason area is hidden, turns the option on and shows the area. The second
                    // tap sends the rejection only if a non-blank reason was typed; otherwise a
                    // toast asks for one.
                    if (filteredLeaves.get(holder.getAdapterPosition()).isLeaveRejectOptionEnable() && leaveHolder.rejectLayout.getVisibility() == View.VISIBLE) {
                        if (leaveHolder.rejectReasonEdit.getText().toString().trim().length() > 0) {
                            listener.onLeaveDecision(filteredLeaves.get(holder.getAdapterPosition()), holder.getAdapterPosition(), false);
                        } else {
                            Toast.makeText(activity, activity.getString(R.string.msg_enter_leave_reject_reason), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // The flag is set on both the equal model in allLeaves and the displayed
                        // one, so the area stays open after a rebind or re-filter.
                        LeaveModel
                                leaveModel1 = filteredLeaves.get(holder.getAdapterPosition());
                        for (LeaveModel model : allLeaves) {
                            if (model.equals(leaveModel1)) {
                                model.setLeaveRejectOptionEnable(true);
                                break;
                            }
                        }
                        leaveModel1.setLeaveRejectOptionEnable(true);
                        leaveHolder.rejectLayout.setVisibility(View.VISIBLE);
                    }
                }
            });

            leaveHolder.optionsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PopupMenu
                            popupMenu = new PopupMenu(activity, leaveHolder.optionsButton);
                    popupMenu.inflate(R.menu.menu_user_leave);
                    popupMenu.getMenu().findItem(R.id.item_edit).setVisible(false);
                    popupMenu.getMenu().findItem(R.id.item_delete).setVisible(false);
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.item_call:
                                    // Dials the stored mobile number as it is, with no dialer code
                                    // added.
                                    AppUtils.dialPhone(activity, filteredLeaves.get(holder.getAdapterPosition()).getEmployeeMobileNo());
                                    break;
                                case R.id.item_leave_view_history:
                                    LeaveModel
                                            leaveModel1 = filteredLeaves.get(holder.getAdapterPosition());
                                    if (leaveModel1 != null) {
                                        // Builds a minimal PersonModel from the leave's employee
                                        // key, name, designation and image. This is all
                                        // LeaveStatusFragment receives under "PersonModel".
                                        PersonModel
                                                personModel = new PersonModel();
                                        personModel.setFirebaseKey(leaveModel1.getEmployeeFirebaseKey());
                                        personModel.setName(leaveModel1.getEmployeeName());
                                        personModel.setDesignation(leaveModel1.getEmployeeDesignation());
                                        personModel.setProfileImage(leaveModel1.getEmployeeProfileImage());
                                        Bundle
                                                bundle = new Bundle();
                                        bundle.putSerializable("PersonModel", personModel);
                                        // Either dashboard can host the history screen; from any
                                        // other activity this choice does nothing.
                                        if (activity instanceof AdminDashboardActivity) {
                                            ((AdminDashboardActivity) activity).showFullScreenFragment(new LeaveStatusFragment(), bundle);
                                        } else if (activity instanceof UserDashboardActivity) {
                                            ((UserDashboardActivity) activity).showFullScreenFragment(new LeaveStatusFragment(), bundle);
                                        }
                                    }
                                    break;
                            }
                            return (false);
                        }
                    });
                    popupMenu.show();
                }
            });
            // The click reads the URI back from the tag and casts it to String, so the tag must
            // hold a String or null.
            leaveHolder.proofIcon.setTag(leaveModel.getProofUri());
            leaveHolder.proofIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppUtils.openProof(activity, (String) view.getTag());
                }
            });
        }
    }

    /**
     * Clears allLeaves and points filteredLeaves back at it, so the two are again the same list
     * object.
     */
    public void clearAllLeaves() {
        allLeaves.clear();
        filteredLeaves = allLeaves;
        notifyDataSetChanged();
    }

    public void removeLeaveAt(int position) {
        LeaveModel
                leaveModel1 = filteredLeaves.get(position);
        filteredLeaves.remove(position);
        allLeaves.remove(leaveModel1);
        // Animates just this row out; the rows after it shift up by one.
        notifyItemRemoved(position);
    }

    public int getAllLeavesCount() {
        // Counts all applications and ignores any active filter, so 10 loaded with 2 shown still
        // returns 10.
        if (allLeaves != null) {
            return (allLeaves.size());
        } else {
            return (0);
        }
    }

    @Override
    public Filter getFilter() {
        // A new Filter is made on each call, and all of them share the adapter's lists.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String
                        searchKey = charSequence.toString();

                // An empty query shows allLeaves itself, not a copy; otherwise names are matched
                // by case-insensitive substring, e.g. "an" matches "Anita".
                // Runs on the filter's worker thread, so it fills a local of the same name; only
                // publishResults, on the main thread, replaces the displayed list.
                List<LeaveModel> filteredLeaves;
                if (searchKey.isEmpty()) {
                    filteredLeaves = allLeaves;
                } else {
                    List<LeaveModel>
                            tempLeaves = new ArrayList<>();
                    for (LeaveModel leaveModel : allLeaves) {
                        // Both sides are lowercased with the default locale. The kept items are
                        // the same model objects as in allLeaves, not copies.
                        if (leaveModel.getEmployeeName().toLowerCase().contains(searchKey.toLowerCase())) {
                            tempLeaves.add(leaveModel);
                        }
                    }
                    filteredLeaves = tempLeaves;
                }
                FilterResults
                        results = new FilterResults();
                results.values = filteredLeaves;
                return (results);
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The cast holds because performFiltering returns either allLeaves or a new
                // ArrayList.
                filteredLeaves = (ArrayList<LeaveModel>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * leavePosition is the row's index in filteredLeaves at tap time. isApprove is true for
     * approve and false for a reject sent with a reason.
     */
    public interface OnPendingLeaveActionListener {
        void onLeaveDecision(LeaveModel leaveModel, int leavePosition, boolean isApprove);
    }

    /**
     * Holds the views for one application; approve and reject are TextViews used as buttons.
     */
    public class PendingLeaveViewHolder extends RecyclerView.ViewHolder {
        ImageView
                profileImage,
                proofIcon;
        TextView
                employeeName,
                employeeDesignation,
                leaveTypeText,
                periodText,
                requestedDaysText,
                reasonText,
                entryDateText,
                approveButton,
                rejectButton;
        LinearLayout
                rejectLayout;
        EditText
                rejectReasonEdit;
        Button
                optionsButton;

        PendingLeaveViewHolder(View view) {
            super(view);

            profileImage = view.findViewById(R.id.iv_user_profile_image);
            employeeName = view.findViewById(R.id.tv_employee_name);
            employeeDesignation = view.findViewById(R.id.tv_employee_designation);
            optionsButton = view.findViewById(R.id.btn_options);
            leaveTypeText = view.findViewById(R.id.tv_leave_type);
            proofIcon = view.findViewById(R.id.iv_proof_attachment);
            periodText = view.findViewById(R.id.tv_leave_period);
            requestedDaysText = view.findViewById(R.id.tv_leave_requested_days);
            reasonText = view.findViewById(R.id.tv_leave_reason);
            entryDateText = view.findViewById(R.id.tv_leave_entry_date);
            rejectLayout = view.findViewById(R.id.ll_leave_reject_reason);
            rejectReasonEdit = view.findViewById(R.id.et_leave_reject_reason);
            approveButton = view.findViewById(R.id.tv_approve_leave);
            rejectButton = view.findViewById(R.id.tv_reject_leave);
        }
    }

    /**
     * Holder for the placeholder row shown when no application is displayed.
     */
    public class PendingAlertViewHolder extends RecyclerView.ViewHolder {
        TextView
                messageText;
        PendingAlertViewHolder(View view) {
            super(view);
            messageText = view.findViewById(R.id.tvAlertMessage);
        }
    }
}
