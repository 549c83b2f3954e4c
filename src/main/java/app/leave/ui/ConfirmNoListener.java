/*
 * Closes the confirmation dialog when No is tapped, leaving the leave and the list untouched.
 */
package app.leave.ui;

import android.view.View;

class ConfirmNoListener implements View.OnClickListener {

    private final ConfirmDialogShowListener showListener;

    ConfirmNoListener(ConfirmDialogShowListener showListener){
        this.showListener = showListener;
    }

    @Override
    public void onClick(View view) {
        showListener.dialog.dismiss();
    }
}
