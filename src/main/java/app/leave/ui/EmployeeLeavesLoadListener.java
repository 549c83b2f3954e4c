/*
 * Turns one employee's leave records for a year into one (employee, pending leaves) pair for an
 * RxJava stream. Each child is read as a LeaveModel and kept only when it is pending and addressed
 * to the signed-in user's key from Prefs. Kept leaves are stamped with their record key and the
 * employee's details, so the list can show them and the fragment can later write back to the right
 * record. Exactly one pair is emitted, followed by completion; a cancelled read becomes a stream
 * error.
 */
package app.leave.ui;

import android.util.Pair;

import app.leave.util.Prefs;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import io.reactivex.FlowableEmitter;

import in.belralia.leaveapplication.model.LeaveModel;
import in.belralia.leaveapplication.model.PersonModel;

import java.util.ArrayList;

class EmployeeLeavesLoadListener implements ValueEventListener {
    private final PersonModel person;
    private final FlowableEmitter emitter;

    EmployeeLeavesLoadListener(PendingLeavesFragment fragment,
                               PersonModel person,
                               FlowableEmitter emitter) {
        this.person = person;
        this.emitter = emitter;
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        ArrayList<LeaveModel> leaveModels = new ArrayList<>();
        if (dataSnapshot.exists()) {
            for (DataSnapshot postSnapshot : dataSnapshot
                    .getChildren()) {
                LeaveModel leaveModel = postSnapshot.getValue(LeaveModel.class);
                // only pending requests addressed to the signed-in user
                if (leaveModel.getLeaveStatus()
                        .equals("PENDING") &&
                        leaveModel.getFireBaseKeyOfEmployeeToWhomLeaveRequestSend()
                                .equals(Prefs.getString("KEY_USER_FIREBASE_KEY", ""))) {
                    // The child key is later used as the last path segment when updateLeaveStatus
                    // writes the decision.
                    leaveModel.setFirebaseKey(postSnapshot.getKey());
                    leaveModel.setEmployeeFirebaseKey(person.getFirebaseKey());
                    leaveModel.setEmployeeProfileImage(person.getProfileImage());
                    leaveModel.setEmployeeName(person.getName());
                    leaveModel.setEmployeeDesignation(person.getDesignation());
                    // The dialer code is prepended only when it is non-null and not blank. For
                    // example, code "+1" and number "5550100" give "+15550100", while a null or "
                    // " code gives "5550100".
                    String employeeMobileNo = person.getMobileDialerCode() != null &&
                            person.getMobileDialerCode().trim().length() > 0 ?
                            person.getMobileDialerCode().concat(person.getMobileNo()) :
                            person.getMobileNo();
                    leaveModel.setEmployeeMobileNo(employeeMobileNo);
                    leaveModels.add(leaveModel);
                }
            }
        }
        // Emitted even when the list is empty or the node is missing, so every employee still
        // yields one entry for the downstream toList.
        Pair pair = new Pair<>(person, leaveModels);
        emitter.onNext(pair);
        emitter.onComplete();
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
        emitter.onError(databaseError.toException());

    }
}
