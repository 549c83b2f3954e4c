/*
 * After the dialog is shown, fetches its positive button and gives it a DismissClickListener,
 * which reaches back through the dialog field so a tap on that button closes the dialog.
 */
package app.leave.ui;

import android.content.DialogInterface;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

class DismissOnShowListener implements DialogInterface.OnShowListener {

    final AlertDialog dialog;

    DismissOnShowListener(SettingsFragment settingsFragment, AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        button.setOnClickListener(new DismissClickListener(this));
    }
}
