/*
 * When the view it is set on is clicked, dismisses the dialog stored in its owning
 * DismissOnShowListener.
 */
package app.leave.ui;

import android.view.View;

class DismissClickListener implements View.OnClickListener {

    final DismissOnShowListener owner;

    DismissClickListener(DismissOnShowListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.dialog.dismiss();
    }

}
