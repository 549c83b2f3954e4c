/*
 * Shows leave requests as RecyclerView rows and, per row, decides which of approve, reject and
 * delete to offer. The choice depends on the request's status, whether the request was sent to the
 * signed-in user (compared by a key read from Prefs) and an admin flag read once from Prefs in the
 * constructor. Rejecting takes two taps: the first reveals a reason box whose text is written back
 * into the LeaveModel as it is typed, and the second forwards the request to the
 * LeaveRequestListener only if a reason was entered. Delete also goes to the listener, while call
 * and proof taps go straight to AppUtils. An empty list is shown as one message row.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.leave.util.AppUtils;
import app.leave.util.Prefs;
import in.belralia.leaveapplication.R;
import in.belralia.leaveapplication.model.LeaveModel;

import java.util.ArrayList;

public class LeaveRequestAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LeaveRequestListener listener;
    /**
     * Replaced by the constructor's list, so the adapter reads and mutates the caller's LeaveModel
     * objects directly.
     */
    ArrayList<LeaveModel> leaves = new ArrayList<>();
    private final Activity activity;
    /**
     * Read once from Prefs when the adapter is built; a later change to that preference is not
     * seen by an existing adapter.
     */
    private boolean isAdminUser = false;

    public LeaveRequestAdapter(Activity activity, ArrayList<LeaveModel> list, String adminFireBaseKey, LeaveRequestListener listener) {
        this.activity = activity;
        this.leaves = list;
        this.listener = listener;
        isAdminUser = Prefs.getBoolean("KEY_IS_ADMIN_USER", false);

    }


    @Override
    public int getItemCount() {
        // Returns 1 for an empty list so the empty-state row can appear.
        return leaves.size() > 0 ? leaves.size() : 1;
    }

    @Override
    public int getItemViewType(int position) {
        // All positions report the empty view type while there are no leaves, matching the single
        // row counted above.
        if (leaves.size() == 0) {
            return 77777;
        }
        return super.getItemViewType(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(activity);
        // The inflated layout must match the holder class onBindViewHolder casts to for this view
        // type.
        if (viewType == 77777)
            return new LeaveEmptyStateViewHolder(inflater.inflate(R.layout.nothing_yet, parent, false));
        return new LeaveRequestViewHolder(inflater.inflate(R.layout.row_leave_applications, parent, false));

    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        if (getItemViewType(position) == 77777) {
            ((LeaveEmptyStateViewHolder) viewHolder).messageText.setText("No Leave Requests Found");
        } else {
            LeaveRequestViewHolder holder = (LeaveRequestViewHolder) viewHolder;
            LeaveModel model = leaves.get(position);

            holder.leaveTypeText.setText(model.getLeaveType());
            holder.leavePeriodText.setText(model.getFromDate().concat(" - ").concat(model.getToDate()));
            holder.requestedDaysText.setText((String.valueOf(model.getTotalRequestedDay())).concat(" days"));
            holder.leaveReasonText.setText(model.getLeaveReason());
            holder.sendToText.setText(model.getNameOfEmployeeToWhomLeaveRequestSend());
            holder.entryDateText.setText(model.getLeaveEntryDate());


            // Holders are recycled, so every action button is hidden first and only the ones this
            // row qualifies for are shown again below; otherwise a previous row's buttons would
            // remain visible.
            holder.approveButton.setVisibility(View.GONE);
            holder.rejectButton.setVisibility(View.GONE);
            holder.deleteButton.setVisibility(View.GONE);


            // The proof icon appears only when the request has a non-blank proof name.
            if (model.getProofName() != null && model.getProofName().trim().length() > 0) {
                holder.proofImageView.setVisibility(View.VISIBLE);
            } else {
                holder.proofImageView.setVisibility(View.GONE);
            }

            /*
             * For Leave reject reason section
             * */
            String leaveStatus = model.getLeaveStatus();
            // The reason box is shown for a pending request only after its reject option was
            // switched on by a first tap on reject. Refilling the box from the model restores text
            // typed before the row was recycled.
            if (leaveStatus.equals("PENDING") && model.isLeaveRejectOptionEnable()) {
                holder.rejectReasonLayout.setVisibility(View.VISIBLE);
                holder.rejectReasonInput.setText(model.getLeaveRejectReason());

            } else {
                holder.rejectReasonLayout.setVisibility(View.GONE);
                // Clearing the box keeps a recycled row from showing another request's reason.
                holder.rejectReasonInput.setText("");
            }

            /*
             * For Admin Reject Reason Section
             * */
            if (leaveStatus.equals("REJECT")) {
                holder.adminRejectReasonLayout.setVisibility(View.VISIBLE);
                holder.adminRejectReasonText.setText(model.getLeaveRejectReason());

            } else {
                holder.adminRejectReasonLayout.setVisibility(View.GONE);
            }

            /*
            * For other information section
            * */

            if (!leaveStatus.equals("PENDING")) {
                holder.approveRejectDateLayout.setVisibility(View.VISIBLE);
                holder.approveRejectDateText.setText(model.getLeaveApproveRejectDate());
            } else {
                holder.approveRejectDateLayout.setVisibility(View.GONE);
            }


            if (!isAdminUser) {
                if (leaveStatus.equals("PENDING")) {
                    /*
                     * For normal user those who are created the leave request
                     */
                    if (model.getFireBaseKeyOfEmployeeToWhomLeaveRequestSend().equals(Prefs.getString("KEY_USER_FIREBASE_KEY", ""))) {
                        holder.approveButton.setVisibility(View.VISIBLE);
                        holder.rejectButton.setVisibility(View.VISIBLE);
                    } else {
                        holder.deleteButton.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    // Among settled requests, only rejected ones not addressed to the current user
                    // get delete; approved ones get no button.
                    if (leaveStatus.equals("REJECT") && !model.getFireBaseKeyOfEmployeeToWhomLeaveRequestSend().equals(Prefs.getString("KEY_USER_FIREBASE_KEY", ""))) {
                        holder.deleteButton.setVisibility(View.VISIBLE);
                    }
                }
            } else {

                //---------- Admin User Status -----------

                if (leaveStatus.equals("PENDING")) {
                    // Admins only get approve and reject, and only on pending requests addressed
                    // to them; they never get delete here.
                    if (model.getFireBaseKeyOfEmployeeToWhomLeaveRequestSend().equals(Prefs.getString("KEY_USER_FIREBASE_KEY", ""))) {
                        holder.approveButton.setVisibility(View.VISIBLE);
                        holder.rejectButton.setVisibility(View.VISIBLE);
                    }
                }

            }


            holder.approveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Approval is reported at once with true, using the holder's current position.
                    listener.onApproveOrRejectRequested(leaves.get(holder.getAdapterPosition()), holder.getAdapterPosition(), true);

                }
            });

            holder.rejectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The second tap submits, but only while the reason box is visible and holds
                    // non-blank text; a blank reason shows a toast and nothing is sent.
                    if (leaves.get(holder.getAdapterPosition()).isLeaveRejectOptionEnable() && holder.rejectReasonLayout.getVisibility() == View.VISIBLE) {
                        if (holder.rejectReasonInput.getText().toString().trim().length() > 0) {
                            listener.onApproveOrRejectRequested(leaves.get(holder.getAdapterPosition()), holder.getAdapterPosition(), false);
                        } else {
                            Toast.makeText(activity, activity.getString(R.string.msg_enter_leave_reject_reason), Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        // The first tap records on the model that the reject option is enabled, so
                        // the reason box stays open when the row is rebound.
                        leaves.get(holder.getAdapterPosition()).setLeaveRejectOptionEnable(true);
                        holder.rejectReasonLayout.setVisibility(View.VISIBLE);
                    }


                }
            });
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Unlike the other buttons, this passes the model and position captured when
                    // the row was bound, not the holder's current position.
                    listener.onDeleteRequested(model, position);

                }
            });

            holder.rejectReasonInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                    // leaveStatus is the status captured at bind time. Typed text is saved into
                    // the model only for pending requests, which are the only ones whose reason
                    // box can be shown.
                    if (leaveStatus.equals("PENDING")) {
                        leaves.get(holder.getAdapterPosition()).setLeaveRejectReason(charSequence.toString());
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });


            holder.callButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dials the number of the employee the request was sent to.
                    AppUtils.dialPhone(activity, model.getMobileNoOfEmployeeToWhomLeaveRequestSend());

                }
            });


            // The proof address is kept as the view's tag and read back on click, so the listener
            // needs no reference to the model.
            holder.proofImageView.setTag(model.getProofUri());
            holder.proofImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    AppUtils.openProof(activity, (String) view.getTag());
                }
            });


        }
    }

    public class LeaveRequestViewHolder extends RecyclerView.ViewHolder {


        TextView leaveTypeText, leavePeriodText, requestedDaysText, leaveReasonText, sendToText, entryDateText;
        ImageView callButton, proofImageView;
        TextView deleteButton, approveButton, rejectButton, adminRejectReasonText, approveRejectDateText;
        LinearLayout rejectReasonLayout, adminRejectReasonLayout, approveRejectDateLayout;
        EditText rejectReasonInput;

        /**
         * Finds every view once per holder; onBindViewHolder then only toggles visibility and
         * text.
         */
        LeaveRequestViewHolder(View view) {
            super(view);
            leaveTypeText = (TextView) view.findViewById(R.id.tv_leave_type);
            entryDateText = (TextView) view.findViewById(R.id.tv_leave_entry_date);
            proofImageView = (ImageView) view.findViewById(R.id.iv_proof_attachment);
            leavePeriodText = (TextView) view.findViewById(R.id.tv_leave_period);
            requestedDaysText = (TextView) view.findViewById(R.id.tv_leave_requested_days);
            leaveReasonText = (TextView) view.findViewById(R.id.tv_leave_reason);
            sendToText = (TextView) view.findViewById(R.id.tv_leave_request_send_to);
            callButton = (ImageView) view.findViewById(R.id.iv_call_to_person_who_approves_leave);

            // For normal user when he or she put some reason to reject
            rejectReasonLayout = (LinearLayout) view.findViewById(R.id.ll_leave_reject_reason);
            rejectReasonInput = (EditText) view.findViewById(R.id.et_leave_reject_reason);

            // For admin user
            adminRejectReasonLayout = (LinearLayout) view.findViewById(R.id.ll_admin_leave_reject_reason);
            adminRejectReasonText = (TextView) view.findViewById(R.id.tv_admin_leave_reject_reason);

            // For showing approve reject date
            approveRejectDateLayout = (LinearLayout) view.findViewById(R.id.ll_leave_approve_reject_date);
            approveRejectDateText = (TextView) view.findViewById(R.id.tv_leave_approve_reject_date);


            deleteButton = (TextView) view.findViewById(R.id.tv_delete_leave_request);
            approveButton = (TextView) view.findViewById(R.id.tv_approve_leave_request);
            rejectButton = (TextView) view.findViewById(R.id.tv_reject_leave_request);


        }
    }

    public class LeaveEmptyStateViewHolder extends RecyclerView.ViewHolder {

        TextView messageText;

        LeaveEmptyStateViewHolder(View view) {
            super(view);
            messageText = (TextView) view.findViewById(R.id.tvAlertMessage);
        }
    }

    /**
     * Receives decisions from the rows; isApproved is true for approve and false for a reject that
     * has a non-blank reason.
     */
    public interface LeaveRequestListener {
        void onApproveOrRejectRequested(LeaveModel model, int position, boolean isApproved);

        void onDeleteRequested(LeaveModel model, int position);
    }
}
