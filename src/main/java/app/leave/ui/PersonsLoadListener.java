package app.leave.ui;

import com.google.firebase.database.a_2;
import com.google.firebase.database.b_2;
import com.google.firebase.database.p;

import g.b.d_2;

import in.belralia.leaveapplication.model.PersonModel;

import java.util.ArrayList;

/**
 * Turns the company's person records into one list, storing each record key on its model.
 */
class PersonsLoadListener implements p {

    private final d_2 emitter;

    PersonsLoadListener(PendingLeavesFragment fragment,
                        d_2 emitter){

        this.emitter = emitter;
    }

    @Override
    public void a(a_2 dataSnapshot) {
        ArrayList<PersonModel> persons = new ArrayList<>();
        for (a_2 postSnapshot : dataSnapshot.b()) {

            PersonModel person =
                    postSnapshot.a(PersonModel.class);
            // The key is kept so each person's leaves can later be read by path.
            person.setFirebaseKey(postSnapshot.c());
            persons.add(person);
        }
        emitter.a(persons);
        // Completing right after the single emit ends this stream after one list.
        emitter.a();
    }

    @Override
    public void a(b_2 databaseError) {

    }
}
