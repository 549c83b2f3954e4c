/*
 * Robolectric tests of the admin dashboard's employee list, employee deletion, approvers list and
 * offline behaviour, plus the static helpers that AdminEmployeeFormTest also uses. Each test
 * starts from signInAdmin, seeds data through AppTestSupport, then starts the dashboard and drives
 * it through views, popups and dialogs. Because the looper is paused, the helpers call idle and
 * layout themselves so that callbacks run and RecyclerView rows exist before they are read.
 * Results are checked both on screen and by reading the store with read, which returns the
 * snapshot once idle has delivered the callback.
 */
package in.belralia.leaveapplication;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import app.leave.ui.AddPersonFragment;
import app.leave.ui.ApprovalRightsFragment;
import app.leave.ui.LeaveStatusFragment;
import app.leave.ui.UserListFragment2;
import app.leave.util.AppConstants;
import in.belralia.leaveapplication.activity.AdminDashboardActivity;
import in.belralia.leaveapplication.application.LeaveApplication;
import in.belralia.leaveapplication.model.LeaveModel;

import static in.belralia.leaveapplication.AppTestSupport.CODE;
import static in.belralia.leaveapplication.AppTestSupport.idle;
import static in.belralia.leaveapplication.AppTestSupport.latestDialogMessage;
import static in.belralia.leaveapplication.AppTestSupport.string;
import static in.belralia.leaveapplication.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * On AdminDashboardActivity: the employee list with leave totals, search, refresh
 * and row actions; deleting an employee; the approvers list; and the no-network messages. The
 * screen helpers here also serve AdminEmployeeFormTest.
 */
@RunWith(RobolectricTestRunner.class)
public class AdminEmployeesTest {
    /**
     * The current year as four digits, computed once when the class loads. It is the year under
     * which allocations and leaves are seeded and read.
     */
    static final String YEAR = new SimpleDateFormat("yyyy", Locale.US).format(new Date());
    /**
     * The limit passed to every waitFor call.
     */
    static final long WAIT = 5000;

    /**
     * The admin's node key, used as the approver of the seeded leaves.
     */
    private String adminKey;

    @Before
    public void setUp() {
        // Runs before every test here, so each one starts from a reset store with the admin signed
        // in.
        adminKey = signInAdmin();
    }

    // ------------------------------------------------------------------ employee list

    @Test
    public void employeeListShowsTotalsSearchesRefreshesAndOpensActions() throws Exception {
        String asha = AppTestSupport.seedEmployee("Asha Rao", "9800000001", false);
        AppTestSupport.seedEmployee("Ben Kumar", "9800000002", false);
        // A dialer code is set for the first employee only, so the Call action can be checked with
        // a prefix.
        users().child(asha).child("mobileDialerCode").setValue("+91");
        // Allocates 10 CL and 5 SL days, 15 in all.
        AppTestSupport.allocate(asha, YEAR, "CL", 10, "SL", 5);
        // An approved 2-day leave. With the pending 1-day leave below, it drives the row totals.
        AppTestSupport.seedLeave(asha, adminKey, YEAR, "CL", "01/02/" + YEAR, "02/02/" + YEAR, 2, "APPROVE");
        AppTestSupport.seedLeave(asha, adminKey, YEAR, "SL", "05/03/" + YEAR, "05/03/" + YEAR, 1, "PENDING");

        AdminDashboardActivity activity = startDashboard();
        RecyclerView list = list(root(activity));
        waitFor(() -> rows(list).size() == 2, WAIT);
        View row = row(list, "Asha Rao");
        // Available is 15 allocated minus 2 approved days, or 13.0. The pending day is not
        // subtracted.
        assertEquals("13.0\nLeaves Avail", text(row, R.id.tv_total_available_leaves));
        assertEquals("2.0\nLeaves Taken", text(row, R.id.tv_total_leave_taken));
        // Only the one PENDING request counts as awaiting approval.
        assertEquals("1\nAwaiting Approval", text(row, R.id.tv_pending_leave_request));
        // An employee with no allocations shows 0.0 available.
        assertEquals("0.0\nLeaves Avail", text(row(list, "Ben Kumar"), R.id.tv_total_available_leaves));
        assertEquals("2 employee(s)", toolbar(root(activity)).getSubtitle().toString());

        SearchView search = (SearchView) toolbar(root(activity)).getMenu().findItem(R.id.action_search).getActionView();
        // The lower-case query "ben" still matches one employee, so search ignores case.
        search.setQuery("ben", false);
        waitFor(() -> rows(list).size() == 1, WAIT);
        assertEquals("Ben Kumar", text(rows(list).get(0), R.id.tv_person_name));

        AppTestSupport.seedEmployee("Chitra Das", "9800000003", false);
        ((UserListFragment2) root(activity)).onRefresh();
        waitFor(() -> rows(list).size() == 3, WAIT);
        // The refresh also clears the search query.
        assertEquals("", search.getQuery().toString());

        choose(row(list, "Asha Rao"), "Call");
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial number is the dialer code followed by the mobile number: "+91" and "9800000001"
        // give "tel:+919800000001".
        assertEquals("tel:+919800000001", dial.getData().toString());

        choose(row(list, "Asha Rao"), "Edit");
        assertTrue(fullScreen(activity) instanceof AddPersonFragment);
        assertEquals("ASHA RAO", ((EditText) fullScreen(activity).requireView().findViewById(R.id.et_person_name)).getText().toString());
        // Back closes the edit form, so the next row action opens on the list again.
        activity.onBackPressed();
        idle();

        choose(row(list, "Asha Rao"), "Leave History");
        assertTrue(fullScreen(activity) instanceof LeaveStatusFragment);
    }

