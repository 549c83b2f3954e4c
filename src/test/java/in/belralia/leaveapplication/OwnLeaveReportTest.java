/*
 * Robolectric tests that drive the employee dashboard against a data store that is reset before
 * each test. Each test seeds people, allocations and leaves through helper methods, signs one of
 * them in, and then builds the activity. Lists on screen load asynchronously, so each check polls
 * with waitFor for up to 5000 ms before reading the rows. The first test covers the bottom
 * navigation, pushed full-screen screens, Back handling, and the different start screen an
 * approver gets. The second test attaches a proof file to a pending leave and checks that deleting
 * the leave removes both the record and the stored file.
 */
package in.belralia.leaveapplication;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.storage.StorageReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Collections;

import app.leave.ui.AddLeaveFragment;
import app.leave.ui.LeaveReportFragment;
import app.leave.ui.LeaveStatusFragment;
import app.leave.ui.PendingLeavesFragment;
import app.leave.ui.SettingsFragment;
import app.leave.ui.UserProfileFragment;
import in.belralia.leaveapplication.activity.UserDashboardActivity;
import in.belralia.leaveapplication.application.LeaveApplication;
import in.belralia.leaveapplication.model.PersonModel;

import static in.belralia.leaveapplication.AppTestSupport.CODE;
import static in.belralia.leaveapplication.AppTestSupport.allocate;
import static in.belralia.leaveapplication.AppTestSupport.idle;
import static in.belralia.leaveapplication.AppTestSupport.waitFor;
import static in.belralia.leaveapplication.LeaveDecisionsTest.THIS_YEAR;
import static in.belralia.leaveapplication.LeaveDecisionsTest.balances;
import static in.belralia.leaveapplication.LeaveDecisionsTest.click;
import static in.belralia.leaveapplication.LeaveDecisionsTest.confirm;
import static in.belralia.leaveapplication.LeaveDecisionsTest.find;
import static in.belralia.leaveapplication.LeaveDecisionsTest.leave;
import static in.belralia.leaveapplication.LeaveDecisionsTest.leaveAt;
import static in.belralia.leaveapplication.LeaveDecisionsTest.row;
import static in.belralia.leaveapplication.LeaveDecisionsTest.shown;
import static in.belralia.leaveapplication.LeaveDecisionsTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The employee dashboard (UserDashboardActivity) and the own leave report
 * (LeaveReportFragment), where an employee deletes an own pending leave from the tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class OwnLeaveReportTest {

    @Before
    public void setUp() {
        // Runs before each test so records and keys seeded by one test never appear in another.
        AppTestSupport.resetStore();
    }

    @Test
    public void employeeDashboardLandsOnOwnReportNavigatesAndGoesBack() throws Exception {
        // The true flag gives Bala approval rights, which the approver part at the end of this
        // test relies on.
        String approver = AppTestSupport.seedEmployee("Bala Iyer", "9222222222", true);
        String emp = AppTestSupport.seedEmployee("Anita Rao", "9111111111", false);
        // Signed in with both flags false, so the pending-leaves item in the navigation must stay
        // hidden.
        AppTestSupport.signIn(emp, "Anita Rao", false, false);
        allocate(emp, THIS_YEAR, "Casual Leave", 10);
        // Ten days allocated, one approved leave of 2 days and one pending leave of 1 day, all
        // sent to Bala.
        leave(emp, approver, THIS_YEAR, "Casual Leave", 2, "APPROVE");
        leave(emp, approver, THIS_YEAR, "Casual Leave", 1, "PENDING");

        UserDashboardActivity activity = Robolectric.buildActivity(UserDashboardActivity.class).setup().get();
        BottomNavigationView navigation = activity.findViewById(R.id.navigation);
        assertFalse(navigation.getMenu().findItem(R.id.item_teams_pending_leaves).isVisible());
        // The fragment registered as LeaveReportFragment is handled as a LeaveStatusFragment,
        // because the tab and balance helpers take that type.
        LeaveStatusFragment report = (LeaveStatusFragment) find(activity, LeaveReportFragment.class);
        // Two balance rows are expected: the total and the single Casual Leave type.
        waitFor(() -> balances(report).size() == 2, 5000);
        // 10 allocated minus the 2 approved days gives 8.0; the pending day is not deducted.
        assertEquals("[Total 8.0 / 10.0, Casual Leave 8.0 / 10.0]", balances(report).toString());
        // Only the pending leave is listed in the PENDING tab; the approved one does not count
        // here.
        waitFor(() -> shown(tab(report, "PENDING"), R.id.tv_leave_type).size() == 1, 5000);

        // The bottom navigation replaces the root screen.
        navigation.setSelectedItemId(R.id.item_profile);
        assertTrue(find(activity, UserProfileFragment.class).isAdded());
        navigation.setSelectedItemId(R.id.item_settings);
        assertTrue(find(activity, SettingsFragment.class).isAdded());
        navigation.setSelectedItemId(R.id.item_new_leave_application);
        assertTrue(find(activity, AddLeaveFragment.class).isAdded());
        navigation.setSelectedItemId(R.id.item_dashboard);
        assertTrue(find(activity, LeaveReportFragment.class).isAdded());
        // After four switches a single fragment remains, so each selection replaces the root
        // screen instead of stacking on it.
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());

        // Back closes a pushed screen, then exits from the root.
        PersonModel person = new PersonModel();
        person.setFirebaseKey(emp);
        person.setName("Anita Rao");
        Bundle bundle = new Bundle();
        // The pushed report reads the person to show from this Serializable under the key
        // "PersonModel".
        bundle.putSerializable("PersonModel", person);
        activity.showFullScreenFragment(new LeaveStatusFragment(), bundle);
        idle();
        // Pushing a screen reveals the full-screen container above the root screen.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fl_container_full_screen).getVisibility());
        // With two pushed, Back closes the top one and the one below stays shown.
        activity.showFullScreenFragment(new SettingsFragment(), null);
        idle();
        activity.onBackPressed();
        idle();
        // Two fragments remain: the root report and the first pushed LeaveStatusFragment.
        assertEquals(2, activity.getSupportFragmentManager().getFragments().size());
        assertFalse(activity.getSupportFragmentManager().getFragments().get(1) instanceof SettingsFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fl_container_full_screen).getVisibility());
        activity.onBackPressed();
        idle();
        // Popping the last pushed screen hides the container without finishing the activity.
        assertEquals(View.GONE, activity.findViewById(R.id.fl_container_full_screen).getVisibility());
        assertFalse(activity.isFinishing());
        assertTrue(find(activity, LeaveReportFragment.class).isAdded());
        activity.onBackPressed();
        idle();
        // A third Back, with only the root screen left, finishes the activity.
        assertTrue(activity.isFinishing());

        // An employee with approval rights lands on the pending leaves sent to them instead.
        AppTestSupport.signIn(approver, "Bala Iyer", false, true);
        // A new activity is built so that it reads the approver sign-in made just above.
        UserDashboardActivity approverDashboard = Robolectric.buildActivity(UserDashboardActivity.class).setup().get();
        assertTrue(((BottomNavigationView) approverDashboard.findViewById(R.id.navigation)).getMenu()
                .findItem(R.id.item_teams_pending_leaves).isVisible());
        View pending = find(approverDashboard, PendingLeavesFragment.class).getView();
        RecyclerView list = pending.findViewById(R.id.rv_leave_requests);
        // The pending leave seeded for Anita names Bala as approver, so his list shows exactly her
        // name.
        waitFor(() -> shown(list, R.id.tv_employee_name).equals(Collections.singletonList("Anita Rao")), 5000);
        // Its search is in the screen's toolbar, as on the admin dashboard.
        assertNotNull(((Toolbar) pending.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search));
    }

    @Test
    public void ownReportDeletesPendingLeaveWithItsProof() throws Exception {
        String approver = AppTestSupport.seedEmployee("Bala Iyer", "9222222222", true);
        String emp = AppTestSupport.seedEmployee("Anita Rao", "9111111111", false);
        AppTestSupport.signIn(emp, "Anita Rao", false, false);
        String key = leave(emp, approver, THIS_YEAR, "Casual Leave", 1, "PENDING");
        // The leave record names its proof file; the upload below stores it under the same name,
        // in the folder for this company code and employee.
        LeaveApplication.leavesReference.child(CODE).child(emp).child(THIS_YEAR).child(key)
                .child("proofName").setValue("proof.jpg");
        File photo = File.createTempFile("proof", ".jpg");
        StorageReference proof = LeaveApplication.leaveProofStorage.child(CODE).child(emp).child("proof.jpg");
        proof.putFile(Uri.fromFile(photo));
        // The upload completes asynchronously, so the test waits until stored() reports the file
        // as present.
        waitFor(() -> stored(proof), 5000);

        UserDashboardActivity activity = Robolectric.buildActivity(UserDashboardActivity.class).setup().get();
        LeaveStatusFragment report = (LeaveStatusFragment) find(activity, LeaveReportFragment.class);
        waitFor(() -> shown(tab(report, "PENDING"), R.id.tv_leave_type).size() == 1, 5000);
        // An employee's own pending leave offers delete but not approve.
        assertEquals(View.GONE, row(tab(report, "PENDING"), 0).findViewById(R.id.tv_approve_leave_request).getVisibility());
        click(row(tab(report, "PENDING"), 0), R.id.tv_delete_leave_request);
        confirm();
        // Both waits must pass: the database record disappears first, then the proof file is
        // removed from storage.
        waitFor(() -> leaveAt(emp, THIS_YEAR, key) == null, 5000);
        waitFor(() -> !stored(proof), 5000);
        assertTrue(shown(tab(report, "PENDING"), R.id.tv_leave_type).isEmpty());
    }

    /**
     * Uses a successful download-URL lookup as the test that the file exists; idle lets the task
     * settle first, and a task that failed or is still pending counts as not stored.
     */
    private static boolean stored(StorageReference ref) {
        Task<Uri> url = ref.getDownloadUrl();
        idle();
        return url.isSuccessful();
    }
}
