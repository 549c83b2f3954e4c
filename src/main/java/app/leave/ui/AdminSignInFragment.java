/*
 * Signs an administrator in against the user records stored in Firebase under the saved company
 * code, then opens the admin dashboard. Once the activity exists, an interstitial ad may be loaded
 * and the views are wired; if an earlier session is flagged as logged in, the stored email and
 * password are filled in and signIn runs at once. signIn validates the input, runs a single-value
 * query for the admin record, checks the password and blocked flag, saves the profile to Prefs,
 * and then navigates either after the loaded ad or directly. The checkbox toggles password
 * visibility, and the forgot-credentials link switches the SignInActivity screen.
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

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import app.leave.util.AppConstants;
import app.leave.util.AppUtils;
import app.leave.util.Prefs;

import in.belralia.leaveapplication.R;
import in.belralia.leaveapplication.activity.AdminDashboardActivity;
import in.belralia.leaveapplication.activity.SignInActivity;
import in.belralia.leaveapplication.application.LeaveApplication;
import in.belralia.leaveapplication.model.UserRegistrationInputModel;

import java.util.Objects;

public class AdminSignInFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Assigned in initViews, so both fields are null until onActivityCreated has run; signIn and
     * onCheckedChanged read them.
     */
    public EditText emailEditText;
    public EditText passwordEditText;
    /**
     * Stays null when ads are blocked; signIn checks for null before showing it.
     */
    private InterstitialAd interstitialAd = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_admin_sign_in, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Ads are requested only when the blocked flag in Prefs is false or absent; loading starts
        // here so the ad may already be ready when sign-in succeeds.
        if (!Prefs.getBoolean("KEY_IS_ADS_BLOCKED", false)) {
            interstitialAd = new InterstitialAd(Objects.requireNonNull(getActivity()));
            interstitialAd.setAdUnitId(getResources().getString(R.string.INTERSTITIAL_ID2));

            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        }

        // Views are wired after the ad request because initViews can call signIn straight away,
        // and its success path reads interstitialAd.
        initViews();
    }

    private void initViews() {
        // getView() returns the layout inflated in onCreateView, which runs before
        // onActivityCreated; the email is read from the view with id et_mobile_no.
        emailEditText = getView().findViewById(R.id.et_mobile_no);
        passwordEditText = getView().findViewById(R.id.et_password);
        CheckBox showPwdCheckBox = getView().findViewById(R.id.cb_show_password);
        TextView forgotCredentialTextView = getView().findViewById(R.id.tv_forgot_credentials);

        // Signs in again with the stored credentials when the user is already logged in
        boolean isUserLoggedIn = Prefs.getBoolean("KEY_IS_USER_LOGGED_IN", false);
        if (isUserLoggedIn) {
            emailEditText.setText(Prefs.getString("KEY_USER_EMAIL_ID", ""));
            passwordEditText.setText(Prefs.getString("KEY_USER_PASSWORD", ""));
            signIn();
        }

        showPwdCheckBox.setOnCheckedChangeListener(this);
        forgotCredentialTextView.setOnClickListener(this);
    }

    /**
     * Inputs are trimmed, so whitespace-only fields count as empty and get the all-fields toast; a
     * non-empty but invalid email gets the valid-email toast; no network shows the no-internet
     * message. The progress dialog is shown and the database queried only when all three checks
     * pass.
     */
    public void signIn() {
        String emailId = emailEditText.getText().toString().trim();
        String password = passwordEditText.getText().toString().trim();

        if (emailId.isEmpty() || password.isEmpty())
            Toast.makeText(getActivity(), getString(R.string.msg_all_fields_required), Toast.LENGTH_LONG).show();
        else {
            if (AppUtils.isValidEmail(emailId)) {
                if (AppUtils.isNetworkAvailable(Objects.requireNonNull(getActivity()))) {
                    AppUtils.showProgressDialog(getActivity());
                    LeaveApplication.usersReference.e(Prefs.getString("KEY_COMPANY_CODE", ""))
                    .orderByChild("userType_emailId").equalTo(AppConstants.USER_TYPE_ADMIN + "-" + emailId)
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            AppUtils.dismissProgressDialog();
                            // The dialog is dismissed before the detach check so it never lingers,
                            // and the callback then stops if the fragment is no longer added,
                            // since getString and startActivity need an attached fragment.
                            if (!isAdded()) return;
                            if (dataSnapshot.exists()) {
                                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                                    UserRegistrationInputModel registrationInputModel = snapshot.getValue(UserRegistrationInputModel.class);
                                    // The stored password is compared exactly with the trimmed
                                    // input; on a mismatch the invalid-admin alert is shown and
                                    // the loop moves on to the next matching child.
                                    if (registrationInputModel.getPassword().equals(password)) {
                                        // Boolean.valueOf returns true only for "true" in any
                                        // case, so null or any other value counts as not blocked.
                                        if (!Boolean.valueOf(registrationInputModel.getIsBlocked())) {
                                            // These values persist past this screen;
                                            // KEY_IS_USER_LOGGED_IN together with the saved email
                                            // and password lets initViews sign in automatically on
                                            // the next launch.
                                            Prefs.put("KEY_USER_EMAIL_ID", registrationInputModel.getEmailId());
                                            Prefs.put("KEY_USER_PASSWORD", registrationInputModel.getPassword());
                                            Prefs.put("KEY_USER_NAME", registrationInputModel.getName());
                                            Prefs.put("KEY_USER_MOBILE_NO", registrationInputModel.getMobileNo());
                                            Prefs.put("KEY_IS_ADMIN_USER", true);
                                            Prefs.put("KEY_IS_TRACKING_ENABLE", false);
                                            Prefs.put("KEY_IS_USER_LOGGED_IN", true);
                                            Prefs.put("KEY_USER_FIREBASE_KEY", snapshot.getKey());
                                            Prefs.put("KEY_USER_REGISTRATION_DATE", registrationInputModel.getRegistrationDate());
                                            Prefs.put("KEY_USER_HAS_LEAVE_APPROVAL_RIGHTS", registrationInputModel.isHasLeaveApprovalRights());
                                            Prefs.put("KEY_USER_DESIGNATION", registrationInputModel.getDesignation());

                                            // The ad is shown only if it was created and has
                                            // loaded; in that case the dashboard starts from the
                                            // listener's a() callback instead of here.
                                            if (interstitialAd != null && interstitialAd.b()) {
                                                interstitialAd.show();
                                                interstitialAd.setAdListener(new AdListener() {
                                                    @Override
                                                    public void a() {
                                                        startActivity(new Intent(getActivity(), AdminDashboardActivity.class));
                                                        // The host is finished only when it is a
                                                        // SignInActivity, so pressing back from the
                                                        // dashboard does not return to the sign-in screen.
                                                        if (getActivity() != null && getActivity() instanceof SignInActivity)
                                                            getActivity().finish();
                                                    }
                                                });
                                            } else {
                                                startActivity(new Intent(getActivity(), AdminDashboardActivity.class));
                                                if (getActivity() != null && getActivity() instanceof SignInActivity)
                                                    getActivity().finish();
                                                // Returns at once because navigation has started and
                                                // no further children need checking.
                                                return;
                                            }
                                            // Ends the loop after the first matching admin when
                                            // navigation waits on the ad.
                                            break;
                                        } else {
                                            AppUtils.dismissProgressDialog();
                                            AppUtils.showAlertDialog(getActivity(), getString(R.string.title_alert),
                                                    getString(R.string.msg_user_account_is_blocked),
                                                    getString(R.string.action_ok));
                                        }
                                        // A blocked account also ends the loop, so only one
                                        // blocked alert is shown.
                                        break;
                                    } else
                                        AppUtils.showAlertDialog(getActivity(), getString(R.string.title_alert),
                                                getString(R.string.msg_invalid_admin),
                                                getString(R.string.action_ok));
                                }
                            } else
                                AppUtils.showAlertDialog(getActivity(), getString(R.string.title_alert),
                                        getString(R.string.msg_invalid_admin),
                                        getString(R.string.action_ok));
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            AppUtils.dismissProgressDialog();
                            // Follows the same order as onDataChange: dismiss, then return if
                            // detached; otherwise the database error message is formatted into the
                            // alert text.
                            if (!isAdded()) return;
                            AppUtils.showAlertDialog(getActivity(), getString(R.string.title_alert),
                                    String.format(getString(R.string.msg_issue_while_validating_admin),
                                            databaseError.getMessage()), getString(R.string.action_ok));
                        }
                    });
                } else AppUtils.showNoInternetMessage(getActivity());
            } else
                Toast.makeText(getActivity(), getString(R.string.msg_enter_valid_email_id), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the forgot-credentials link registers this listener in initViews; currentScreen
        // must be set before showCurrentScreen so the activity shows the forgot-credentials
        // screen.
        if (v.getId() == R.id.tv_forgot_credentials) {
            if (getActivity() != null && getActivity() instanceof SignInActivity) {
                ((SignInActivity) getActivity()).currentScreen = SignInActivity.SCREEN_FORGOT_CREDENTIALS;
                ((SignInActivity) getActivity()).showCurrentScreen();
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // A null transformation shows the password as plain text, and unchecking restores masking
        // with a new PasswordTransformationMethod.
        passwordEditText.setTransformationMethod(isChecked ? null : new PasswordTransformationMethod());
    }
}
