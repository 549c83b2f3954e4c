/*
 * Closes the remove confirmation held by its RemoveDialogListener when the negative button is
 * pressed; nothing else changes.
 */
package app.leave.ui;

import android.view.View;

class RemoveCancelListener implements View.OnClickListener {
    final RemoveDialogListener dialogListener;

    RemoveCancelListener(RemoveDialogListener dialogListener){

        this.dialogListener = dialogListener;
    }

    @Override
    public void onClick(View view) {
        dialogListener.dialog.dismiss();
    }
}
