/*
 * Reads one snapshot of a leave-types node, converts every child to a LeaveTypeModel, and emits
 * the list once through an RxJava emitter before completing. A cancelled read is passed on as an
 * error.
 */
package app.leave.ui;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import io.reactivex.FlowableEmitter;

import in.belralia.leaveapplication.model.LeaveTypeModel;

import java.util.ArrayList;
import java.util.List;

class LeaveTypesListener2 implements ValueEventListener {
    final FlowableEmitter<List<LeaveTypeModel>> callback;

    /**
     * The fragment argument is ignored; only the emitter is kept, assigned unchecked from its raw
     * type.
     */
    LeaveTypesListener2(LeaveStatusFragment leaveStatusFragment, FlowableEmitter emitter) {
        this.callback = emitter;
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        List<LeaveTypeModel> leaveTypes = new ArrayList<>();
        // A missing node produces an empty list, so the downstream chain completes with no
        // per-type queries.
        if (dataSnapshot.exists()) {
            for (DataSnapshot child : dataSnapshot.getChildren()) {
                LeaveTypeModel leaveTypeModel = child.getValue(LeaveTypeModel.class);
                leaveTypes.add(leaveTypeModel);
            }
        }
        callback.onNext(leaveTypes);
        callback.onComplete();
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
        // Converts the database error to an exception so the subscriber's error handler receives
        // it.
        callback.onError(databaseError.toException());
    }
}
