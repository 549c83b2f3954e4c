/*
 * Converts one single-value read of the person records into one list emission for an RxJava
 * emitter. The fragment's employee query feeds it, and completing right after the emission lets
 * the downstream flatMap and toList steps finish.
 */
package app.leave.ui;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import io.reactivex.FlowableEmitter;

import in.belralia.leaveapplication.model.PersonModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the person list once and completes; a cancelled read ends the stream with the error.
 */
class PersonListListener2 implements ValueEventListener {

    final FlowableEmitter<List<PersonModel>> emitter;

    PersonListListener2(FlowableEmitter<List<PersonModel>> emitter) {
        this.emitter = emitter;
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {

        ArrayList<PersonModel> contactList = new ArrayList<PersonModel>();
        // There is no exists() check here; a missing node has no children, so an empty list is
        // emitted.
        for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
            PersonModel person = snapshot.getValue(PersonModel.class);
            person.setFirebaseKey(snapshot.getKey());
            contactList.add(person);
        }
        emitter.onNext(contactList);
        emitter.onComplete();

    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
        emitter.onError(databaseError.toException());

    }


}
