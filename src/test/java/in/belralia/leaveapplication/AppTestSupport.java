package in.belralia.leaveapplication;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import com.google.firebase.database.DatabaseReference;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import app.leave.util.AppConstants;
import app.leave.util.Prefs;
import in.belralia.leaveapplication.application.LeaveApplication;
import in.belralia.leaveapplication.model.LeaveModel;
import in.belralia.leaveapplication.model.LeaveTypeModel;
import in.belralia.leaveapplication.model.PersonModel;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: a clean database per test, running the main looper, seeding company, users,
 * allocations and leaves the way the app's own screens store them, and reading the dialog on screen.
 */
public final class AppTestSupport {
    public static final String CODE = "ACME";

    private AppTestSupport() {
    }

    /** Empties the in-process database, which outlives each test's Application. */
    public static void resetStore() {
        LeaveApplication.database.removeValue();
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for work that finishes on other threads. */
    public static void waitFor(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        idle();
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            idle();
        }
        assertTrue("condition not met in " + timeoutMillis + " ms", condition.getAsBoolean());
    }

    public static void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** The message of the dialog shown last, or null when none is showing. */
    public static String latestDialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    public static String string(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    /** A verified company on this device, as CompanyVerificationActivity leaves it. */
    public static void verifiedCompany() {
        Prefs.put("KEY_COMPANY_CODE", CODE);
        Prefs.put("KEY_COMPANY_NAME", "Acme Ltd");
    }

    /** A person record under usersReference/{code}, as AddPersonFragment writes it; returns its key. */
    public static String seedPerson(String userType, String name, String mobileNo, String password,
                                    boolean approvalRights) {
        DatabaseReference ref = LeaveApplication.usersReference.child(CODE).push();
        PersonModel person = new PersonModel();
        person.setUserType(userType);
        person.setName(name);
        person.setMobileNo(mobileNo);
        person.setEmailId(name.toLowerCase().replace(' ', '.') + "@acme.test");
        person.setPassword(password);
        person.setDesignation("Engineer");
        person.setIsBlocked("false");
        person.setHasLeaveApprovalRights(approvalRights);
        person.setUserType_mobileNo(userType + "-" + mobileNo);
        person.setUserType_emailId(userType + "-" + person.getEmailId());
        person.setFirebaseKey(ref.getKey());
        ref.setValue(person);
        idle();
        return ref.getKey();
    }

    public static String seedEmployee(String name, String mobileNo, boolean approvalRights) {
        return seedPerson(AppConstants.USER_TYPE_EMPLOYEE, name, mobileNo, "secret", approvalRights);
    }

    /** The signed-in user's Prefs, as the sign-in screens write them. */
    public static void signIn(String key, String name, boolean admin, boolean approvalRights) {
        verifiedCompany();
        Prefs.put("KEY_IS_USER_LOGGED_IN", true);
        Prefs.put("KEY_IS_ADMIN_USER", admin);
        Prefs.put("KEY_USER_FIREBASE_KEY", key);
        Prefs.put("KEY_USER_NAME", name);
        Prefs.put("KEY_USER_DESIGNATION", "Engineer");
        Prefs.put("KEY_USER_HAS_LEAVE_APPROVAL_RIGHTS", approvalRights);
    }

    /** Leave types allocated to a user for a year, as AllocateLeaveDialog writes them. */
    public static void allocate(String userKey, String year, Object... typeAndDays) {
        ArrayList<LeaveTypeModel> types = new ArrayList<>();
        for (int i = 0; i < typeAndDays.length; i += 2) {
            LeaveTypeModel type = new LeaveTypeModel();
            type.setLeaveType((String) typeAndDays[i]);
            type.setAllocatedDays(((Number) typeAndDays[i + 1]).doubleValue());
            types.add(type);
        }
        LeaveApplication.allocationsReference.child(CODE).child(userKey).child(year).child("leaveTypes").setValue(types);
        idle();
    }

    /** A leave of a user, as AddLeaveFragment writes it (then decided, for other statuses); returns its key. */
    public static String seedLeave(String userKey, String approverKey, String year, String type,
                                   String from, String to, double days, String status) {
        DatabaseReference ref = LeaveApplication.leavesReference.child(CODE).child(userKey).child(year).push();
        LeaveModel leave = new LeaveModel();
        leave.setLeaveType(type);
        leave.setFromDate(from);
        leave.setToDate(to);
        leave.setLeaveReason("Family");
        leave.setLeaveStatus(status);
        leave.setFireBaseKeyOfEmployeeToWhomLeaveRequestSend(approverKey);
        leave.setNameOfEmployeeToWhomLeaveRequestSend("Approver");
        leave.setMobileNoOfEmployeeToWhomLeaveRequestSend("9000000000");
        leave.setTotalRequestedDay(days);
        leave.setLeaveEntryDate("01 Jan " + year + ", 10:00 AM");
        ref.setValue(leave);
        idle();
        return ref.getKey();
    }
}
