/*
 * One object serves two adapters, depending on which constructor built it. Built with the
 * pending-leaves fragment, it handles approve/reject decisions on the team list. Built with the
 * employee-leave fragment, it handles delete requests and approve/reject requests. Each
 * constructor fills exactly one fragment field and sets the other to null, so each callback works
 * only through the fragment it expects. Every callback builds a confirmation dialog titled after
 * the action, attaches a show listener carrying the leave, position and choice, and shows the
 * dialog.
 */
package app.leave.ui;

import androidx.appcompat.app.AlertDialog;

import app.adapter.LeaveRequestAdapter;
import app.adapter.PendingLeaveAdapter;

import in.belralia.leaveapplication.R;
import in.belralia.leaveapplication.model.LeaveModel;

import java.util.Objects;

/**
 * Asks for confirmation before a leave is approved or rejected, then hands the choice to the
 * fragment.
 * <p>
 * Adapter callback that asks for confirmation before a delete or an approve/reject. The builder
 * gets null button actions; the real listeners are attached once the dialog is shown.
 */
class LeaveActionListener implements PendingLeaveAdapter.OnPendingLeaveActionListener, LeaveRequestAdapter.LeaveRequestListener {

    /**
     * Read by ConfirmYesListener to apply the decision. It is null when built for
     * EmployeeLeaveFragment.
     */
    final PendingLeavesFragment pendingFragment;
    /**
     * Null when built for PendingLeavesFragment. Only onDeleteRequested and
     * onApproveOrRejectRequested use it.
     */
    final EmployeeLeaveFragment fragment;

    LeaveActionListener(PendingLeavesFragment fragment){
        this.pendingFragment = fragment;
        this.fragment = null;
    }

    LeaveActionListener(EmployeeLeaveFragment fragment){
        this.fragment = fragment;
        this.pendingFragment = null;
    }

    @Override
    public void onLeaveDecision(LeaveModel leaveModel, int position, boolean isApprove) {

        // requireNonNull throws at once if the fragment is no longer attached to an activity,
        // instead of failing later inside the dialog builder.
        AlertDialog.Builder builder = new AlertDialog.Builder(Objects.requireNonNull(pendingFragment.getActivity()), R.style.CustomDialogTheme);
        builder.setTitle(isApprove ? "APPROVE" : "REJECT");
        builder.setMessage(isApprove ?
                "Are you sure to approve this leave request?" :
                "Are you sure to reject this leave request?")
                .setPositiveButton(pendingFragment.getActivity()
                        .getString(R.string.action_yes), null)
                .setNegativeButton(pendingFragment.getActivity().getString(R.string.action_no), null);

        AlertDialog infoDialog = builder.create();

        // The dialog itself is passed along so the show listener can reach its buttons and dismiss
        // it.
        infoDialog.setOnShowListener(
                new ConfirmDialogShowListener(LeaveActionListener.this,
                        infoDialog, leaveModel, position, isApprove));
        // With cancel and outside-touch dismissal off, back presses and taps outside do not close
        // the dialog. It ends only through the Yes or No handlers.
        infoDialog.setCancelable(false);
        infoDialog.setCanceledOnTouchOutside(false);
        infoDialog.show();

    }

    @Override
    public void onDeleteRequested(LeaveModel leave, int position)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(Objects.requireNonNull(fragment.getActivity()),R.style.CustomDialogTheme);
        builder.setTitle("Remove");
        builder
                .setMessage("Are you sure to remove this leave request?")
                .setPositiveButton(fragment.getActivity().getString(R.string.action_yes),null)
                .setNegativeButton(fragment.getActivity().getString(R.string.action_no),null);

        AlertDialog dialog = builder.create();
        // RemoveDialogListener receives the same dialog, plus the leave and position to act on.
        dialog.setOnShowListener(new RemoveDialogListener( this, dialog, leave, position));

        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public void onApproveOrRejectRequested(LeaveModel leave, int position, boolean approve)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(Objects.requireNonNull(fragment.getActivity()),R.style.CustomDialogTheme);
        builder.setTitle(approve?"APPROVE":"REJECT");
        builder
                .setMessage(approve?"Are you sure to approve this leave application?":"Are you sure to reject this leave application?")
                .setPositiveButton(fragment.getActivity().getString(R.string.action_yes),null)
                .setNegativeButton(fragment.getActivity().getString(R.string.action_no),null);

        AlertDialog dialog = builder.create();
        // The approve flag travels with the leave and position, so the Yes handler knows which
        // decision to apply.
        dialog.setOnShowListener(new ApproveRejectDialogListener( this, dialog, leave, position, approve));

        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
