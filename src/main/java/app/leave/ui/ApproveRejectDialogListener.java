/*
 * Carries the fragment link, dialog, leave, row position and approve flag for one approve/reject
 * confirmation, and in onShow puts its own click handlers on both buttons, since getButton has no
 * button before the dialog is shown. These handlers replace the dialog's default button handling,
 * so each one dismisses the dialog itself.
 */
package app.leave.ui;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import in.belralia.leaveapplication.model.LeaveModel;

class ApproveRejectDialogListener implements DialogInterface.OnShowListener {
    final LeaveActionListener actionListener;
    final AlertDialog dialog;
    final LeaveModel leave;
    final int position;
    final boolean approve;

    ApproveRejectDialogListener(LeaveActionListener actionListener, AlertDialog dialog, LeaveModel leave, int position, boolean approve) {
        this.actionListener = actionListener;
        this.dialog = dialog;
        this.leave = leave;
        this.position = position;
        this.approve = approve;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new ApproveRejectConfirmListener(this));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new ApproveRejectCancelListener(this));
    }
}