    // ------------------------------------------------------------------ delete employee

    @Test
    public void deleteRemovesUserAllocationsLeavesAndPhoto() throws Exception {
        String asha = AppTestSupport.seedEmployee("Asha Rao", "9800000001", false);
        AppTestSupport.seedEmployee("Ben Kumar", "9800000002", false);
        AppTestSupport.allocate(asha, YEAR, "CL", 10);
        AppTestSupport.seedLeave(asha, adminKey, YEAR, "CL", "01/02/" + YEAR, "01/02/" + YEAR, 1, "PENDING");
        // Uploads a photo under company code and userType_mobileNo, and names it in the record, so
        // deletion has a file to remove.
        LeaveApplication.profileImageStorage.child(CODE).child("Employee-9800000001").child("asha.jpg")
                .putFile(Uri.fromFile(jpeg(16, 16, "asha.jpg")));
        users().child(asha).child("profileImageName").setValue("asha.jpg");
        idle();
        // The local copy of the uploaded photo in the app's files dir. Its removal is what the
        // test waits on.
        File stored = new File(RuntimeEnvironment.getApplication().getFilesDir(),
                "firebase-storage/leave-application.appspot.com/profileImages/ACME/Employee-9800000001/asha.jpg");
        assertTrue(stored.isFile());

        AdminDashboardActivity activity = startDashboard();
        RecyclerView list = list(root(activity));
        waitFor(() -> rows(list).size() == 2, WAIT);
        choose(row(list, "Asha Rao"), "Delete");
        clickYes();
        // Deletion runs asynchronously, so the test waits until the photo file is gone before
        // checking the database nodes.
        waitFor(() -> !stored.exists(), WAIT);

        assertFalse(read(users().child(asha)).exists());
        // The user's allocations and leaves under the company code must go along with the user
        // record.
        assertFalse(read(LeaveApplication.allocationsReference.child(CODE).child(asha)).exists());
        assertFalse(read(LeaveApplication.leavesReference.child(CODE).child(asha)).exists());
        assertEquals(string(R.string.msg_person_deleted_successfully), ShadowToast.getTextOfLatestToast());
        assertEquals(1, rows(list).size());
        row(list, "Ben Kumar");
        assertEquals("1 employee(s)", toolbar(root(activity)).getSubtitle().toString());

        // The last employee goes too: the list shows its empty row.
        choose(row(list, "Ben Kumar"), "Delete");
        clickYes();
        waitFor(() -> rows(list).isEmpty(), WAIT);
        assertEquals("0 employee(s)", toolbar(root(activity)).getSubtitle().toString());
        // The empty-message row has no person name, so rows() gives an empty list while child 0
        // holds the alert text.
        assertEquals("No Employees Found", text(list.getChildAt(0), R.id.tvAlertMessage));
    }

    // ------------------------------------------------------------------ approvers

