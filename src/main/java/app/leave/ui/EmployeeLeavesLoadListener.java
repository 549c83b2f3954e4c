package app.leave.ui;

import android.util.Pair;

import app.leave.core.util.Prefs;

import com.google.firebase.database.a_2;
import com.google.firebase.database.b_2;
import com.google.firebase.database.p;

import g.b.d_2;

import in.belralia.leaveapplication.model.LeaveModel;
import in.belralia.leaveapplication.model.PersonModel;

import java.util.ArrayList;

/**
 * Filters one employee's leaves for the year down to pending ones addressed to the signed-in user.
 */
class EmployeeLeavesLoadListener implements p {
    private final PersonModel person;
    private final d_2 emitter;

    EmployeeLeavesLoadListener(PendingLeavesFragment fragment,
                               PersonModel person,
                               d_2 emitter) {
        this.person = person;
        this.emitter = emitter;
    }

    @Override
    public void a(a_2 dataSnapshot) {
        ArrayList<LeaveModel> leaveModels = new ArrayList<>();
        // When the node does not exist, an empty list is still emitted, so the collected result
        // keeps one entry per employee.
        if (dataSnapshot.a()) {
            for (a_2 postSnapshot : dataSnapshot
                    .b()) {
                LeaveModel leaveModel = postSnapshot.a(LeaveModel.class);
                // only pending requests addressed to the signed-in user
                if (leaveModel.getLeaveStatus()
                        .equals("PENDING") &&
                        leaveModel.getFireBaseKeyOfEmployeeToWhomLeaveRequestSend()
                                .equals(Prefs.getString("KEY_USER_FIREBASE_KEY", ""))) {
                    leaveModel.setFirebaseKey(postSnapshot.c());
                    leaveModel.setEmployeeFirebaseKey(person.getFirebaseKey());
                    leaveModel.setEmployeeProfileImage(person.getProfileImage());
                    leaveModel.setEmployeeName(person.getName());
                    leaveModel.setEmployeeDesignation(person.getDesignation());
                    // The dialer code is prefixed only when it is non-blank; otherwise the number
                    // is used as stored.
                    String employeeMobileNo = person.getMobileDialerCode() != null &&
                            person.getMobileDialerCode().trim().length() > 0 ?
                            person.getMobileDialerCode().concat(person.getMobileNo()) :
                            person.getMobileNo();
                    leaveModel.setEmployeeMobileNo(employeeMobileNo);
                    leaveModels.add(leaveModel);
                }
            }
        }
        Pair pair = new Pair<>(person, leaveModels);
        emitter.a(pair);
        // One pair is emitted per employee and the stream completes, so the collecting step can
        // finish once every employee has reported.
        emitter.a();
    }

    @Override
    public void a(b_2 databaseError) {

    }
}
