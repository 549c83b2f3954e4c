/*
 * Turns one single-value read of a person's leave records into one (person, leave list) pair on an
 * RxJava emitter, then completes the emitter. Each child of the snapshot becomes a LeaveModel
 * carrying its key. A snapshot that does not exist yields an empty list instead of no emission, so
 * the person still reaches the downstream join.
 */
package app.leave.ui;

import android.util.Pair;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import io.reactivex.FlowableEmitter;

import in.belralia.leaveapplication.model.LeaveModel;
import in.belralia.leaveapplication.model.PersonModel;

import java.util.ArrayList;

/*
* โหลดข้อมูลวันลาของพนักงานจาก Firebase
* */
class LeaveRecordsListener implements ValueEventListener {

    final FlowableEmitter<Pair<PersonModel, ArrayList<LeaveModel>>> emitter;
    final PersonModel person;

    LeaveRecordsListener(PersonModel person, FlowableEmitter<Pair<PersonModel, ArrayList<LeaveModel>>> emitter) {
        this.person = person;
        this.emitter = emitter;
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        Pair<PersonModel, ArrayList<LeaveModel>> pair;
        ArrayList<LeaveModel> leaveModelArrayList = new ArrayList<LeaveModel>();
        if (dataSnapshot.exists()) {
            for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                LeaveModel leaveModel = snapshot.getValue(LeaveModel.class);
                // The child key is stored on the model so later code can address this exact record
                // by its database key.
                leaveModel.setFirebaseKey(snapshot.getKey());
                leaveModelArrayList.add(leaveModel);
            }
        }
        pair = new Pair<>(person, leaveModelArrayList);
        emitter.onNext(pair);
        // Completing after one emission lets the collecting step in the fragment finish; a
        // cancelled read ends the join with the error.
        emitter.onComplete();
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
        emitter.onError(databaseError.toException());

    }
}
