/*
 * Exercises the admin dashboard's two leave screens against seeded data. LeaveStatusFragment is
 * loaded with one employee in its bundle, and the approver's pending list is reached through the
 * bottom navigation. Tests seed people, allocations and leaves through AppTestSupport. They read
 * what each RecyclerView renders by laying it out and collecting text from the bound rows. Approve
 * and reject taps go through a confirmation dialog, and each stored record is read back with
 * leaveAt. Database results and notifications arrive asynchronously, so most checks poll with
 * waitFor. The package-visible static helpers are shared with other test classes.
 */
package in.belralia.leaveapplication;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import app.leave.ui.EmployeeLeaveFragment;
import app.leave.ui.LeaveStatusFragment;
import app.leave.ui.PendingLeavesFragment;
import app.leave.util.AppConstants;
import in.belralia.leaveapplication.activity.AdminDashboardActivity;
import in.belralia.leaveapplication.application.LeaveApplication;
import in.belralia.leaveapplication.model.LeaveModel;
import in.belralia.leaveapplication.model.PersonModel;

import static in.belralia.leaveapplication.AppTestSupport.CODE;
import static in.belralia.leaveapplication.AppTestSupport.allocate;
import static in.belralia.leaveapplication.AppTestSupport.idle;
import static in.belralia.leaveapplication.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * One employee's leaves (LeaveStatusFragment and its status tabs) and the pending
 * leaves an approver decides (PendingLeavesFragment). Its helpers serve OwnLeaveReportTest too.
 */
@RunWith(RobolectricTestRunner.class)
public class LeaveDecisionsTest {

    /**
     * Package-visible so other tests build paths with the same year. LAST_YEAR is the numeric year
     * minus one, kept as a string to fit the database paths.
     */
    static final String THIS_YEAR = new SimpleDateFormat("yyyy", Locale.US).format(new Date());
    private static final String LAST_YEAR = String.valueOf(Integer.parseInt(THIS_YEAR) - 1);

    @Before
    public void setUp() {
        // Only the database is reset here; each test seeds and signs in its own users.
        AppTestSupport.resetStore();
    }

    // ------------------------------------------------------------------ one employee's leaves

