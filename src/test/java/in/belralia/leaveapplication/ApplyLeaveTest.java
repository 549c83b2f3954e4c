/*
 * Drives the leave form end to end under Robolectric. Each test empties the in-process database,
 * seeds three employees and signs in the first, then starts the employee dashboard and taps its
 * apply item to reach the form view. Helpers fill the form the way a user does: day type, spinner
 * positions, date picker dialogs, reason text. They then press the apply button and press Yes on
 * the confirmation dialog. Outcomes are checked through the latest toast, the latest dialog, the
 * leaves read back from the employee's current-year node, and the notifications the device posts.
 * Each acting helper idles the main looper afterwards, so listeners and dialog callbacks have run
 * before any assertion. The form helpers need openForm to have set activity and form first.
 */
package in.belralia.leaveapplication;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

import app.adapter.PersonSpinnerAdapter;
import app.leave.ui.AddLeaveFragment;
import app.leave.util.AppUtils;
import in.belralia.leaveapplication.activity.UserDashboardActivity;
import in.belralia.leaveapplication.application.LeaveApplication;
import in.belralia.leaveapplication.model.LeaveModel;
import in.belralia.leaveapplication.model.LeaveTypeModel;
import in.belralia.leaveapplication.model.PersonModel;

import static in.belralia.leaveapplication.AppTestSupport.CODE;
import static in.belralia.leaveapplication.AppTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Applying for leave on AddLeaveFragment, reached from the employee dashboard's bottom
 * navigation, and the notification it sends (the approver's device shows it for the topic
 * code_userKey).
 */
@RunWith(RobolectricTestRunner.class)
public class ApplyLeaveTest {
    /**
     * Taken from the device clock when the class loads, so every picked date, every seeded leave
     * and every path that is read back falls in the current year.
     */
    private static final String YEAR = new SimpleDateFormat("yyyy", Locale.US).format(new Date());
    private static final String OVERLAP_TITLE = "Date Already Exists!";
    /**
     * Must match the confirmation dialog's message exactly, because confirmShown compares the two
     * strings with equals.
     */
    private static final String CONFIRM = "Are you sure wants to add new leave application?";

    /**
     * Set in setUp from seedEmployee. The employee is the signed-in user whose leaves are read
     * back; the approver is the one seeded with approval rights.
     */
    private String employeeKey;
    private String approverKey;
    /**
     * Both are set by openForm. form is the root view of the AddLeaveFragment, so every lookup by
     * id stays inside the form.
     */
    private UserDashboardActivity activity;
    private View form;

    @Before
    public void setUp() {
        // Runs before any seeding, because the database outlives each test's Application and
        // earlier tests' leaves would otherwise count toward balances and overlaps.
        AppTestSupport.resetStore();
        employeeKey = AppTestSupport.seedEmployee("Emma Employee", "5550001", false);
        approverKey = AppTestSupport.seedEmployee("Arthur Approver", "5550002", true);
        // A third employee without approval rights. The first test expects the approver spinner to
        // hold two entries with Arthur at position 1, so neither Nina nor the signed-in Emma is
        // offered.
        AppTestSupport.seedEmployee("Nina Nobody", "5550003", false);
        // Signed in as a non-admin without approval rights. signIn also marks the company as
        // verified.
        AppTestSupport.signIn(employeeKey, "Emma Employee", false, false);
    }

    /** Starts the employee dashboard and taps "Apply" in its bottom navigation. */
    private void openForm() {
        // setup() takes the activity through create, start and resume; idling then lets its posted
        // work and database listeners finish before the tap.
        activity = Robolectric.buildActivity(UserDashboardActivity.class).setup().get();
        idle();
        activity.findViewById(R.id.item_new_leave_application).performClick();
        idle();
        // The fragment is found by the tag it was added under. requireView throws when the tap did
        // not show it, so the failure appears here and not as a null later.
        form = activity.getSupportFragmentManager()
                .findFragmentByTag(AddLeaveFragment.class.getCanonicalName()).requireView();
    }

    private TextView text(int id) {
        return form.findViewById(id);
    }

