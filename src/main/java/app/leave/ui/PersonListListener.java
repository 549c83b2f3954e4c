/*
 * Turns a single-value users snapshot into one list of PersonModel objects, each tagged with its
 * database key, and emits it once before completing. An empty snapshot emits an empty list, so the
 * fragment's chain still reaches its subscriber.
 */
package app.leave.ui;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import io.reactivex.FlowableEmitter;

import in.belralia.leaveapplication.model.PersonModel;

import java.util.ArrayList;

class PersonListListener implements ValueEventListener {
    final FlowableEmitter emitter;
    PersonListListener(ApprovalRightsFragment that, FlowableEmitter emitter) {
        this.emitter = emitter;
    }

    @Override
    public void onDataChange(DataSnapshot responseFirebase) {
        ArrayList<PersonModel> model = new ArrayList<>();
        for (DataSnapshot data : responseFirebase.getChildren()) {
            PersonModel user = data.getValue(PersonModel.class);
            user.setFirebaseKey(data.getKey());
            model.add(user);
        }


        emitter.onNext(model);
        emitter.onComplete();
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
        // A cancelled query ends the stream with the exception built by DatabaseError.toException.
        emitter.onError(databaseError.toException());
    }
}
