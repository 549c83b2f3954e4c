package app.leave.ui;

import androidx.appcompat.app.AlertDialog;

import app.adapter.LeaveRequestAdapter;

import in.belralia.leaveapplication.R;
import in.belralia.leaveapplication.model.LeaveModel;

import java.util.Objects;

/**
 * Adapter callback that asks for confirmation before a delete or an approve/reject. The builder
 * gets null button actions; the real listeners are attached once the dialog is shown.
 */
class LeaveActionListener implements LeaveRequestAdapter.LeaveRequestListener {

    final EmployeeLeaveFragment fragment;

    LeaveActionListener(EmployeeLeaveFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onDeleteRequested(LeaveModel leave, int position)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(Objects.requireNonNull(fragment.r()),R.style.CustomDialogTheme);
        builder.b("Remove");
        builder
                .a("Are you sure to remove this leave request?")
                .c(fragment.r().getString(R.string.action_yes),null)
                .a(fragment.r().getString(R.string.action_no),null);

        AlertDialog dialog = builder.a();
        dialog.setOnShowListener(new RemoveDialogListener( this, dialog, leave, position));

        // Not cancelable, so the dialog closes only through Yes or No.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public void onApproveOrRejectRequested(LeaveModel leave, int position, boolean approve)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(Objects.requireNonNull(fragment.r()),R.style.CustomDialogTheme);
        builder.b(approve?"APPROVE":"REJECT");
        builder
                .a(approve?"Are you sure to approve this leave application?":"Are you sure to reject this leave application?")
                .c(fragment.r().getString(R.string.action_yes),null)
                .a(fragment.r().getString(R.string.action_no),null);

        AlertDialog dialog = builder.a();
        dialog.setOnShowListener(new ApproveRejectDialogListener( this, dialog, leave, position, approve));

        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
