/*
 * Drives the app's start and company screens under Robolectric and checks where each one leads and
 * what it stores. Each test builds an activity, types into its fields or clicks its buttons, then
 * uses waitFor to wait for an asynchronous outcome: a dialog message, a started activity, or
 * records read back through the children helper from LeaveApplication's database references.
 * seedCompany writes company records straight into the database before a screen reads them. Prefs
 * holds the saved company and session keys that later steps inspect. setOnline(false) is called
 * just before the offline branches, so earlier steps in the same test run online.
 */
package in.belralia.leaveapplication;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import androidx.appcompat.app.AlertDialog;

import app.leave.ui.UserProfileFragment;
import app.leave.util.Prefs;
import in.belralia.leaveapplication.activity.AdminDashboardActivity;
import in.belralia.leaveapplication.activity.CompanyRegistrationActivity;
import in.belralia.leaveapplication.activity.CompanyVerificationActivity;
import in.belralia.leaveapplication.activity.OnBoardingScreenActivity;
import in.belralia.leaveapplication.activity.SignInActivity;
import in.belralia.leaveapplication.activity.SplashActivity;
import in.belralia.leaveapplication.activity.UserDashboardActivity;
import in.belralia.leaveapplication.application.LeaveApplication;
import in.belralia.leaveapplication.model.CompanyRegistrationInputModel;
import in.belralia.leaveapplication.model.UserRegistrationInputModel;

