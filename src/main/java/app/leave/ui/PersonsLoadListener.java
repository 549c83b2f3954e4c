/*
 * Turns one read of the company's user records into a single list of PersonModel, each stamped
 * with its record key. The list is emitted once, followed by completion, and a cancelled read
 * becomes a stream error.
 */
package app.leave.ui;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import io.reactivex.FlowableEmitter;

import in.belralia.leaveapplication.model.PersonModel;

import java.util.ArrayList;

class PersonsLoadListener implements ValueEventListener {

    private final FlowableEmitter emitter;

    PersonsLoadListener(PendingLeavesFragment fragment,
                        FlowableEmitter emitter){

        this.emitter = emitter;
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        ArrayList<PersonModel> persons = new ArrayList<>();
        for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {

            PersonModel person =
                    postSnapshot.getValue(PersonModel.class);
            // The key becomes the path segment for that user's leave query, and
            // EmployeeLeavesLoadListener copies it onto each pending leave.
            person.setFirebaseKey(postSnapshot.getKey());
            persons.add(person);
        }
        // An empty or missing node yields an empty list. No per-user queries follow, and the
        // fragment receives an empty result.
        emitter.onNext(persons);
        emitter.onComplete();
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
        emitter.onError(databaseError.toException());

    }
}
