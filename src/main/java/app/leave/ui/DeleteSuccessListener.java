/*
 * Finishes a successful delete. It hides the progress indicator, removes the leave type from the
 * adapter at the position captured when the row was chosen, and confirms with a short toast, so
 * the on-screen list changes only after the database write succeeds.
 */
package app.leave.ui;

import android.widget.Toast;

import com.google.android.gms.tasks.OnSuccessListener;

import app.adapter.LeaveTypeAdapter;
import app.leave.util.AppUtils;

class DeleteSuccessListener implements OnSuccessListener<Void> {
    final ConfirmDeleteListener owner;

    DeleteSuccessListener(ConfirmDeleteListener owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(Void aVoid) {
        AppUtils.hideProgress();
        LeaveTypeAdapter leaveTypeAdapter = owner.deleteListener.fragment.adapter;
        if (leaveTypeAdapter != null) {
            leaveTypeAdapter.removeLeaveType(owner.leaveType, owner.position);

        }
        Toast.makeText(owner.deleteListener.fragment.getActivity(), "Leave Type Deleted Successfully.", Toast.LENGTH_SHORT).show();
    }
}
