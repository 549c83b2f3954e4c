/*
 * Handles the remove confirm button: it dismisses the dialog, then asks
 * EmployeeLeaveFragment.confirmRemoveLeave to delete the kept leave at its row position.
 */
package app.leave.ui;

import android.view.View;

class RemoveConfirmListener implements View.OnClickListener {
    final RemoveDialogListener dialogListener;

    RemoveConfirmListener(RemoveDialogListener dialogListener){
        this.dialogListener = dialogListener;
    }

    @Override
    public void onClick(View view) {
        dialogListener.dialog.dismiss();
        EmployeeLeaveFragment.confirmRemoveLeave(dialogListener.actionListener.fragment, dialogListener.leave, dialogListener.position);
    }
}