    @Test
    public void approversListedWithPendingLeavesSentToEach() throws Exception {
        // The last seedEmployee argument is true for the two approvers and false for the
        // applicant.
        String priya = AppTestSupport.seedEmployee("Priya Shah", "9800000001", true);
        AppTestSupport.seedEmployee("Qadir Ali", "9800000002", true);
        String eva = AppTestSupport.seedEmployee("Eva Joseph", "9800000003", false);
        AppTestSupport.seedLeave(eva, priya, YEAR, "CL", "01/02/" + YEAR, "01/02/" + YEAR, 1, "PENDING");
        AppTestSupport.seedLeave(eva, priya, YEAR, "CL", "03/02/" + YEAR, "03/02/" + YEAR, 1, "PENDING");
        // This leave is approved, so it does not count as pending.
        AppTestSupport.seedLeave(eva, priya, YEAR, "CL", "05/02/" + YEAR, "05/02/" + YEAR, 1, "APPROVE");
        // A pending leave sent to the admin, which makes the admin one of the three rows.
        AppTestSupport.seedLeave(eva, adminKey, YEAR, "SL", "07/02/" + YEAR, "07/02/" + YEAR, 1, "PENDING");

        AdminDashboardActivity activity = startDashboard();
        root(activity).requireView().findViewById(R.id.rl_view_employees_having_leave_approval_rights).performClick();
        idle();
        assertTrue(fullScreen(activity) instanceof ApprovalRightsFragment);
        // Before the fix of ApproverAdapter.addPerson the first row crashed the list ("Inconsistency detected").
        RecyclerView list = list(fullScreen(activity));
        waitFor(() -> rows(list).size() == 3, WAIT);
        // Only the two PENDING leaves count, not the approved one, so this approver shows 2.
        assertEquals("2", text(row(list, "Priya Shah"), R.id.tv_pending_leave_request));
        assertEquals("0", text(row(list, "Qadir Ali"), R.id.tv_pending_leave_request));
        // The admin's row shows the one pending SL leave.
        assertEquals("1", text(row(list, "Ada Admin"), R.id.tv_pending_leave_request));
        assertEquals("3 employee(s)", toolbar(fullScreen(activity)).getSubtitle().toString());
        // Each leave listed under an approver carries its applicant, not the approver.
        Field byApprover = ApprovalRightsFragment.class.getDeclaredField("leavesByEmployee");
        byApprover.setAccessible(true);
        // Whatever the keys, every listed leave must carry the applicant's name.
        for (List<?> leaves : ((Map<?, ? extends List<?>>) byApprover.get(fullScreen(activity))).values()) {
            for (Object leave : leaves) {
                assertEquals("Eva Joseph", ((LeaveModel) leave).getEmployeeName());
            }
        }
    }

    // ------------------------------------------------------------------ no network

    @Test
    public void offlineScreensShowNoInternetAndWriteNothing() throws Exception {
        String asha = AppTestSupport.seedEmployee("Asha Rao", "9800000001", false);
        AdminDashboardActivity activity = startDashboard();
        RecyclerView list = list(root(activity));
        waitFor(() -> rows(list).size() == 1, WAIT);
        // Everything after this runs without a network.
        AppTestSupport.setOnline(false);
        String noInternet = string(R.string.util_msg_no_internet);

        choose(row(list, "Asha Rao"), "Delete");
        clickYes();
        assertEquals(noInternet, latestDialogMessage());
        // After the no-internet message the record is still in the store.
        assertTrue(read(users().child(asha)).exists());

        // Each dialog is dismissed before the next action, whose check then reads the message that
        // action raised.
        ShadowDialog.getLatestDialog().dismiss();
        ((UserListFragment2) root(activity)).onRefresh();
        idle();
        assertEquals(noInternet, latestDialogMessage());

        ShadowDialog.getLatestDialog().dismiss();
        navigate(activity, R.id.item_admin_allocate_leave);
        assertEquals(noInternet, latestDialogMessage());

        ShadowDialog.getLatestDialog().dismiss();
        navigate(activity, R.id.item_admin_add_employee);
        AdminEmployeeFormTest.fillForm(activity, "Ravi Kumar", "9811111111", "ravi@acme.test");
        AdminEmployeeFormTest.submit(activity);
        assertEquals(noInternet, latestDialogMessage());
        // The refused form submit must not create a record with this number.
        assertFalse(read(users().orderByChild("mobileNo").equalTo("9811111111")).exists());
    }

    // ------------------------------------------------------------------ helpers (shared)

    /** A clean database, the admin's record and the admin signed in; returns the admin's key. */
    static String signInAdmin() {
        // Resets the store first, so no data from an earlier test remains.
        AppTestSupport.resetStore();
        // Seeds the admin's own record. Its key is what signIn receives and what the tests use as
        // an approver.
        String key = AppTestSupport.seedPerson(AppConstants.USER_TYPE_ADMIN, "Ada Admin", "9000000000", "admin", true);
        AppTestSupport.signIn(key, "Ada Admin", true, true);
        return key;
    }

