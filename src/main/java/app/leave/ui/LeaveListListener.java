/*
 * Receives one employee's leave records for a single day and files the pending ones under the
 * approver each leave was sent to. For each leave with status "PENDING", it scans the approvers in
 * the fragment's leavesByEmployee. It copies the employee's key, image, name, designation and
 * mobile number onto the leave and appends it to the first approver, in map iteration order, whose
 * firebase key matches. Whatever the snapshot holds, it then emits one pair and completes, which
 * lets the fragment's toList finish.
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
import java.util.Map;

class LeaveListListener implements ValueEventListener {
  final ApprovalRightsFragment outer;
  final PersonModel person;
  final FlowableEmitter emitter;
  LeaveListListener(ApprovalRightsFragment that,
      PersonModel model, FlowableEmitter emitter) {
    this.outer = that;
    this.person = model;
    this.emitter = emitter;
  }

  @Override
  public void onDataChange(DataSnapshot dataSnapshot) {
    if (dataSnapshot.exists()) {
      for (DataSnapshot leave : dataSnapshot.getChildren()) {
        LeaveModel leaveModel = leave.getValue(LeaveModel.class);
        if (leaveModel.getLeaveStatus().equals("PENDING")) {
          if (outer.leavesByEmployee.size() > 0) {
            for (Map.Entry<PersonModel , ArrayList<LeaveModel>> employee : outer.leavesByEmployee.entrySet()) {
              System.out.printf("%s -> %s%n", employee.getKey(), employee.getValue());

              PersonModel emp = employee.getKey();

              if (emp.getFirebaseKey().equals(leaveModel.getFireBaseKeyOfEmployeeToWhomLeaveRequestSend())) {
                leaveModel.setFirebaseKey(leave.getKey());

                leaveModel.setEmployeeFirebaseKey(person.getFirebaseKey());
                leaveModel.setEmployeeProfileImage(person.getProfileImage());
                leaveModel.setEmployeeName(person.getName());
                leaveModel.setEmployeeDesignation(person.getDesignation());
                // The dialer code is prefixed, with no separator, only when it is non-blank;
                // otherwise the bare number is used.
                leaveModel.setEmployeeMobileNo(person.getMobileDialerCode() != null && person.getMobileDialerCode().trim().length() > 0 ? person.getMobileDialerCode().concat(person.getMobileNo()) : person.getMobileNo());

                employee.getValue().add(leaveModel);

                // Stops after the first match, so a leave is added to at most one approver.
                break;
              }

            }
          }
        }
      }
    }

    Pair<PersonModel, Void> pair = new Pair<>(person, null);

    emitter.onNext(pair);
    // Also reached when the snapshot does not exist, so an employee with no leaves that day still
    // counts as completed.
    emitter.onComplete();
  }

  @Override
  public void onCancelled(DatabaseError databaseError) {
    // A failed query for any one employee ends the whole chain in the fragment with an error.
    emitter.onError(databaseError.toException());
  }
}
