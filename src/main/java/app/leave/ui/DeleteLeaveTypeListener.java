/*
 * Responds to a leave type picked in the adapter by asking for confirmation in an alert dialog.
 * Yes hands the model and its row position to ConfirmDeleteListener, which does the delete, and
 * cancel only dismisses the dialog.
 */
package app.leave.ui;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import app.adapter.LeaveTypeAdapter;

import in.belralia.leaveapplication.R;
import in.belralia.leaveapplication.model.LeaveTypeModel;

class DeleteLeaveTypeListener implements LeaveTypeAdapter.OnLeaveTypeClickListener {
    final LeaveTypeListFragment fragment;

    DeleteLeaveTypeListener(LeaveTypeListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLeaveTypeSelected(final LeaveTypeModel leaveTypeModel, final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
        builder.setTitle("Delete Leave Type");
        builder.setMessage("Are you sure to delete '".concat(leaveTypeModel.getLeaveType()).concat("' leave type ?")).setCancelable(true).setPositiveButton(fragment.getString(R.string.action_yes), new ConfirmDeleteListener(this, leaveTypeModel, position)).setNegativeButton(fragment.getString(R.string.action_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = builder.create();
        // Outside touches and the back key are both turned off, so the dialog closes only through
        // one of its two buttons.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        alertDialog.show();
    }
}
