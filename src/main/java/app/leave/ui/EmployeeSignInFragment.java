/*
 * Signs an employee in against the company's user records in Firebase. onCreateView wires the
 * show-password checkbox and the forgot-credentials link. signIn, which is public and not called
 * within this class, checks the two fields and connectivity, then runs a one-time query on the
 * company node taken from Prefs. The callback compares the typed password with each matching
 * record, refuses a blocked account, and otherwise hands the record to saveSession. saveSession
 * fills Prefs with the user's profile and moves on to the employee dashboard.
 */
package app.leave.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import app.leave.util.AppConstants;
import app.leave.util.AppUtils;
import app.leave.util.Prefs;

import in.belralia.leaveapplication.R;
import in.belralia.leaveapplication.activity.SignInActivity;
import in.belralia.leaveapplication.activity.UserDashboardActivity;
import in.belralia.leaveapplication.application.LeaveApplication;
import in.belralia.leaveapplication.model.PersonModel;

/**
 * Employee sign-in on SignInActivity: the mobile no (as the admin entered it, without the dialer
 * code) and password are matched against the company's employee records.
 */
public class EmployeeSignInFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Both fields are assigned in onCreateView; signIn and onCheckedChanged dereference them, so
     * they need the view to exist first.
     */
    private EditText mobileNoEditText;
    private EditText passwordEditText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_employee_sign_in, container, false);
        mobileNoEditText = view.findViewById(R.id.et_employee_mobile_no);
        passwordEditText = view.findViewById(R.id.et_employee_password);
        CheckBox showPwdCheckBox = view.findViewById(R.id.cb_employee_show_password);
        TextView forgotCredentialTextView = view.findViewById(R.id.tv_employee_forgot_credentials);

        // The fragment itself listens to both widgets; onClick tells taps apart by view id.
        showPwdCheckBox.setOnCheckedChangeListener(this);
        forgotCredentialTextView.setOnClickListener(this);
        return view;
    }

    /**
     * Stops at the first failing check (empty field, then no network) with a message, so a blank
     * form is reported even when offline; only when both pass is the database queried.
     */
    public void signIn() {
        String mobileNo = mobileNoEditText.getText().toString().trim();
        // The password is trimmed as well, so the comparison below uses the typed text without
        // surrounding spaces.
        final String password = passwordEditText.getText().toString().trim();

        if (mobileNo.isEmpty() || password.isEmpty()) {
            Toast.makeText(getActivity(), getString(R.string.msg_all_fields_required), Toast.LENGTH_LONG).show();
        } else if (!AppUtils.isNetworkAvailable(getActivity())) {
            AppUtils.showNoInternetMessage(getActivity());
        } else {
            // This is the single shared dialog in AppUtils; both callbacks dismiss it before doing
            // anything else.
            AppUtils.showProgressDialog(getActivity());
            // The query value joins the user type and the number with a hyphen, e.g. mobile
            // 9876543210 gives "Employee-9876543210", matched against each record's
            // userType_mobileNo child.
            LeaveApplication.usersReference.child(Prefs.getString("KEY_COMPANY_CODE", ""))
                    .orderByChild("userType_mobileNo").equalTo(AppConstants.USER_TYPE_EMPLOYEE + "-" + mobileNo)
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            AppUtils.dismissProgressDialog();
                            // The dialog is dismissed before this check so it never outlives a
                            // detached fragment; getActivity and getString below need the fragment
                            // attached.
                            if (!isAdded()) return;
                            // Several records may share the number; the first non-null one whose
                            // password equals the typed text decides, and a loop with no match
                            // falls through to the invalid-employee alert.
                            for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                                PersonModel person = snapshot.getValue(PersonModel.class);
                                if (person != null && password.equals(person.getPassword())) {
                                    // isBlocked is text; Boolean.valueOf gives true only for
                                    // "true" in any letter case, so null or any other value counts
                                    // as not blocked.
                                    if (Boolean.valueOf(person.getIsBlocked())) {
                                        AppUtils.showAlertDialog(getActivity(), getString(R.string.title_alert),
                                                getString(R.string.msg_user_account_is_blocked),
                                                getString(R.string.action_ok));
                                    } else {
                                        // The snapshot key is passed separately because the model
                                        // is read without it.
                                        saveSession(snapshot.getKey(), person);
                                    }
                                    // Returning here also skips the invalid-employee alert after
                                    // the blocked message.
                                    return;
                                }
                            }
                            // Reached when the query found nothing or no record's password
                            // matched.
                            AppUtils.showAlertDialog(getActivity(), getString(R.string.title_alert),
                                    getString(R.string.msg_invalid_employee),
                                    getString(R.string.action_ok));
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            AppUtils.dismissProgressDialog();
                            if (!isAdded()) return;
                            // The database error text fills the one placeholder of the localized
                            // message.
                            AppUtils.showAlertDialog(getActivity(), getString(R.string.title_alert),
                                    String.format(getString(R.string.msg_issue_while_validating_employee),
                                            databaseError.getMessage()), getString(R.string.action_ok));
                        }
                    });
        }
    }

    /**
     * Stores what the employee screens read, then opens the employee dashboard.
     */
    private void saveSession(String firebaseKey, PersonModel person) {
        // Each value is written with its own apply; LeaveReportFragment later rebuilds the
        // signed-in person from the firebase key, name, designation and profile image stored here.
        Prefs.put("KEY_USER_EMAIL_ID", person.getEmailId());
        Prefs.put("KEY_USER_PASSWORD", person.getPassword());
        Prefs.put("KEY_USER_NAME", person.getName());
        Prefs.put("KEY_USER_MOBILE_NO", person.getMobileNo());
        Prefs.put("KEY_USER_FIREBASE_KEY", firebaseKey);
        Prefs.put("KEY_USER_REGISTRATION_DATE", person.getRegistrationDate());
        Prefs.put("KEY_USER_DESIGNATION", person.getDesignation());
        Prefs.put("KEY_USER_PROFILE_IMAGE", person.getProfileImage());
        Prefs.put("KEY_USER_ADDRESS", person.getAddress());
        Prefs.put("KEY_USER_DOB", person.getDob());
        Prefs.put("KEY_USER_HAS_LEAVE_APPROVAL_RIGHTS", person.isHasLeaveApprovalRights());
        // The admin flag is written false so an earlier admin value cannot carry over; Prefs.clear
        // removes all these keys on logout but keeps the company ones.
        Prefs.put("KEY_IS_ADMIN_USER", false);
        Prefs.put("KEY_IS_USER_LOGGED_IN", true);

        startActivity(new Intent(getActivity(), UserDashboardActivity.class));
        // Only a SignInActivity host is finished, so Back from the dashboard cannot return to the
        // sign-in form; any other host stays on the stack.
        if (getActivity() instanceof SignInActivity)
            getActivity().finish();
    }

    @Override
    public void onClick(View v) {
        // Switches the host to the forgot-credentials screen by setting its public currentScreen
        // and asking it to redraw; under any other host the tap does nothing.
        if (v.getId() == R.id.tv_employee_forgot_credentials && getActivity() instanceof SignInActivity) {
            ((SignInActivity) getActivity()).currentScreen = SignInActivity.SCREEN_FORGOT_CREDENTIALS;
            ((SignInActivity) getActivity()).showCurrentScreen();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // A null transformation shows the password as typed; unchecking installs a new
        // PasswordTransformationMethod to mask it again.
        passwordEditText.setTransformationMethod(isChecked ? null : new PasswordTransformationMethod());
    }
}