import static in.belralia.leaveapplication.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The splash routing, onboarding, company registration and verification, the
 * session guard and the ads switch, run through the app's own screens.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAndCompanyTest {

    @Before
    public void setUp() {
        // Called before every test so that no test depends on records or preferences written by an
        // earlier one.
        resetStore();
    }

    // ---------------------------------------------------------------- start

    @Test
    public void splashRoutesNewDeviceToOnboardingAndAdminToDashboard() throws Exception {
        // With nothing signed in and no company verified, the splash routes a new device to
        // onboarding.
        assertEquals(OnBoardingScreenActivity.class.getName(), routeOfSplash());

        // The same splash flow is run again after signIn, with both flags true here and both false
        // for the employee below, and this time it picks the admin dashboard.
        signIn("admin1", "Ann Admin", true, true);
        assertEquals(AdminDashboardActivity.class.getName(), routeOfSplash());
    }

    /** Verified but signed out goes to sign-in; a signed-in employee (here offline, so no remote check) to his dashboard. */
    @Test
    public void splashRoutesSignedOutToSignInAndEmployeeToDashboardEvenOffline() throws Exception {
        // A verified company with nobody signed in is the case that routes to sign-in.
        verifiedCompany();
        assertEquals(SignInActivity.class.getName(), routeOfSplash());

        signIn("emp1", "Eve Employee", false, false);
        // Going offline only after signIn shows that the employee route is still chosen without
        // the network.
        setOnline(false);
        assertEquals(UserDashboardActivity.class.getName(), routeOfSplash());
    }

    // The update dialog (remote version above 8) is not tested: the Remote Config stand-in answers
    // from the app's defaults only, so no remote value can be set.

    // ---------------------------------------------------------------- onboarding

    @Test
    public void onboardingPagesWithDotsAndOpensRegistrationAndVerification() {
        // setup() takes the activity through create, start and resume, so its views and pager
        // adapter exist before they are looked up.
        OnBoardingScreenActivity activity = Robolectric.buildActivity(OnBoardingScreenActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.pager_introduction);
        LinearLayout dots = activity.findViewById(R.id.viewPagerCountDots);
        // Six pages and six dots, one dot per page, with the first dot selected on open.
        assertEquals(6, pager.getAdapter().getCount());
        assertEquals(6, dots.getChildCount());
        assertTrue(isSelectedDot(activity, dots, 0));

        pager.setCurrentItem(2);
        // idle lets the page-change callback run before the dots are checked, so dot 0 must have
        // lost the selection and dot 2 gained it.
        idle();
        assertFalse(isSelectedDot(activity, dots, 0));
        assertTrue(isSelectedDot(activity, dots, 2));

        activity.findViewById(R.id.btn_company_registration).performClick();
        // Registration opens on top of onboarding, which stays open, while verification below
        // replaces it.
        assertEquals(CompanyRegistrationActivity.class.getName(), nextStarted(activity));
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.btn_company_verification).performClick();
        assertEquals(CompanyVerificationActivity.class.getName(), nextStarted(activity));
        assertTrue(activity.isFinishing());
    }

    // ---------------------------------------------------------------- company registration

    @Test
    public void registrationWritesCompanyAndAdminThenOpensVerification() throws Exception {
        CompanyRegistrationActivity activity = Robolectric.buildActivity(CompanyRegistrationActivity.class).setup().get();
        // The code is typed in lower case, and the checks below look up "NEWCO", so the screen
        // stores codes in upper case.
        fillRegistration(activity, "newco");
        activity.findViewById(R.id.btn_submit_company_registration).performClick();
        // The success message is formatted with the upper-cased code, so it is built here the same
        // way before polling.
        String registered = string(R.string.msg_company_registered, "NEWCO");
        // The write and the dialog finish asynchronously, so the message is polled for up to 3000
        // ms rather than read at once.
        waitFor(() -> registered.equals(latestDialogMessage()), 3000);

        List<DataSnapshot> companies = children(LeaveApplication.companiesReference.orderByChild("code").equalTo("NEWCO"));
        assertEquals(1, companies.size());
        CompanyRegistrationInputModel company = companies.get(0).getValue(CompanyRegistrationInputModel.class);
        assertEquals("New Co", company.getName());
        // isBlocked is stored as the string "false", not as a boolean.
        assertEquals("false", company.getIsBlocked());
        // The registration date must be today's date in dd/MM/yyyy form, formatted with the US
        // locale.
        assertEquals(new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date()), company.getRegistrationDate());

        // The admin is found the way AdminSignInFragment looks him up.
        List<DataSnapshot> admins = children(LeaveApplication.usersReference.child("NEWCO")
                .orderByChild("userType_emailId").equalTo("Admin-ann@newco.test"));
        // The lookup key joins the user type and the e-mail with a hyphen, so exactly one record
        // must match "Admin-" followed by the typed address.
        assertEquals(1, admins.size());
        UserRegistrationInputModel admin = admins.get(0).getValue(UserRegistrationInputModel.class);
        assertEquals("pw1", admin.getPassword());
        assertEquals("Admin", admin.getUserType());
        assertEquals("false", admin.getIsBlocked());
        assertTrue(admin.isHasLeaveApprovalRights());

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // idle runs the positive button's handler before the started activity is read.
        idle();
        assertEquals(CompanyVerificationActivity.class.getName(), nextStarted(activity));
        assertTrue(activity.isFinishing());
    }

    /** A taken code (in any case) is refused and nothing is written; empty field, bad e-mail and offline each say so. */
    @Test
    public void registrationRefusesTakenCodeEmptyFieldBadEmailAndOffline() throws Exception {
        // The code is seeded in upper case but typed below as "Taken", so the taken-code check
        // ignores case.
        seedCompany("TAKEN", "Taken Ltd", "false");
        CompanyRegistrationActivity activity = Robolectric.buildActivity(CompanyRegistrationActivity.class).setup().get();
        fillRegistration(activity, "Taken");
        activity.findViewById(R.id.btn_submit_company_registration).performClick();
        String taken = string(R.string.msg_company_code_already_taken);
        waitFor(() -> taken.equals(latestDialogMessage()), 3000);
        // Still exactly one record under the code and no users beneath it, so the refusal came
        // before any write.
        assertEquals(1, children(LeaveApplication.companiesReference.orderByChild("code").equalTo("TAKEN")).size());
        assertTrue(children(LeaveApplication.usersReference.child("TAKEN")).isEmpty());

        // Only the password is blanked, and to spaces, so the toast shows that a whitespace-only
        // field counts as empty.
        type(activity, R.id.et_registration_admin_password, "  ");
        activity.findViewById(R.id.btn_submit_company_registration).performClick();
        // The toast is read right after the click with no wait, so this check runs before any
        // database work.
        assertEquals(string(R.string.msg_all_fields_required), ShadowToast.getTextOfLatestToast());

        // fillRegistration rewrites every field, which clears the blank password before the bad
        // e-mail is tried.
        fillRegistration(activity, "fresh");
        type(activity, R.id.et_registration_admin_email_id, "ann-at-newco");
        activity.findViewById(R.id.btn_submit_company_registration).performClick();
        assertEquals(string(R.string.msg_enter_valid_email_id), ShadowToast.getTextOfLatestToast());

        fillRegistration(activity, "fresh");
        setOnline(false);
        activity.findViewById(R.id.btn_submit_company_registration).performClick();
        idle();
        assertEquals(string(R.string.util_msg_no_internet), latestDialogMessage());
        // No "FRESH" record exists after the offline attempt, so the network check runs before the
        // write.
        assertTrue(children(LeaveApplication.companiesReference.orderByChild("code").equalTo("FRESH")).isEmpty());
    }

    // ---------------------------------------------------------------- company verification

    @Test
    public void verificationSavesCompanyAndOpensSignIn() throws Exception {
        seedCompany(CODE, "Acme Ltd", "false");
        CompanyVerificationActivity activity = Robolectric.buildActivity(CompanyVerificationActivity.class).setup().get();
        // The code is typed in lower case while CODE was seeded, so verification matches codes
        // without regard to case.
        type(activity, R.id.et_company_code, "acme");
        activity.findViewById(R.id.fab_validate_company).performClick();
        // The success path is detected by a started activity rather than by a dialog.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null, 3000);

        assertEquals(SignInActivity.class.getName(), nextStarted(activity));
        assertTrue(activity.isFinishing());
        assertEquals(CODE, Prefs.getString("KEY_COMPANY_CODE", ""));
        assertEquals("Acme Ltd", Prefs.getString("KEY_COMPANY_NAME", ""));
        // The saved key is the push key of the company's database record, read back here through
        // the same code query.
        assertEquals(children(LeaveApplication.companiesReference.orderByChild("code").equalTo(CODE)).get(0).getKey(),
                Prefs.getString("KEY_COMPANY_FCM_KEY", ""));
        // The seeded date, stored in dd/MM/yyyy form, is saved reformatted as a two-digit day, a
        // short month name and a four-digit year.
        assertEquals("05 Mar 2024", Prefs.getString("KEY_COMPANY_REGISTRATION_DATE", ""));
    }

    /** Unknown and blocked codes are refused with their alert and save nothing; empty code and offline say so. */
    @Test
    public void verificationRefusesUnknownBlockedEmptyAndOffline() throws Exception {
        seedCompany("SHUT", "Shut Ltd", "true");
        CompanyVerificationActivity activity = Robolectric.buildActivity(CompanyVerificationActivity.class).setup().get();
        EditText code = activity.findViewById(R.id.et_company_code);

        // "nobody" matches no record, so the register-first alert is expected.
        code.setText("nobody");
        activity.findViewById(R.id.fab_validate_company).performClick();
        String unknown = string(R.string.msg_register_company_first);
        waitFor(() -> unknown.equals(latestDialogMessage()), 3000);

        // "shut" matches the record seeded with isBlocked "true", so the blocked alert is expected
        // instead.
        code.setText("shut");
        activity.findViewById(R.id.fab_validate_company).performClick();
        String blocked = string(R.string.msg_company_blocked);
        waitFor(() -> blocked.equals(latestDialogMessage()), 3000);
        // After both refusals nothing was saved, no screen was started and the activity is still
        // open.
        assertEquals("", Prefs.getString("KEY_COMPANY_CODE", ""));
        assertNull(shadowOf(activity).peekNextStartedActivity());
        assertFalse(activity.isFinishing());

        // A single space is treated as an empty code and gets a toast, not a dialog.
        code.setText(" ");
        activity.findViewById(R.id.fab_validate_company).performClick();
        assertEquals(string(R.string.msg_enter_company_code), ShadowToast.getTextOfLatestToast());

        code.setText("shut");
        setOnline(false);
        activity.findViewById(R.id.fab_validate_company).performClick();
        idle();
        // Because "shut" exists, only the offline state can explain the no-internet dialog here.
        assertEquals(string(R.string.util_msg_no_internet), latestDialogMessage());
    }

    // ---------------------------------------------------------------- session guard, ads

    /** On resume a guarded screen warns when offline and goes back to the splash once the company code is gone. */
    @Test
    public void sessionGuardWarnsOfflineAndSendsScreenWithoutCompanyToSplash() throws Exception {
        signIn("emp1", "Eve Employee", false, false);
        // The controller is kept so that the same dashboard instance can be paused and resumed
        // later.
        ActivityController<UserDashboardActivity> controller = Robolectric.buildActivity(UserDashboardActivity.class).setup();
        // The profile tab, whose screen does not check the network itself on resume.
        ((BottomNavigationView) controller.get().findViewById(R.id.navigation)).setSelectedItemId(R.id.item_profile);
        idle();
        // While online, opening the profile tab raises no dialog.
        assertNull(latestDialogMessage());

        setOnline(false);
        // Pausing and resuming reruns the check that the resume step performs.
        controller.pause().resume();
        idle();
        assertEquals(string(R.string.util_msg_no_internet), latestDialogMessage());
        // The offline warning leaves the screen open.
        assertFalse(controller.get().isFinishing());

        // An empty company code stands for a session with no company.
        Prefs.put("KEY_COMPANY_CODE", "");
        controller.pause().resume();
        // getNextStartedActivity removes the intent it returns, so this reads the start triggered
        // by the second resume.
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        // The clear-task flag must be set, so the splash replaces the whole back stack.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(controller.get().isFinishing());
    }

    /** The profile's banner container holds a banner, and stays empty once ads are blocked. */
    @Test
    public void blockedAdsLeaveTheBannerContainerEmpty() {
        signIn("emp1", "Eve Employee", false, false);
        // With ads allowed, the container holds exactly one child, the banner.
        assertEquals(1, profileBannerContainer().getChildCount());

        Prefs.put("KEY_IS_ADS_BLOCKED", true);
        // A new dashboard is built after the flag is set, and its container stays empty.
        assertEquals(0, profileBannerContainer().getChildCount());
    }

    // The rating prompt (PopupBuilder in UserDashboardActivity) is not tested: it is due only ten
    // days after the first launch, which a test can reach only by writing the stand-in's own state.

    // ---------------------------------------------------------------- helpers

    /** Starts the splash and waits out its 3 s pause; returns the class name of the screen it opened. */
    private static String routeOfSplash() throws InterruptedException {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Both conditions are required, and the 6000 ms limit leaves room for the splash's 3 s
        // pause.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null && splash.isFinishing(), 6000);
        return nextStarted(splash);
    }

    private static String nextStarted(Activity activity) {
        // getNextStartedActivity takes the intent off the shadow's queue, so two calls return
        // successive starts; if nothing was started it returns null and the chained call throws.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private static boolean isSelectedDot(Activity activity, LinearLayout dots, int index) {
        Drawable dot = ((ImageView) dots.getChildAt(index)).getDrawable();
        // Drawables loaded from the same resource share one ConstantState, so comparing them by
        // identity tells whether the dot shows the selected image.
        return dot.getConstantState() == activity.getResources().getDrawable(R.drawable.selecteditem_dot).getConstantState();
    }

    /**
     * Fills every field, so it also resets the form after an earlier attempt changed some of them.
     */
    private static void fillRegistration(Activity activity, String code) {
        type(activity, R.id.et_registration_company_name, "New Co");
        type(activity, R.id.et_registration_company_code, code);
        type(activity, R.id.et_registration_admin_name, "Ann Admin");
        type(activity, R.id.et_registration_admin_designation, "Owner");
        type(activity, R.id.et_registration_admin_mobile_no, "5550001");
        type(activity, R.id.et_registration_admin_email_id, "ann@newco.test");
        type(activity, R.id.et_registration_admin_password, "pw1");
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** A company record as CompanyRegistrationActivity writes it. */
    private static void seedCompany(String code, String name, String isBlocked) {
        CompanyRegistrationInputModel company = new CompanyRegistrationInputModel();
        company.setCode(code);
        company.setName(name);
        company.setIsBlocked(isBlocked);
        company.setRegistrationDate("05/03/2024");
        company.setTotalBuyEmployees("0");
        // push() gives each seeded company its own generated key, so seeding twice creates two
        // records.
        LeaveApplication.companiesReference.push().setValue(company);
        // idle lets the queued write finish before the screen under test queries for it.
        idle();
    }

    private static List<DataSnapshot> children(Query query) throws InterruptedException {
        final List<DataSnapshot> result = new ArrayList<>();
        // A one-element array lets the anonymous listener set a flag that waitFor's lambda can
        // read.
        final boolean[] done = {false};
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Collects the query's direct children in the order the snapshot returns them.
                for (DataSnapshot child : dataSnapshot.getChildren()) {
                    result.add(child);
                }
                done[0] = true;
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        // onCancelled never sets the flag, so a cancelled query ends only when waitFor's 3000 ms
        // limit runs out.
        waitFor(() -> done[0], 3000);
        return result;
    }

    /** Opens the profile tab of a new employee dashboard and returns its banner container. */
    private static ViewGroup profileBannerContainer() {
        UserDashboardActivity dashboard = Robolectric.buildActivity(UserDashboardActivity.class).setup().get();
        ((BottomNavigationView) dashboard.findViewById(R.id.navigation)).setSelectedItemId(R.id.item_profile);
        // idle lets the fragment transaction from the tab switch complete, so findFragmentByTag
        // can find the profile fragment.
        idle();
        Fragment profile = dashboard.getSupportFragmentManager()
                .findFragmentByTag(UserProfileFragment.class.getCanonicalName());
        // The fragment is looked up by the tag it is added under, its canonical class name.
        return profile.getView().findViewById(R.id.rl_add_container);
    }
}
