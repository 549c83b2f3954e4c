package app.leave.ui;

import androidx.appcompat.app.AlertDialog;

import app.adapter.PendingLeaveAdapter;

import in.belralia.leaveapplication.R;
import in.belralia.leaveapplication.model.LeaveModel;

import java.util.Objects;

/**
 * Asks for confirmation before a leave is approved or rejected, then hands the choice to the
 * fragment.
 */
class LeaveActionListener implements PendingLeaveAdapter.OnPendingLeaveActionListener {

    final PendingLeavesFragment fragment;

    LeaveActionListener(PendingLeavesFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onLeaveDecision(LeaveModel leaveModel, int position, boolean isApprove) {

        AlertDialog.Builder builder = new AlertDialog.Builder(Objects.requireNonNull(fragment.getActivity()), R.style.CustomDialogTheme);
        builder.b(isApprove ? "APPROVE" : "REJECT");
        // Null click listeners are passed here because ConfirmDialogShowListener sets the real
        // handlers once the dialog is shown.
        builder.a(isApprove ?
                "Are you sure to approve this leave request?" :
                "Are you sure to reject this leave request?")
                .c(fragment.getActivity()
                        .getString(R.string.action_yes), null)
                .a(fragment.getActivity().getString(R.string.action_no), null);

        AlertDialog infoDialog = builder.a();

        infoDialog.setOnShowListener(
                new ConfirmDialogShowListener(LeaveActionListener.this,
                        infoDialog, leaveModel, position, isApprove));
        // The dialog can only close through its Yes or No buttons.
        infoDialog.setCancelable(false);
        infoDialog.setCanceledOnTouchOutside(false);
        infoDialog.show();

    }
}
