/*
 * On Yes, closes the confirmation dialog, then passes the leave, its list position and the
 * approve/reject choice to the pending-leaves fragment.
 */
package app.leave.ui;

import android.view.View;

class ConfirmYesListener implements View.OnClickListener {

    private final ConfirmDialogShowListener showListener;

    ConfirmYesListener(ConfirmDialogShowListener showListener){
        this.showListener = showListener;
    }
    @Override
    public void onClick(View view) {
        showListener.dialog.dismiss();
        showListener.listener.pendingFragment.updateLeaveStatus(showListener.leave, showListener.position, showListener.approved);
    }
}
