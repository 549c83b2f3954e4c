/*
 * Carries the fragment link, dialog, leave and row position for one remove confirmation, and in
 * onShow installs the remove handlers on both buttons, which exist only once the dialog is shown.
 * The handlers replace the default button handling, so each one dismisses the dialog itself.
 */
package app.leave.ui;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import in.belralia.leaveapplication.model.LeaveModel;

class RemoveDialogListener implements DialogInterface.OnShowListener {
    final LeaveActionListener actionListener;
    final AlertDialog dialog;
    final LeaveModel leave;
    final int position;

    RemoveDialogListener(LeaveActionListener actionListener, AlertDialog dialog, LeaveModel leave, int position) {
        this.actionListener = actionListener;
        this.dialog = dialog;
        this.leave = leave;
        this.position = position;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new RemoveConfirmListener(this));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new RemoveCancelListener(this));
    }
}
