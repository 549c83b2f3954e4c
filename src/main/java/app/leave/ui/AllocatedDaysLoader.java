/*
 * Sums the allocated days of every leave type in one database snapshot and sends the total, paired
 * with the person it was loaded for, to an RxJava Flowable emitter. Each callback emits one pair
 * and then completes the stream. A subscriber therefore gets a single value per person whether the
 * read succeeds or is cancelled.
 */
package app.leave.ui;

import android.util.Pair;

import androidx.annotation.NonNull;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import io.reactivex.FlowableEmitter;

import in.belralia.leaveapplication.model.LeaveTypeModel;
import in.belralia.leaveapplication.model.PersonModel;

class AllocatedDaysLoader implements ValueEventListener {
    final PersonModel person;
    final FlowableEmitter<Pair<PersonModel, Double>> emitter;

    AllocatedDaysLoader(UserListFragment2 fragment, PersonModel person, FlowableEmitter<Pair<PersonModel, Double>> emitter) {
        this.person = person;
        this.emitter = emitter;
    }

    @Override
    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
        // Starting at zero means a missing node gives a total of 0.0. For example, two children
        // with 12 and 8 allocated days give 20.0.
        double totalAllocatedLeaves = 0;
        if (dataSnapshot.exists()) {
            for (DataSnapshot dataSnapshot1 : dataSnapshot.getChildren()) {
                LeaveTypeModel leaveType = dataSnapshot1.getValue(LeaveTypeModel.class);
                totalAllocatedLeaves = totalAllocatedLeaves + leaveType.getAllocatedDays();
            }
        }
        Pair<PersonModel, Double> pair = new Pair<>(person, totalAllocatedLeaves);
        emitter.onNext(pair);
        emitter.onComplete();
    }

    @Override
    public void onCancelled(@NonNull DatabaseError databaseError) {
        // A cancelled read reports a total of 0.0 rather than an error, so the stream for this
        // person still completes normally.
        Pair<PersonModel, Double> pair = new Pair<>(person, Double.valueOf(String.valueOf(0)));
        emitter.onNext(pair);
        emitter.onComplete();
    }
}
