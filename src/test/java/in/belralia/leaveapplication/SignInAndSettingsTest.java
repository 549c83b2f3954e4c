/*
 * Robolectric tests of admin and employee sign-in, forgot credentials, the profile, and the
 * settings actions, run through the app's real screens. Before each test the store is reset and
 * the company is marked verified. Helpers type values into the sign-in fields, click btn_sign_in,
 * and idle the main looper so that asynchronous answers arrive before anything is checked. Results
 * are read from the next started intent, from Prefs keys, and from the latest dialog or toast.
 * Admin records are written straight into the users reference in the shape seedAdmin builds, and
 * employees are seeded through AppTestSupport.
 */
package in.belralia.leaveapplication;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.leave.ui.AdminSignInFragment;
import app.leave.ui.EmployeeSignInFragment;
import app.leave.ui.ForgotCredentialsFragment;
import app.leave.util.AppConstants;
import app.leave.util.Prefs;
import in.belralia.leaveapplication.activity.AdminDashboardActivity;
import in.belralia.leaveapplication.activity.SignInActivity;
import in.belralia.leaveapplication.activity.UserDashboardActivity;
import in.belralia.leaveapplication.application.LeaveApplication;
import in.belralia.leaveapplication.model.UserRegistrationInputModel;

import static in.belralia.leaveapplication.AppTestSupport.CODE;
import static in.belralia.leaveapplication.AppTestSupport.idle;
import static in.belralia.leaveapplication.AppTestSupport.latestDialogMessage;
import static in.belralia.leaveapplication.AppTestSupport.string;
import static in.belralia.leaveapplication.AppTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Admin and employee sign-in, forgot credentials, the profile and the
 * settings screen (change password, logout, remove ads), run through the app's own screens.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInAndSettingsTest {
    /**
     * Used both in the seeded admin record and as the typed sign-in value, so the two always
     * match.
     */
    private static final String ADMIN_EMAIL = "boss@acme.test";

    @Before
    public void setUp() {
        AppTestSupport.resetStore();
        // A verified company is what keeps the sign-in screen open, as the logout test checks.
        AppTestSupport.verifiedCompany();
    }

    // ------------------------------------------------------------ admin sign-in

    @Test
    public void adminSignsInWithEmailAndPassword() {
        String key = seedAdmin();
        SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();

        // No tab is clicked first, because the sign-in screen opens on the admin tab; there the
        // et_mobile_no field accepts the email.
        signIn(activity, R.id.et_mobile_no, ADMIN_EMAIL, R.id.et_password, "pass123");

        assertEquals(AdminDashboardActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // Each Prefs read uses the default opposite to the expected value, so a key that was never
        // written fails the assertion.
        assertTrue(Prefs.getBoolean("KEY_IS_USER_LOGGED_IN", false));
        assertTrue(Prefs.getBoolean("KEY_IS_ADMIN_USER", false));
        assertEquals(key, Prefs.getString("KEY_USER_FIREBASE_KEY", ""));
        assertEquals("Ann Boss", Prefs.getString("KEY_USER_NAME", ""));
    }

    @Test
    public void adminSignInRefusesWrongPasswordBlockedEmptyAndOffline() {
        String key = seedAdmin();
        SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();

        signIn(activity, R.id.et_mobile_no, ADMIN_EMAIL, R.id.et_password, "wrong");
        // The dialog is dismissed after each refusal so that latestDialogMessage reads the next
        // attempt's dialog and not a stale one.
        assertEquals(string(R.string.msg_invalid_admin), latestDialogMessage());
        dismissDialog();

        // The blocked flag is stored as the string "true", and the correct password is then
        // refused with a different message.
        LeaveApplication.usersReference.child(CODE).child(key).child("isBlocked").setValue("true");
        idle();
        signIn(activity, R.id.et_mobile_no, ADMIN_EMAIL, R.id.et_password, "pass123");
        assertEquals(string(R.string.msg_user_account_is_blocked), latestDialogMessage());
        dismissDialog();

        signIn(activity, R.id.et_mobile_no, ADMIN_EMAIL, R.id.et_password, "");
        // Empty input is refused with a toast before any lookup, not with a dialog.
        assertEquals(string(R.string.msg_all_fields_required), ShadowToast.getTextOfLatestToast());

        // The offline case comes last, because every later attempt would also see no connection.
        AppTestSupport.setOnline(false);
        signIn(activity, R.id.et_mobile_no, ADMIN_EMAIL, R.id.et_password, "pass123");
        assertEquals(string(R.string.util_msg_no_internet), latestDialogMessage());

        // None of the four refused attempts started an activity or marked the user as signed in.
        assertNull(nextStarted(activity));
        assertFalse(Prefs.getBoolean("KEY_IS_USER_LOGGED_IN", false));
    }

    // ------------------------------------------------------------ employee sign-in

    /** The answer to a sign-in whose screen was closed meanwhile is dropped without a crash. */
    @Test
    public void adminSignInAnsweredAfterTheScreenClosedIsDropped() {
        seedAdmin();
        ActivityController<SignInActivity> controller = Robolectric.buildActivity(SignInActivity.class).setup();
        ((EditText) controller.get().findViewById(R.id.et_mobile_no)).setText(ADMIN_EMAIL);
        ((EditText) controller.get().findViewById(R.id.et_password)).setText("wrong");
        // The click sends the lookup, but the screen is destroyed before idle delivers the answer.
        controller.get().findViewById(R.id.btn_sign_in).performClick();
        controller.pause().stop().destroy();
        idle();
        assertFalse(Prefs.getBoolean("KEY_IS_USER_LOGGED_IN", false));
    }

    @Test
    public void employeeSignsInWithMobileNoAndPassword() {
        // The true flag is expected to come back as KEY_USER_HAS_LEAVE_APPROVAL_RIGHTS in Prefs.
        String key = AppTestSupport.seedEmployee("Eve Worker", "9876543210", true);
        SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();

        signInAsEmployee(activity, "9876543210", "secret");

        assertEquals(UserDashboardActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertTrue(Prefs.getBoolean("KEY_IS_USER_LOGGED_IN", false));
        // The default of true makes the assertion fail if the admin flag is missing instead of
        // written as false.
        assertFalse(Prefs.getBoolean("KEY_IS_ADMIN_USER", true));
        assertEquals(key, Prefs.getString("KEY_USER_FIREBASE_KEY", ""));
        assertEquals("Eve Worker", Prefs.getString("KEY_USER_NAME", ""));
        assertEquals("9876543210", Prefs.getString("KEY_USER_MOBILE_NO", ""));
        assertTrue(Prefs.getBoolean("KEY_USER_HAS_LEAVE_APPROVAL_RIGHTS", false));
    }

    @Test
    public void employeeSignInRefusesWrongPasswordBlockedEmptyAndOffline() {
        String key = AppTestSupport.seedEmployee("Eve Worker", "9876543210", false);
        SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();

        signInAsEmployee(activity, "9876543210", "wrong");
        assertEquals(string(R.string.msg_invalid_employee), latestDialogMessage());
        dismissDialog();

        LeaveApplication.usersReference.child(CODE).child(key).child("isBlocked").setValue("true");
        idle();
        signInAsEmployee(activity, "9876543210", "secret");
        assertEquals(string(R.string.msg_user_account_is_blocked), latestDialogMessage());
        dismissDialog();

        // An empty mobile number is refused with the same toast as an empty password.
        signInAsEmployee(activity, "", "secret");
        assertEquals(string(R.string.msg_all_fields_required), ShadowToast.getTextOfLatestToast());

        AppTestSupport.setOnline(false);
        signInAsEmployee(activity, "9876543210", "secret");
        assertEquals(string(R.string.util_msg_no_internet), latestDialogMessage());

        assertNull(nextStarted(activity));
        assertFalse(Prefs.getBoolean("KEY_IS_USER_LOGGED_IN", false));
    }

    // ------------------------------------------------------------ forgot credentials

    @Test
    public void forgotCredentialsSendsOneEmailAndBackReturnsToSignIn() {
        SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
        // The forgot-credentials link used here sits on the employee tab, so that tab is opened
        // first.
        activity.findViewById(R.id.tv_tab_employee_sign_in).performClick();
        idle();
        activity.findViewById(R.id.tv_employee_forgot_credentials).performClick();
        idle();
        assertTrue(shownFragment(activity) instanceof ForgotCredentialsFragment);
        // The shared sign-in button is hidden while the forgot screen is shown, and is visible
        // again after Back.
        assertEquals(View.GONE, activity.findViewById(R.id.btn_sign_in).getVisibility());

        activity.findViewById(R.id.btn_write_to_developer).performClick();
        // The email is wrapped in a chooser; the actual ACTION_SEND intent travels as its
        // EXTRA_INTENT.
        Intent chooser = nextStarted(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertArrayEquals(new String[]{string(R.string.developer_email)}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The subject carries the company code, so a reply can be matched to the company.
        assertTrue(email.getStringExtra(Intent.EXTRA_SUBJECT).contains(CODE));
        // The click started exactly one intent, so the queue is now empty.
        assertNull(nextStarted(activity));

        // Back pops the forgot screen back to the employee tab instead of finishing the sign-in
        // activity.
        activity.onBackPressed();
        idle();
        assertTrue(shownFragment(activity) instanceof EmployeeSignInFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_sign_in).getVisibility());
        assertFalse(activity.isFinishing());
    }

    // ------------------------------------------------------------ profile

    @Test
    public void profileShowsTheSignedInEmployee() {
        AppTestSupport.seedEmployee("Eve Worker", "9876543210", true);
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        signInAsEmployee(signIn, "9876543210", "secret");
        // The dashboard is built from the intent the sign-in started, so it runs with whatever
        // that intent carries.
        UserDashboardActivity dashboard = Robolectric.buildActivity(UserDashboardActivity.class, nextStarted(signIn))
                .setup().get();

        dashboard.findViewById(R.id.item_profile).performClick();
        idle();

        assertEquals("Eve Worker", text(dashboard, R.id.et_person_name));
        assertEquals("9876543210", text(dashboard, R.id.et_person_mobile_no));
        // The designation and email shown here come from the record that seedEmployee wrote.
        assertEquals("Engineer", text(dashboard, R.id.et_person_designation));
        assertEquals("eve.worker@acme.test", text(dashboard, R.id.et_person_email_id));
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.rl_leave_approval_rights).getVisibility());
        // Profile fields are shown read-only.
        assertFalse(dashboard.findViewById(R.id.et_person_name).isEnabled());
    }

    // ------------------------------------------------------------ settings

    @Test
    public void changePasswordIsStoredAndAsksForSignInAgain() throws InterruptedException {
        String key = seedAdmin();
        AppTestSupport.signIn(key, "Ann Boss", true, true);
        AdminDashboardActivity dashboard = Robolectric.buildActivity(AdminDashboardActivity.class).setup().get();
        dashboard.findViewById(R.id.item_admin_settings).performClick();
        idle();

        dashboard.findViewById(R.id.cv_change_password).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming with an empty password only raises a toast, and the dialog stays open for
        // another try.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(string(R.string.msg_enter_password), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.et_password)).setText("newpass");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits for a new dialog with a message, the confirmation that replaces the password
        // dialog, before checking that the password was stored.
        waitFor(() -> ShadowDialog.getLatestDialog() != dialog && latestDialogMessage() != null, 5000);
        assertEquals("newpass", readValue(LeaveApplication.usersReference.child(CODE).child(key).child("password")));

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(SignInActivity.class.getName(), nextStarted(dashboard).getComponent().getClassName());
        assertFalse(Prefs.getBoolean("KEY_IS_USER_LOGGED_IN", false));

        // The new password signs in, the old one no longer does.
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        // The old password is now refused in the same way as any wrong password.
        signIn(signIn, R.id.et_mobile_no, ADMIN_EMAIL, R.id.et_password, "pass123");
        assertEquals(string(R.string.msg_invalid_admin), latestDialogMessage());
        dismissDialog();
        signIn(signIn, R.id.et_mobile_no, ADMIN_EMAIL, R.id.et_password, "newpass");
        assertEquals(AdminDashboardActivity.class.getName(), nextStarted(signIn).getComponent().getClassName());
    }

    @Test
    public void removeAdsStaysUnpaidAndLogoutLeavesTheAppAtSignIn() {
        String key = AppTestSupport.seedEmployee("Eve Worker", "9876543210", false);
        AppTestSupport.signIn(key, "Eve Worker", false, false);
        UserDashboardActivity dashboard = Robolectric.buildActivity(UserDashboardActivity.class).setup().get();
        dashboard.findViewById(R.id.item_settings).performClick();
        idle();

        // Without a purchase, remove ads starts no activity and leaves KEY_IS_ADS_BLOCKED unset.
        dashboard.findViewById(R.id.cv_remove_ads).performClick();
        idle();
        assertNull(nextStarted(dashboard));
        assertFalse(Prefs.getBoolean("KEY_IS_ADS_BLOCKED", false));

        dashboard.findViewById(R.id.ll_logout).performClick();
        idle();
        Intent next = nextStarted(dashboard);
        assertEquals(SignInActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(dashboard.isFinishing());
        assertFalse(Prefs.getBoolean("KEY_IS_USER_LOGGED_IN", false));

        // Sign-in stays open (the company is still verified) and does not sign in again by itself.
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class, next).setup().get();
        idle();
        assertFalse(signIn.isFinishing());
        // After logout the sign-in screen opens on the admin tab and starts nothing by itself.
        assertTrue(shownFragment(signIn) instanceof AdminSignInFragment);
        assertNull(nextStarted(signIn));
    }

    // ------------------------------------------------------------ helpers

    /** The admin's record as CompanyRegistrationActivity writes it; returns its key. */
    private static String seedAdmin() {
        UserRegistrationInputModel admin = new UserRegistrationInputModel();
        admin.setUserType(AppConstants.USER_TYPE_ADMIN);
        // The combined fields hold the user type, a hyphen, and then the email or the mobile
        // number.
        admin.setUserType_emailId(AppConstants.USER_TYPE_ADMIN + "-" + ADMIN_EMAIL);
        admin.setUserType_mobileNo(AppConstants.USER_TYPE_ADMIN + "-5550001111");
        admin.setName("Ann Boss");
        admin.setDesignation("Owner");
        admin.setMobileNo("5550001111");
        admin.setEmailId(ADMIN_EMAIL);
        admin.setPassword("pass123");
        admin.setRegistrationDate("01/01/2024");
        admin.setHasLeaveApprovalRights(true);
        // push creates a new child with a generated key, which callers use as the admin's Firebase
        // key.
        DatabaseReference ref = LeaveApplication.usersReference.child(CODE).push();
        ref.setValue(admin);
        // Idle applies the write before the key is returned, so the record can be read right away.
        idle();
        return ref.getKey();
    }

    /**
     * Fills both fields, clicks sign-in, and idles so the answer, dialog or started activity
     * exists once this returns.
     */
    private static void signIn(Activity activity, int userField, String user, int passwordField, String password) {
        ((EditText) activity.findViewById(userField)).setText(user);
        ((EditText) activity.findViewById(passwordField)).setText(password);
        activity.findViewById(R.id.btn_sign_in).performClick();
        idle();
    }

    /**
     * Clicks the employee tab on every call, so callers need not track which tab is shown.
     */
    private static void signInAsEmployee(Activity activity, String mobileNo, String password) {
        activity.findViewById(R.id.tv_tab_employee_sign_in).performClick();
        idle();
        signIn(activity, R.id.et_employee_mobile_no, mobileNo, R.id.et_employee_password, password);
    }

    private static Fragment shownFragment(FragmentActivity activity) {
        // Returns whichever sign-in screen the container shows: the admin tab, the employee tab,
        // or forgot credentials.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fl_sign_in_container);
    }

    private static Intent nextStarted(Activity activity) {
        // Each call takes the next started intent off the shadow's queue, and returns null once
        // none is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String text(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    private static void dismissDialog() {
        // Expects a dialog to be showing; idle then lets the dismissal finish.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.dismiss();
        idle();
    }

    private static String readValue(DatabaseReference ref) {
        // A one-element array, because the anonymous listener cannot assign a local variable.
        final String[] value = new String[1];
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue(String.class);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // Idle delivers the single value event; if no value arrives or the read is cancelled, the
        // result stays null.
        idle();
        return value[0];
    }
}
