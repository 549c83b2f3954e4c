package app.leave.ui;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import g.b.d_2;

import in.belralia.leaveapplication.model.PersonModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the person list once and completes; a cancelled read emits nothing, so the stream never
 * finishes.
 */
class PersonListListener2 implements ValueEventListener {

    final d_2<List<PersonModel>> emitter;

    PersonListListener2(d_2<List<PersonModel>> emitter) {
        this.emitter = emitter;
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {

        ArrayList<PersonModel> contactList = new ArrayList<PersonModel>();
        for (DataSnapshot snapshot : dataSnapshot.b()) {
            PersonModel person = snapshot.getValue(PersonModel.class);
            // The node key is kept on the model because delete and the per-person queries address
            // records by it.
            person.setFirebaseKey(snapshot.c());
            contactList.add(person);
        }
        emitter.a(contactList);
        emitter.a();

    }

    @Override
    public void onCancelled(DatabaseError databaseError) {

    }


}
