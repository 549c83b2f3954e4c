/*
 * Handles the approve/reject confirm button: it dismisses the dialog, then passes the leave, row
 * position and approve flag kept in its ApproveRejectDialogListener to
 * EmployeeLeaveFragment.confirmUpdateLeaveStatus.
 */
package app.leave.ui;

import android.view.View;

class ApproveRejectConfirmListener implements View.OnClickListener {
    final ApproveRejectDialogListener dialogListener;

    ApproveRejectConfirmListener(ApproveRejectDialogListener dialogListener){
        this.dialogListener = dialogListener;
    }

    @Override
    public void onClick(View view) {
        dialogListener.dialog.dismiss();
        EmployeeLeaveFragment.confirmUpdateLeaveStatus(dialogListener.actionListener.fragment, dialogListener.leave, dialogListener.position, dialogListener.approve);
    }
}
