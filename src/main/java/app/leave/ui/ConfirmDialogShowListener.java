/*
 * Holds the leave, its list position and the approve/reject choice for one confirmation dialog,
 * and once that dialog is shown hands its Yes and No buttons to ConfirmYesListener and
 * ConfirmNoListener, which read these package-private fields back.
 */
package app.leave.ui;

import android.content.DialogInterface;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import in.belralia.leaveapplication.model.LeaveModel;

class ConfirmDialogShowListener implements DialogInterface.OnShowListener {

    final LeaveActionListener listener;
    final AlertDialog dialog;
    final LeaveModel leave;
    final int position;
    final boolean approved;

    ConfirmDialogShowListener(LeaveActionListener listener,
                              AlertDialog dialog,
                              LeaveModel leave,
                              int position,
                              boolean approved){
        this.listener = listener;
        this.dialog = dialog;
        this.leave = leave;
        this.position = position;
        this.approved = approved;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {

        // The buttons are looked up here because the dialog has them only once shown. A click
        // listener set directly on a button replaces the dialog's own handling, so the dialog no
        // longer closes by itself and each listener must dismiss it.
        Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        button.setOnClickListener(new ConfirmYesListener(this));

        Button button_no = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        button_no.setOnClickListener(new ConfirmNoListener(this));

    }

}
