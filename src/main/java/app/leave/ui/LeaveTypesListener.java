/*
 * Turns one read of a leave type node into a list for an RxJava Flowable. Each child becomes a
 * LeaveTypeModel, the whole list is emitted once, and the stream completes. A missing node gives
 * an empty list rather than an error. A cancelled read is passed on as an error built from the
 * database error, so subscribers see either one list or one failure.
 */
package app.leave.ui;

import androidx.annotation.NonNull;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import io.reactivex.FlowableEmitter;

import in.belralia.leaveapplication.model.LeaveTypeModel;

import java.util.ArrayList;
import java.util.List;

class LeaveTypesListener implements ValueEventListener {
    final FlowableEmitter<List<LeaveTypeModel>> callback;

    LeaveTypesListener(AddLeaveFragment fragment, FlowableEmitter<List<LeaveTypeModel>> callback) {
        this.callback = callback;
    }

    @Override
    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
        List<LeaveTypeModel> leaveTypeModels = new ArrayList<>();
        if (dataSnapshot.exists()) {
            for (DataSnapshot dataSnapshot1 : dataSnapshot.getChildren()) {
                LeaveTypeModel leaveTypeModel = dataSnapshot1.getValue(LeaveTypeModel.class);
                leaveTypeModels.add(leaveTypeModel);
            }
        }

        callback.onNext(leaveTypeModels);
        callback.onComplete();
    }

    @Override
    public void onCancelled(@NonNull DatabaseError databaseError) {
        callback.onError(databaseError.toException());

    }
}
