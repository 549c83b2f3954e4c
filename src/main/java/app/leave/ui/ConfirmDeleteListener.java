/*
 * Handles the yes button of the delete confirmation. It copies the adapter's current leave types
 * and drops the first entry whose name matches the chosen one. It then writes the remaining list
 * over the person's stored list for the fragment's selected year. The result of the write goes to
 * DeleteSuccessListener or DeleteFailureListener, which use this object to reach the fragment, the
 * deleted model and its row position.
 */
package app.leave.ui;

import android.content.DialogInterface;

import app.adapter.LeaveTypeAdapter;
import app.leave.util.AppUtils;
import app.leave.util.Prefs;

import in.belralia.leaveapplication.application.LeaveApplication;
import in.belralia.leaveapplication.model.LeaveTypeModel;

import java.util.ArrayList;

class ConfirmDeleteListener implements DialogInterface.OnClickListener {
    final DeleteLeaveTypeListener deleteListener;
    final LeaveTypeModel leaveType;
    final int position;

    ConfirmDeleteListener(DeleteLeaveTypeListener deleteListener, LeaveTypeModel leaveType, int position) {
        this.deleteListener = deleteListener;
        this.leaveType = leaveType;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AppUtils.showProgress(deleteListener.fragment.getActivity());
        // The adapter's own list is left alone until the write succeeds. With no adapter the copy
        // stays empty, and an empty list is written.
        ArrayList<LeaveTypeModel> leaveTypes = new ArrayList<>();
        LeaveTypeAdapter leaveTypeAdapter = deleteListener.fragment.adapter;
        if (leaveTypeAdapter != null) {
            leaveTypes.addAll(leaveTypeAdapter.getLeaveTypes());
        }

        for (LeaveTypeModel temp : leaveTypes) {
            if (temp.getLeaveType().equals(leaveType.getLeaveType())) {
                leaveTypes.remove(temp);
                // Breaking right after the removal stops the loop from iterating a list it just
                // changed. Only the first entry matched by name is removed.
                break;
            }
        }
        // Save the remaining leave types in place of the stored list
        LeaveApplication.allocationsReference.e(Prefs.getString("KEY_COMPANY_CODE", "")).e(deleteListener.fragment.person.getFirebaseKey()).e(deleteListener.fragment.year).e("leaveTypes").setValue(leaveTypes).addOnSuccessListener(new DeleteSuccessListener(this)).addOnFailureListener(new DeleteFailureListener(this));
    }
}