    @Test
    public void leaveStatusShowsBalancesAndTabsApprovesAndSwitchesYear() throws Exception {
        String admin = AppTestSupport.seedPerson(AppConstants.USER_TYPE_ADMIN, "Boss", "9000000000", "pw", true);
        String emp = AppTestSupport.seedEmployee("Anita Rao", "9111111111", false);
        AppTestSupport.signIn(admin, "Boss", true, true);
        // This year: Casual Leave 12 with 3 days approved gives 9, and Sick Leave 6 with none
        // approved gives 6, so the total is 15 of 18.
        allocate(emp, THIS_YEAR, "Casual Leave", 12, "Sick Leave", 6);
        String pending = leave(emp, admin, THIS_YEAR, "Casual Leave", 2, "PENDING");
        String toReject = leave(emp, admin, THIS_YEAR, "Sick Leave", 2, "PENDING");
        leave(emp, admin, THIS_YEAR, "Casual Leave", 3, "APPROVE");
        leave(emp, admin, THIS_YEAR, "Sick Leave", 1, "REJECT");
        // Last year: Casual Leave 10 minus 4 approved gives 6. The pending Earned Leave has no
        // allocation.
        allocate(emp, LAST_YEAR, "Casual Leave", 10);
        leave(emp, admin, LAST_YEAR, "Casual Leave", 4, "APPROVE");
        leave(emp, admin, LAST_YEAR, "Earned Leave", 1, "PENDING");

        AdminDashboardActivity activity = Robolectric.buildActivity(AdminDashboardActivity.class).setup().get();
        idle();
        PersonModel person = new PersonModel();
        person.setFirebaseKey(emp);
        person.setName("Anita Rao");
        Bundle bundle = new Bundle();
        bundle.putSerializable("PersonModel", person);
        // The bundle key "PersonModel" carries only the employee's key and name.
        activity.loadFragment(new LeaveStatusFragment(), bundle);
        LeaveStatusFragment status = (LeaveStatusFragment) find(activity, LeaveStatusFragment.class);

        // Balances: allocated minus approved days only (the pending and rejected ones do not count).
        waitFor(() -> balances(status).size() == 3, 5000);
        assertEquals("[Total 15.0 / 18.0, Casual Leave 9.0 / 12.0, Sick Leave 6.0 / 6.0]", balances(status).toString());
        // Waits until the REJECT tab has its row before reading all three tabs.
        waitFor(() -> shown(tab(status, "REJECT"), R.id.tv_leave_type).size() == 1, 5000);
        assertEquals("[Casual Leave, Sick Leave]", shown(tab(status, "PENDING"), R.id.tv_leave_type).toString());
        assertEquals("[Casual Leave]", shown(tab(status, "APPROVE"), R.id.tv_leave_type).toString());
        assertEquals("[Sick Leave]", shown(tab(status, "REJECT"), R.id.tv_leave_type).toString());

        // Approve from the PENDING tab: the record changes, the row leaves the tab, balances count it.
        click(row(tab(status, "PENDING"), 0), R.id.tv_approve_leave_request);
        confirm();
        waitFor(() -> "APPROVE".equals(leaveAt(emp, THIS_YEAR, pending).getLeaveStatus()), 5000);
        LeaveModel approved = leaveAt(emp, THIS_YEAR, pending);
        // The decision date must parse with LEAVE_ACTION_DATE_FORMAT; approving sets no reject
        // reason.
        assertNotNull(new SimpleDateFormat(AppConstants.LEAVE_ACTION_DATE_FORMAT, Locale.US)
                .parse(approved.getLeaveApproveRejectDate()));
        assertNull(approved.getLeaveRejectReason());
        waitFor(() -> balances(status).contains("Casual Leave 7.0 / 12.0"), 5000);
        assertEquals("[Sick Leave]", shown(tab(status, "PENDING"), R.id.tv_leave_type).toString());

        // Reject from the tab: refused without a reason, then stored with it.
        click(row(tab(status, "PENDING"), 0), R.id.tv_reject_leave_request);
        click(row(tab(status, "PENDING"), 0), R.id.tv_reject_leave_request);
        assertEquals(AppTestSupport.string(R.string.msg_enter_leave_reject_reason), ShadowToast.getTextOfLatestToast());
        ((EditText) row(tab(status, "PENDING"), 0).findViewById(R.id.et_leave_reject_reason)).setText("Short staffed");
        // Rows are fetched again on each step, because a rebind can replace the views.
        click(row(tab(status, "PENDING"), 0), R.id.tv_reject_leave_request);
        confirm();
        waitFor(() -> "REJECT".equals(leaveAt(emp, THIS_YEAR, toReject).getLeaveStatus()), 5000);
        assertEquals("Short staffed", leaveAt(emp, THIS_YEAR, toReject).getLeaveRejectReason());
        assertTrue(shown(tab(status, "PENDING"), R.id.tv_leave_type).isEmpty());
        // Rejecting the Sick Leave leaves the balances unchanged. Index 1 is Casual Leave, since
        // the total row comes first.
        assertEquals("Casual Leave 7.0 / 12.0", balances(status).get(1));

        // The year picker shows last year and reloads balances and the tab being shown.
        assertEquals(THIS_YEAR, status.financialYearText.getText().toString());
        Toolbar toolbar = status.getView().findViewById(R.id.toolbar);
        // Opens the year picker from the toolbar menu; performIdentifierAction returns true only
        // when the item is found.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.item_choose_year, 0));
        pickYear(Integer.parseInt(LAST_YEAR));
        assertEquals(LAST_YEAR, status.financialYearText.getText().toString());
        waitFor(() -> balances(status).contains("Casual Leave 6.0 / 10.0"), 5000);
        // Two rows for last year: the total and Casual Leave. Earned Leave was never allocated, so
        // it has no row.
        assertEquals(2, balances(status).size());
        waitFor(() -> shown(tab(status, "PENDING"), R.id.tv_leave_type).equals(Collections.singletonList("Earned Leave")), 5000);
    }

    // ------------------------------------------------------------------ pending leaves