    static AdminDashboardActivity startDashboard() {
        // setup takes the activity through create, start and resume.
        AdminDashboardActivity activity = Robolectric.buildActivity(AdminDashboardActivity.class).setup().get();
        // Lays out the whole window so the first fragment's views have a size.
        layout(activity.getWindow().getDecorView());
        return activity;
    }

    static void navigate(AdminDashboardActivity activity, int itemId) {
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(itemId);
        layout(activity.getWindow().getDecorView());
    }

    static Fragment root(AdminDashboardActivity activity) {
        // The fragment in the main container, below the bottom navigation.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fl_container);
    }

    static Fragment fullScreen(AdminDashboardActivity activity) {
        // The fragment in the full-screen container, where edit forms, leave history and the other
        // opened screens appear.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fl_container_full_screen);
    }

    static Toolbar toolbar(Fragment fragment) {
        return fragment.requireView().findViewById(R.id.toolbar);
    }

    static RecyclerView list(Fragment fragment) {
        // The employee list and the approvers list both use this view id.
        return fragment.requireView().findViewById(R.id.rv_employee_list);
    }

    /** Measures and lays out the window of the view, which the paused looper does not do by itself. */
    static void layout(View view) {
        // Runs pending callbacks first, so the views hold current data before they are measured.
        idle();
        View decor = view.getRootView();
        // Measures the window at a fixed 1080 by 4000 size.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 4000);
        // Runs whatever the layout pass posted, such as binding the rows.
        idle();
    }

    /** The shown rows that name a person. */
    static List<View> rows(RecyclerView list) {
        List<View> rows = new ArrayList<>();
        // Rows without a person name, such as the empty-message row, are left out.
        for (View row : children(list)) {
            if (row.findViewById(R.id.tv_person_name) != null) {
                rows.add(row);
            }
        }
        return rows;
    }

    static List<View> children(RecyclerView list) {
        // Lays out first, so the children reflect the adapter's current data.
        layout(list);
        List<View> children = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            children.add(list.getChildAt(i));
        }
        return children;
    }

    static View row(RecyclerView list, String name) {
        return rowWith(list, R.id.tv_person_name, name);
    }

    static View rowWith(RecyclerView list, int id, String value) {
        for (View row : children(list)) {
            // A row counts only if it has the view and that view's text equals the value exactly.
            if (row.findViewById(id) != null && value.equals(text(row, id))) {
                return row;
            }
        }
        // fail throws, so the null return is never reached.
        fail("no row " + value);
        return null;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Opens the row's options popup and picks the item with this title. */
    static void choose(View row, String title) {
        row.findViewById(R.id.btn_options).performClick();
        idle();
        // The options button shows a popup whose items are MenuItems inside a ListView.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView menu = findListView(popup.getContentView());
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // The item is matched by exact title, so the title must match the menu text, including
            // case.
            if (title.equals(((MenuItem) menu.getAdapter().getItem(i)).getTitle().toString())) {
                menu.performItemClick(null, i, menu.getAdapter().getItemId(i));
                // The popup is dismissed so it does not linger over the next popup or screen.
                popup.dismiss();
                idle();
                return;
            }
        }
        // The test fails if no item has this title.
        fail("no menu item " + title);
    }

    private static ListView findListView(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        // A depth-first search through ViewGroups, returning the first ListView found, or null if
        // there is none.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = findListView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Yes on the confirmation shown last. */
    static void clickYes() {
        // Idles first so the confirmation is shown before it is looked up, and again afterwards so
        // the Yes handler runs.
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    static void set(View root, int id, String value) {
        ((EditText) root.findViewById(id)).setText(value);
    }

    static DatabaseReference users() {
        // The users node for the test company code.
        return LeaveApplication.usersReference.child(CODE);
    }

    static DataSnapshot read(Query query) {
        // A one-element array, so the anonymous listener can hand the snapshot back.
        final DataSnapshot[] result = new DataSnapshot[1];
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                result[0] = dataSnapshot;
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        // The listener fires only when the looper runs. If it is never called, for example on
        // cancel, the result is null.
        idle();
        return result[0];
    }

    /** A JPEG of random pixels (which compress badly) in the app's cache dir. */
    static File jpeg(int width, int height, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A fixed seed gives the same pixels, and so the same file, on every run.
        Random random = new Random(7);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                // Every pixel gets three independent random channels, which is what keeps the
                // compressed file large.
                bitmap.setPixel(x, y, Color.rgb(random.nextInt(256), random.nextInt(256), random.nextInt(256)));
            }
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 95 keeps the random pixels in the file, so large images go over 100 KB.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }
}
