/*
 * Turns a single snapshot of one leave type's leave records into a (leave type, used days) pair,
 * sent once through an RxJava emitter and followed by completion. A cancelled read is passed on as
 * an error instead.
 */
package app.leave.ui;

import android.util.Pair;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import io.reactivex.FlowableEmitter;

import in.belralia.leaveapplication.model.LeaveModel;
import in.belralia.leaveapplication.model.LeaveTypeModel;

class LeaveTotalsListener implements ValueEventListener {
    final LeaveTypeModel leaveType;
    final FlowableEmitter<Pair<LeaveTypeModel, Double>> callback;

    /**
     * The fragment argument is not kept. The raw emitter is assigned to the typed field unchecked,
     * so callers must pass an emitter of (LeaveTypeModel, Double) pairs.
     */
    LeaveTotalsListener(AddLeaveFragment addLeaveFragment, LeaveTypeModel leaveTypeModel, FlowableEmitter emitter) {
        this.leaveType = leaveTypeModel;
        this.callback = emitter;
    }


    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        // Sums the requested days of every leave that was not rejected
        double usedDays = 0;
        // A missing node yields zero used days, still emitted as a pair.
        if (dataSnapshot.exists()) {
            for (DataSnapshot child : dataSnapshot.getChildren()) {
                LeaveModel leave = child.getValue(LeaveModel.class);
                // Both pending and approved leaves count as used. For example, 2 approved, 1
                // pending and 3 rejected days sum to 3.0.
                if (!leave.getLeaveStatus().equals("REJECT")) {
                    usedDays += leave.getTotalRequestedDay();
                }
            }
        }
        Pair<LeaveTypeModel, Double> pair = new Pair<>(leaveType, usedDays);
        // Exactly one pair is emitted before completion, so a downstream toList sees one result
        // per leave type.
        callback.onNext(pair);
        callback.onComplete();
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
        callback.onError(databaseError.toException());
    }
}