    @Test
    public void pendingLeavesListsSearchesRejectsWithReasonApprovesAndNotifies() throws Exception {
        String admin = AppTestSupport.seedPerson(AppConstants.USER_TYPE_ADMIN, "Boss", "9000000000", "pw", true);
        String anita = AppTestSupport.seedEmployee("Anita Rao", "9111111111", false);
        String bala = AppTestSupport.seedEmployee("Bala Iyer", "9222222222", true);
        AppTestSupport.signIn(admin, "Boss", true, true);
        // Only Anita's Casual leave and Bala's Sick leave this year are both PENDING and addressed
        // to the admin. The others are sent to Bala, already approved, or from last year.
        String anitaLeave = leave(anita, admin, THIS_YEAR, "Casual Leave", 2, "PENDING");
        leave(anita, bala, THIS_YEAR, "Sick Leave", 1, "PENDING");
        leave(anita, admin, THIS_YEAR, "Sick Leave", 1, "APPROVE");
        String balaLeave = leave(bala, admin, THIS_YEAR, "Sick Leave", 1, "PENDING");
        leave(bala, admin, LAST_YEAR, "Earned Leave", 3, "PENDING");
        // Subscribes this device to Anita's topic, so the approval message is posted here.
        FirebaseMessaging.getInstance().subscribeToTopic(CODE + "_" + anita);

        AdminDashboardActivity activity = Robolectric.buildActivity(AdminDashboardActivity.class).setup().get();
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(R.id.item_admin_pending_leaves);
        Fragment pending = find(activity, PendingLeavesFragment.class);
        RecyclerView list = pending.getView().findViewById(R.id.rv_leave_requests);

        // Only the PENDING leaves sent to the signed-in approver, of the year shown.
        waitFor(() -> shown(list, R.id.tv_employee_name).size() == 2, 5000);
        assertEquals("[Anita Rao, Bala Iyer]", shown(list, R.id.tv_employee_name).toString());
        // The count view shows the number of pending rows for the year.
        assertEquals("2", ((TextView) pending.getView().findViewById(R.id.tv_total_leave_application_count)).getText().toString());

        // Search by employee name, then clear it.
        Toolbar toolbar = pending.getView().findViewById(R.id.toolbar);
        MenuItem search = toolbar.getMenu().findItem(R.id.action_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("bal", false);
        waitFor(() -> shown(list, R.id.tv_employee_name).equals(Collections.singletonList("Bala Iyer")), 5000);
        ((SearchView) search.getActionView()).setQuery("", false);
        waitFor(() -> shown(list, R.id.tv_employee_name).size() == 2, 5000);

        // Reject: the first tap opens the reason box; without a reason it is refused.
        click(row(list, 1), R.id.tv_reject_leave);
        // The refused second tap must open no new dialog and leave the stored status PENDING.
        Dialog before = ShadowDialog.getLatestDialog();
        click(row(list, 1), R.id.tv_reject_leave);
        assertEquals(AppTestSupport.string(R.string.msg_enter_leave_reject_reason), ShadowToast.getTextOfLatestToast());
        assertTrue(before == ShadowDialog.getLatestDialog());
        assertEquals("PENDING", leaveAt(bala, THIS_YEAR, balaLeave).getLeaveStatus());
        ((EditText) row(list, 1).findViewById(R.id.et_leave_reject_reason)).setText("Project deadline");
        click(row(list, 1), R.id.tv_reject_leave);
        confirm();
        waitFor(() -> "REJECT".equals(leaveAt(bala, THIS_YEAR, balaLeave).getLeaveStatus()), 5000);
        assertEquals("Project deadline", leaveAt(bala, THIS_YEAR, balaLeave).getLeaveRejectReason());
        // After the reject only Anita's row remains, at position 0.
        assertEquals("[Anita Rao]", shown(list, R.id.tv_employee_name).toString());

        // Approve: status and decision date stored, the row goes, the employee is notified.
        click(row(list, 0), R.id.tv_approve_leave);
        confirm();
        waitFor(() -> "APPROVE".equals(leaveAt(anita, THIS_YEAR, anitaLeave).getLeaveStatus()), 5000);
        assertNotNull(new SimpleDateFormat(AppConstants.LEAVE_ACTION_DATE_FORMAT, Locale.US)
                .parse(leaveAt(anita, THIS_YEAR, anitaLeave).getLeaveApproveRejectDate()));
        // shown skips the empty-state row, so an empty list means no leave rows remain.
        assertTrue(shown(list, R.id.tv_employee_name).isEmpty());

        // The year button shows the pending leaves of the year picked.
        pending.getView().findViewById(R.id.fab_choose_financial_year).performClick();
        pickYear(Integer.parseInt(LAST_YEAR));
        // Last year's only pending leave is Bala's Earned Leave.
        waitFor(() -> shown(list, R.id.tv_leave_type).equals(Collections.singletonList("Earned Leave")), 5000);
        // A year with none pending hides the count of the year before.
        pending.getView().findViewById(R.id.fab_choose_financial_year).performClick();
        pickYear(Integer.parseInt(THIS_YEAR));
        idle();
        // The current year now has nothing pending, so the count row is hidden rather than keeping
        // last year's number.
        assertEquals(View.GONE, pending.getView().findViewById(R.id.rl_total_leave_application_count).getVisibility());

        // The approval reached the FCM endpoint stand-in for topic <code>_<employee key>.
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits for the approval notification, which arrives off the main thread.
        waitFor(() -> !shadowOf(manager).getAllNotifications().isEmpty(), 5000);
        assertEquals("Leave Approved", shadowOf(manager).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    // ------------------------------------------------------------------ helpers

    /** A leave over two days of January, as AddLeaveFragment writes it; returns its key. */
    static String leave(String userKey, String approverKey, String year, String type, double days,
                                String status) {
        // Dates are always 2–3 January of the year, while days is stored as given, so e.g. 3
        // approved days are saved on a two-day range.
        return AppTestSupport.seedLeave(userKey, approverKey, year, type, "02/01/" + year, "03/01/" + year, days, status);
    }

    /** The stored leave, or null when it is gone. */
    static LeaveModel leaveAt(String userKey, String year, String key) {
        // AtomicReference lets the anonymous listener hand back its result. It stays null when the
        // node is absent or the read never delivers.
        AtomicReference<LeaveModel> result = new AtomicReference<>();
        LeaveApplication.leavesReference.child(CODE).child(userKey).child(year).child(key)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        result.set(snapshot.exists() ? snapshot.getValue(LeaveModel.class) : null);
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });
        idle();
        return result.get();
    }

    static Fragment find(FragmentActivity activity, Class<?> type) {
        // Idles first so pending fragment transactions have been committed. Returns the first
        // fragment of the given type.
        idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment;
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    /** "type available / allocated" of each row of the balances list. */
    static List<String> balances(LeaveStatusFragment status) {
        RecyclerView list = status.getView().findViewById(R.id.rv_leave_types_along_with_pending_days);
        List<String> rows = new ArrayList<>();
        // The adapter is unset until the first load, which the waitFor callers poll through.
        if (list.getAdapter() == null) {
            return rows;
        }
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            TextView type = row.findViewById(R.id.tv_leave_type);
            // Rows without tv_leave_type are skipped. Each kept row joins type and count, e.g.
            // "Casual Leave" + " " + "9.0 / 12.0".
            if (type != null) {
                rows.add(type.getText() + " " + text(row, R.id.tv_leave_count));
            }
        }
        return rows;
    }

    /** The leave list of the status tab (EmployeeLeaveFragment) of a LeaveStatusFragment. */
    static RecyclerView tab(LeaveStatusFragment status, String leaveStatus) {
        // Each status tab is a child fragment, matched by its "leaveStatus" argument.
        for (Fragment page : status.getChildFragmentManager().getFragments()) {
            if (page instanceof EmployeeLeaveFragment && leaveStatus.equals(page.getArguments().getString("leaveStatus"))) {
                return page.getView().findViewById(R.id.rv_leave_requests);
            }
        }
        throw new AssertionError("no tab " + leaveStatus);
    }

    /** One text of each leave row of a list (none when it shows its empty-state row). */
    static List<String> shown(RecyclerView list, int textId) {
        List<String> types = new ArrayList<>();
        // The null check sits in the loop condition, so a missing adapter yields an empty list.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            // A row holding tvAlertMessage is the empty-state row, not a leave.
            if (row.findViewById(R.id.tvAlertMessage) == null) {
                types.add(text(row, textId));
            }
        }
        return types;
    }

    /** The laid-out row view at a position. */
    static View row(RecyclerView list, int position) {
        // The list is measured and laid out at a fixed 1080 by 6000 so its rows are bound. A
        // position whose row falls outside that area has no holder and fails the assertion.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        return holder.itemView;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static void click(View row, int id) {
        View view = row.findViewById(id);
        // A tap on a hidden view fails with the view's resource name instead of clicking it
        // silently.
        assertEquals("not shown: " + view.getResources().getResourceEntryName(id), View.VISIBLE, view.getVisibility());
        view.performClick();
        idle();
    }

    /** Presses Yes on the confirmation dialog shown last. */
    static void confirm() {
        // The confirmation is an AndroidX AlertDialog, while pickYear casts to the framework
        // AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Sets the year wheel of the year picker shown last and presses OK. */
    static void pickYear(int year) {
        idle();
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        List<NumberPicker> wheels = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), NumberPicker.class, wheels);
        // The last NumberPicker found in depth-first order is taken as the year wheel.
        NumberPicker years = wheels.get(wheels.size() - 1);
        years.setValue(year);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Pre-order walk: a view is added before its children, so results follow layout order.
     */
    private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }
}
