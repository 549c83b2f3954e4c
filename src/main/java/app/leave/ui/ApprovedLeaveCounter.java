/*
 * Receives one single-value read of leave records and reports the approved days for one leave type
 * to an RxJava Emitter. onDataChange emits exactly one Pair of the leave type and its total, then
 * completes, while onCancelled converts the database error to an exception and emits it as an
 * error instead.
 */
package app.leave.ui;

import android.util.Pair;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import io.reactivex.Emitter;

import in.belralia.leaveapplication.model.LeaveModel;
import in.belralia.leaveapplication.model.LeaveTypeModel;

// Sums the requested days of the approved leaves and emits the total together with the leave type.
class ApprovedLeaveCounter implements ValueEventListener {

    final Emitter callback;
    final LeaveTypeModel leaveType;

    ApprovedLeaveCounter(LeaveStatusFragment context, LeaveTypeModel leaveTypeModel, Emitter callback) {
        this.leaveType = leaveTypeModel;
        this.callback = callback;
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        double count = 0.0;

        if (dataSnapshot.exists()) {
            for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                LeaveModel leaveModel = snapshot.getValue(LeaveModel.class);
                // Only records whose status equals "APPROVE" exactly are counted; for example,
                // approved records of 1.5 and 2 days plus a pending one give 3.5.
                if (leaveModel.getLeaveStatus().equals("APPROVE")) {
                    count += leaveModel.getTotalRequestedDay();
                }
            }
        }

        // An empty or missing snapshot still emits a pair with 0.0 before completing.
        Pair<LeaveTypeModel, Double> pair = new Pair<>(leaveType, count);
        callback.onNext(pair);
        callback.onComplete();
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
        callback.onError(databaseError.toException());

    }
}
