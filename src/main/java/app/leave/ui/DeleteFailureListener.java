/*
 * Reports a failed write of the leave type list: it logs the stack trace, shows the exception
 * message in a long toast and hides the progress indicator that ConfirmDeleteListener showed.
 */
package app.leave.ui;

import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;

import app.leave.util.AppUtils;

class DeleteFailureListener implements OnFailureListener {
    final ConfirmDeleteListener owner;

    DeleteFailureListener(ConfirmDeleteListener owner) {
        this.owner = owner;
    }

    @Override
    public void onFailure(@NonNull Exception e) {
        e.printStackTrace();
        Toast.makeText(owner.deleteListener.fragment.getActivity(), "Failed To Delete Due To : " + e.getMessage(), Toast.LENGTH_LONG).show();
        AppUtils.hideProgress();
    }
}