    /** Opens the card's date picker and picks day/month (1-based) of the selected year, as the user does. */
    private void pickDate(int cardId, int day, int month) {
        // The card click must show a DatePickerDialog as the latest dialog; any other dialog makes
        // the cast fail.
        form.findViewById(cardId).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so pickDate(card, 10, 3) sets 10 March of YEAR. The
        // year is always YEAR, so no range crosses into another year.
        picker.updateDate(Integer.parseInt(YEAR), month - 1, day);
        // The positive button delivers the date-set callback, which is what writes the date into
        // the form.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Fills the form; from/to are {day, month}; to is ignored for a half day. */
    private void fill(int typePosition, boolean halfDay, int[] from, int[] to, String reason, int approverPosition) {
        // The day type is chosen before the dates. For a half day only the from card is picked and
        // the to array is never read, so callers pass null.
        form.findViewById(halfDay ? R.id.tv_half_day : R.id.tv_full_day).performClick();
        ((Spinner) form.findViewById(R.id.ms_leave_types)).setSelection(typePosition);
        pickDate(R.id.cv_from_date, from[0], from[1]);
        if (!halfDay) {
            pickDate(R.id.cv_to_date, to[0], to[1]);
        }
        ((EditText) form.findViewById(R.id.et_leave_reason)).setText(reason);
        ((Spinner) form.findViewById(R.id.ms_send_leave_request_to)).setSelection(approverPosition);
    }

    /**
     * Each press runs the form's checks, which end in a toast, a dialog, or the confirmation that
     * confirm() answers.
     */
    private void submit() {
        form.findViewById(R.id.btn_apply_leave).performClick();
        idle();
    }

    private boolean confirmShown() {
        // latestDialogMessage returns null when no dialog is showing, which makes this false.
        return CONFIRM.equals(AppTestSupport.latestDialogMessage());
    }

    private void confirm() {
        // Fails at once when a check refused the form instead of asking. The positive button is
        // what stores the leave.
        assertTrue(confirmShown());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private boolean overlapShown() {
        // The overlap dialog is recognised by its tv_leave_period view, not by text. isShowing
        // matters because a dismissed dialog stays the latest one.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        return dialog.isShowing() && dialog.findViewById(R.id.tv_leave_period) != null;
    }

    /** The employee's leaves of the year, read from leavesReference/{code}/{userKey}/{yyyy}. */
    private List<LeaveModel> leaves() {
        // The list is filled inside the callback. The idle before returning lets the single-value
        // read deliver, and a cancelled read leaves the list empty.
        final List<LeaveModel> leaves = new ArrayList<>();
        LeaveApplication.leavesReference.child(CODE).child(employeeKey).child(YEAR)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        for (DataSnapshot child : snapshot.getChildren()) {
                            leaves.add(child.getValue(LeaveModel.class));
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });
        idle();
        return leaves;
    }

    private String date(int day, int month) {
        // Day first with zero padding, so date(5, 1) gives "05/01/" plus the year, the same form
        // the saved leaves carry.
        return String.format(Locale.US, "%02d/%02d/%s", day, month, YEAR);
    }

    private ShadowNotificationManager notifications() {
        // Wraps the application's notification manager, which is where topic messages received on
        // this device are posted.
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void applyLeave_savesPendingLeaveForApproverAndNotifiesHim() throws Exception {
        // Casual Leave 12 minus the approved 2 days gives 10. The rejected day is not subtracted,
        // hence "10.0 days available". The three spinner entries are position 0 plus the two
        // allocated types.
        AppTestSupport.allocate(employeeKey, YEAR, "Casual Leave", 12, "Sick Leave", 5);
        AppTestSupport.seedLeave(employeeKey, approverKey, YEAR, "Casual Leave",
                date(5, 1), date(6, 1), 2, "APPROVE");
        AppTestSupport.seedLeave(employeeKey, approverKey, YEAR, "Casual Leave",
                date(8, 1), date(8, 1), 1, "REJECT");
        // Subscribes this device to the approver's topic, so the message sent on submit is posted
        // here.
        FirebaseMessaging.getInstance().subscribeToTopic(CODE + "_" + approverKey);
        openForm();

        // The types with their balance (rejected leaves not used); approvers other than oneself.
        Spinner types = form.findViewById(R.id.ms_leave_types);
        assertEquals(3, types.getAdapter().getCount());
        LeaveTypeModel casual = (LeaveTypeModel) types.getAdapter().getItem(1);
        assertEquals("Casual Leave", casual.getLeaveType());
        View row = types.getAdapter().getView(1, null, types);
        assertEquals("10.0 days available", ((TextView) row.findViewById(R.id.tv_available_leaves)).getText().toString());
        PersonSpinnerAdapter persons = (PersonSpinnerAdapter) ((Spinner) form.findViewById(R.id.ms_send_leave_request_to)).getAdapter();
        assertEquals(2, persons.getCount());
        assertEquals("Arthur Approver", ((PersonModel) persons.getItem(1)).getName());

        // 10 to 12 March counted inclusively is 3 days, hence "3.0 day(s) requested".
        fill(1, false, new int[]{10, 3}, new int[]{12, 3}, "Family wedding", 1);
        assertEquals("3.0 day(s) requested", text(R.id.tv_no_of_requested_day).getText().toString());
        submit();
        confirm();

        assertEquals("Leave added successfully!", ShadowToast.getTextOfLatestToast());
        // Both seeded leaves are APPROVE or REJECT, so the only PENDING leave is the one just
        // submitted.
        LeaveModel saved = null;
        for (LeaveModel leave : leaves()) {
            if ("PENDING".equals(leave.getLeaveStatus())) {
                saved = leave;
            }
        }
        assertEquals("Casual Leave", saved.getLeaveType());
        assertEquals(date(10, 3), saved.getFromDate());
        assertEquals(date(12, 3), saved.getToDate());
        assertEquals(3.0, saved.getTotalRequestedDay(), 0);
        assertFalse(saved.isHalfDay());
        assertEquals("Family wedding", saved.getLeaveReason());
        assertEquals(approverKey, saved.getFireBaseKeyOfEmployeeToWhomLeaveRequestSend());

        ShadowNotificationManager manager = notifications();
        // The notification arrives off the main thread, so waitFor keeps idling the looper for up
        // to 5 seconds.
        AppTestSupport.waitFor(() -> manager.size() == 1, 5000);
        Notification notification = manager.getAllNotifications().get(0);
        assertEquals("New Leave Request", notification.extras.getString(Notification.EXTRA_TITLE));
        // The text carries the type in lower case together with the requested day count.
        assertTrue(notification.extras.getString(Notification.EXTRA_TEXT).contains("casual leave for 3.0 day(s)"));
    }

    @Test
    public void galleryProof_isStoredWithTheLeave() throws Exception {
        AppTestSupport.allocate(employeeKey, YEAR, "Casual Leave", 12);
        // The camera feature and both permissions are set up front, so tapping the proof card
        // leads straight to the choice dialog without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        // a noisy photo, as the form refuses a proof under 10 KiB as corrupted
        int[] pixels = new int[320 * 240];
        // The fixed seed makes the same image, and so the same JPEG size, on every run. The alpha
        // byte is forced to opaque.
        Random random = new Random(7);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = 0xFF000000 | random.nextInt(0xFFFFFF);
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, 320, 240, Bitmap.Config.ARGB_8888);
        // The JPEG is written to the cache directory so its file URI can be returned as the
        // gallery result.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        openForm();
        // 10 to 11 March, Casual Leave at position 1, approver at position 1.
        fill(1, false, new int[]{10, 3}, new int[]{11, 3}, "Doctor's note", 1);

        form.findViewById(R.id.cv_capture_proof).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Returns the JPEG's file URI to the activity as if the user had chosen it in the gallery.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        idle();
        submit();
        confirm();

        // Saving with a proof finishes on other threads, so the test polls until a leave appears.
        AppTestSupport.waitFor(() -> !leaves().isEmpty(), 5000);
        LeaveModel saved = leaves().get(0);
        assertFalse(saved.getProofName().isEmpty());
        assertNotNull(saved.getProofUri());
        // The stored URI must point to a file that exists on the device.
        assertTrue(new File(Uri.parse(saved.getProofUri()).getPath()).isFile());
    }

    /** A range over the spring clock change counts all its days. */
    @Test
    public void requestedDays_countWholeDaysAcrossTheSpringClockChange() {
        // The default zone is switched to one that moves its clocks forward in late March and is
        // restored in finally, so later tests keep the old zone.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/London"));
        try {
            AppTestSupport.allocate(employeeKey, YEAR, "Casual Leave", 30);
            openForm();
            // 20 to 31 March is 12 days and 1 to 5 April is 5 more, so 17 whole days are expected
            // even though one day in the range is an hour short.
            fill(1, false, new int[]{20, 3}, new int[]{5, 4}, "Holiday", 1);
            assertEquals("17.0 day(s) requested", text(R.id.tv_no_of_requested_day).getText().toString());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void notification_reachesTheDeviceOfTheApproverSignedInOnIt() throws Exception {
        // Signed in as the approver with approval rights; no form is opened.
        AppTestSupport.signIn(approverKey, "Arthur Approver", false, true);
        activity = Robolectric.buildActivity(UserDashboardActivity.class).setup().get();
        idle();

        // Unlike the first test, this one does not subscribe to the topic itself, so the message
        // only arrives through the dashboard started for the approver.
        AppUtils.sendNotification(activity, "Leave", "New Leave Request", "Kindly approve", "",
                CODE + "_" + approverKey);

        ShadowNotificationManager manager = notifications();
        AppTestSupport.waitFor(() -> manager.size() == 1, 5000);
        Notification notification = manager.getAllNotifications().get(0);
        assertEquals("New Leave Request", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Kindly approve", notification.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void overlappingLeave_isRefused_butARejectedOneDoesNotBlock() {
        AppTestSupport.allocate(employeeKey, YEAR, "Casual Leave", 12);
        // The pending 10–12 March leave blocks new ranges, while the rejected 20 March leave must
        // not.
        AppTestSupport.seedLeave(employeeKey, approverKey, YEAR, "Casual Leave",
                date(10, 3), date(12, 3), 3, "PENDING");
        AppTestSupport.seedLeave(employeeKey, approverKey, YEAR, "Casual Leave",
                date(20, 3), date(20, 3), 1, "REJECT");
        openForm();

        // 11–14 March shares 11 and 12 with the pending leave; the dialog names the existing
        // period.
        fill(1, false, new int[]{11, 3}, new int[]{14, 3}, "Trip", 1);
        submit();
        assertTrue(overlapShown());
        assertEquals(date(10, 3) + " - " + date(12, 3),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_leave_period)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        // 5–10 March touches the pending leave only on 10 March, and a shared end date still
        // counts as an overlap.
        fill(1, false, new int[]{5, 3}, new int[]{10, 3}, "Trip", 1);
        submit();
        assertTrue(overlapShown());
        ShadowDialog.getLatestDialog().dismiss();

        // The same date as the rejected leave passes the overlap check and reaches the
        // confirmation.
        fill(1, false, new int[]{20, 3}, new int[]{20, 3}, "Trip", 1);
        submit();
        assertTrue(confirmShown());
        // Confirmation was shown but not pressed, so only the two seeded leaves are stored.
        assertEquals(2, leaves().size());
    }

    @Test
    public void halfDays_twoMayShareADate_aThirdOrAFullDayIsRefused() {
        AppTestSupport.allocate(employeeKey, YEAR, "Casual Leave", 12);
        openForm();

        // A half day counts as 0.5 days and needs only the from date.
        fill(1, true, new int[]{15, 3}, null, "Doctor", 1);
        assertEquals("0.5 day(s) requested", text(R.id.tv_no_of_requested_day).getText().toString());
        submit();
        confirm();
        fill(1, true, new int[]{15, 3}, null, "Doctor again", 1);
        submit();
        confirm();
        List<LeaveModel> leaves = leaves();
        assertEquals(2, leaves.size());
        for (LeaveModel leave : leaves) {
            assertTrue(leave.isHalfDay());
            assertEquals(0.5, leave.getTotalRequestedDay(), 0);
            // A half-day leave is stored with its to date equal to its from date.
            assertEquals(date(15, 3), leave.getToDate());
        }

        // A third half day on the same date is refused with a message dialog, not the overlap
        // dialog.
        fill(1, true, new int[]{15, 3}, null, "Third", 1);
        submit();
        assertEquals("You are not allowed to add new leave application because you have already applied 2 half days leave for selected date.",
                AppTestSupport.latestDialogMessage());
        ShadowDialog.getLatestDialog().dismiss();

        // A full day on a date that already holds half days is treated as an overlap.
        fill(1, false, new int[]{15, 3}, new int[]{15, 3}, "Full", 1);
        submit();
        assertTrue(overlapShown());
        assertEquals(2, leaves().size());
    }

    @Test
    public void requestAboveAvailableBalance_isRefused() {
        // Sick Leave 3 minus the approved 1 leaves 2 available. 2–4 March asks for 3 and is
        // refused; 2–3 March asks for exactly 2 and is allowed.
        AppTestSupport.allocate(employeeKey, YEAR, "Sick Leave", 3);
        AppTestSupport.seedLeave(employeeKey, approverKey, YEAR, "Sick Leave",
                date(2, 2), date(2, 2), 1, "APPROVE");
        openForm();

        fill(1, false, new int[]{2, 3}, new int[]{4, 3}, "Flu", 1);
        submit();
        assertEquals("You are not allowed to add leave more than allocated (available) leaves to you.",
                ShadowToast.getTextOfLatestToast());
        assertFalse(confirmShown());

        fill(1, false, new int[]{2, 3}, new int[]{3, 3}, "Flu", 1);
        submit();
        assertTrue(confirmShown());
    }

    @Test
    public void emptyFields_eachGiveItsMessage() {
        AppTestSupport.allocate(employeeKey, YEAR, "Casual Leave", 12);
        openForm();
        Spinner types = form.findViewById(R.id.ms_leave_types);

        // Each submit fixes one more field, which shows the order of checks: type, from date, to
        // date, reason, approver. With a half day selected, a missing date gives its own message.
        submit();
        assertEquals("Select Leave Type.", ShadowToast.getTextOfLatestToast());
        types.setSelection(1);
        submit();
        assertEquals("Select From Date.", ShadowToast.getTextOfLatestToast());
        // Switching to half day and back leaves the from date still empty for the next check.
        form.findViewById(R.id.tv_half_day).performClick();
        submit();
        assertEquals("Please Choose Date.", ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.tv_full_day).performClick();
        pickDate(R.id.cv_from_date, 10, 3);
        submit();
        assertEquals("Select To Date.", ShadowToast.getTextOfLatestToast());
        pickDate(R.id.cv_to_date, 11, 3);
        submit();
        assertEquals("Enter Reason.", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.et_leave_reason)).setText("Trip");
        submit();
        assertEquals("Select your mentor/user to whom you wants to send leave request for approval.",
                ShadowToast.getTextOfLatestToast());
        assertFalse(confirmShown());
        // None of the refused submits stored anything.
        assertTrue(leaves().isEmpty());
    }

    @Test
    public void offline_submitShowsNoInternetMessage() {
        AppTestSupport.allocate(employeeKey, YEAR, "Casual Leave", 12);
        openForm();
        fill(1, false, new int[]{10, 3}, new int[]{11, 3}, "Trip", 1);
        // Going offline after filling means only the submit sees the lost connection; it shows the
        // no-internet dialog and writes nothing.
        AppTestSupport.setOnline(false);

        submit();
        assertEquals(AppTestSupport.string(R.string.util_msg_no_internet), AppTestSupport.latestDialogMessage());
        assertTrue(leaves().isEmpty());
    }
}
