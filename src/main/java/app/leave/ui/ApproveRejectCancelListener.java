/*
 * Closes the approve/reject confirmation held by its ApproveRejectDialogListener when the negative
 * button is pressed, and changes nothing else.
 */
package app.leave.ui;

import android.view.View;

class ApproveRejectCancelListener implements View.OnClickListener {
    final ApproveRejectDialogListener dialogListener;

    ApproveRejectCancelListener(ApproveRejectDialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    @Override
    public void onClick(View view) {
        dialogListener.dialog.dismiss();
    }
}
