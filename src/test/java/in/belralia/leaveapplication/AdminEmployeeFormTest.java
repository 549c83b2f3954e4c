/*
 * Robolectric tests of the admin dashboard's employee form and leave allocation, using
 * AdminEmployeesTest's static helpers to sign in, start the dashboard and find views, and reading
 * the local database back with read to check what the screens wrote. Each test calls signInAdmin
 * first because this class has no @Before, so every test begins with a reset store and a signed-in
 * admin. The add and edit tests drive the form through fillForm, pickPhoto and submit. The
 * allocation tests go through openAllocation and openAllocateSheet and compare the stored
 * allocations with the rows shown, using stored and typesShown.
 */
package in.belralia.leaveapplication;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.leave.ui.LeaveTypeListFragment;
import in.belralia.leaveapplication.activity.AdminDashboardActivity;
import in.belralia.leaveapplication.activity.ImagePickerActivity;
import in.belralia.leaveapplication.application.LeaveApplication;
import in.belralia.leaveapplication.model.LeaveTypeModel;
import in.belralia.leaveapplication.model.PersonModel;

import static in.belralia.leaveapplication.AdminEmployeesTest.WAIT;
import static in.belralia.leaveapplication.AdminEmployeesTest.YEAR;
import static in.belralia.leaveapplication.AdminEmployeesTest.children;
import static in.belralia.leaveapplication.AdminEmployeesTest.clickYes;
import static in.belralia.leaveapplication.AdminEmployeesTest.fullScreen;
import static in.belralia.leaveapplication.AdminEmployeesTest.jpeg;
import static in.belralia.leaveapplication.AdminEmployeesTest.layout;
import static in.belralia.leaveapplication.AdminEmployeesTest.list;
import static in.belralia.leaveapplication.AdminEmployeesTest.navigate;
import static in.belralia.leaveapplication.AdminEmployeesTest.read;
import static in.belralia.leaveapplication.AdminEmployeesTest.root;
import static in.belralia.leaveapplication.AdminEmployeesTest.row;
import static in.belralia.leaveapplication.AdminEmployeesTest.rowWith;
import static in.belralia.leaveapplication.AdminEmployeesTest.rows;
import static in.belralia.leaveapplication.AdminEmployeesTest.set;
import static in.belralia.leaveapplication.AdminEmployeesTest.signInAdmin;
import static in.belralia.leaveapplication.AdminEmployeesTest.startDashboard;
import static in.belralia.leaveapplication.AdminEmployeesTest.text;
import static in.belralia.leaveapplication.AdminEmployeesTest.users;
import static in.belralia.leaveapplication.AppTestSupport.CODE;
import static in.belralia.leaveapplication.AppTestSupport.idle;
import static in.belralia.leaveapplication.AppTestSupport.latestDialogMessage;
import static in.belralia.leaveapplication.AppTestSupport.string;
import static in.belralia.leaveapplication.AppTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * On AdminDashboardActivity: the add / edit employee form with its photo (and
 * ImagePickerActivity), and leave allocation from the allocation tab.
 */
@RunWith(RobolectricTestRunner.class)
public class AdminEmployeeFormTest {

    // ------------------------------------------------------------------ add / edit employee

    @Test
    public void addEmployeeWithPhotoThenTakenMobileNoIsRefused() throws Exception {
        signInAdmin();
        AdminDashboardActivity activity = startDashboard();
        navigate(activity, R.id.item_admin_add_employee);
        // A 64 by 64 JPEG of random pixels, stored in the cache dir.
        File photo = jpeg(64, 64, "photo.jpg");
        // fillForm also toggles the approval rights checkbox, so the saved record is expected to
        // have leave approval rights.
        fillForm(activity, "Ravi Kumar", "9811111111", "ravi@acme.test");
        pickPhoto(activity, photo);
        submit(activity);
        // The success message carries the name in upper case, which is how the form stores it.
        waitFor(() -> string(R.string.msg_person_added_successfully, "RAVI KUMAR").equals(latestDialogMessage()), WAIT);

        // The query is by mobile number, so a second record with the same number would show up
        // here as a size of 2.
        List<DataSnapshot> records = withMobileNo("9811111111");
        assertEquals(1, records.size());
        PersonModel saved = records.get(0).getValue(PersonModel.class);
        assertEquals("RAVI KUMAR", saved.getName());
        // The combined field joins the user type and the number, giving "Employee-9811111111" for
        // this form.
        assertEquals("Employee-9811111111", saved.getUserType_mobileNo());
        // The record keeps its own node key in firebaseKey.
        assertEquals(records.get(0).getKey(), saved.getFirebaseKey());
        assertTrue(saved.isHasLeaveApprovalRights());
        String url = saved.getProfileImage();
        // The photo URL must end in company code, then userType_mobileNo, then profileImageName.
        assertTrue(url, url.endsWith("/ACME/Employee-9811111111/" + saved.getProfileImageName()));
        // The stored photo must equal the picked file byte for byte.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(new File(Uri.parse(url).getPath()).toPath()));

        // Cancel on the success dialog opens an empty form; the same mobile no is refused there.
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // Let the neutral button's handler open the fresh form before it is filled.
        idle();
        fillForm(activity, "Ravi Again", "9811111111", "other@acme.test");
        submit(activity);
        waitFor(() -> string(R.string.msg_person_is_already_exist).equals(latestDialogMessage()), WAIT);
        // The refused submit must not add a second record with this number.
        assertEquals(1, withMobileNo("9811111111").size());
    }

    @Test
    public void editUpdatesTheRecordButRefusesAnotherEmployeesMobileNo() throws Exception {
        signInAdmin();
        // seedEmployee returns the node key used to read the record back.
        String asha = AppTestSupport.seedEmployee("Asha Rao", "9800000001", false);
        AppTestSupport.seedEmployee("Ben Kumar", "9800000002", false);
        AdminDashboardActivity activity = startDashboard();
        RecyclerView list = list(root(activity));
        waitFor(() -> rows(list).size() == 2, WAIT);

        // Tapping the row's root view opens the edit form in the full-screen container, which
        // fullScreen reads on the next line.
        row(list, "Asha Rao").findViewById(R.id.ll_root).performClick();
        idle();
        View form = fullScreen(activity).requireView();
        set(form, R.id.et_person_designation, "Manager");
        set(form, R.id.et_person_address, "1 Main Road");
        set(form, R.id.et_person_dob, "01 Jan 1990");
        submit(activity);
        waitFor(() -> string(R.string.msg_person_detail_updated_successfully, "ASHA RAO").equals(latestDialogMessage()), WAIT);
        // The designation is stored upper-cased, so "Manager" reads back as "MANAGER".
        assertEquals("MANAGER", read(users().child(asha)).getValue(PersonModel.class).getDesignation());

        // The edit check looks the mobile no up (it once queried "emailId" with it).
        set(form, R.id.et_person_mobile_no, "9800000002");
        // The mobile number now belongs to the other seeded employee, so this submit must be
        // refused.
        submit(activity);
        waitFor(() -> string(R.string.msg_person_is_already_exist).equals(latestDialogMessage()), WAIT);
        // After the refusal the stored number is still the original one.
        assertEquals("9800000001", read(users().child(asha)).getValue(PersonModel.class).getMobileNo());
    }

    @Test
    public void imagePickerReturnsSquareJpegOfAtMost100Kb() throws Exception {
        File source = jpeg(1200, 600, "gallery.jpg");
        // Random pixels compress badly, so a 1200 by 600 image is over the 100 KB limit and the
        // picker has to shrink it.
        assertTrue(source.length() > 100 * 1024);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImagePickerActivity.class)
                .putExtra("image_picker_option", 1).putExtra("lock_aspect_ratio", true)
                .putExtra("aspect_ratio_x", 1).putExtra("aspect_ratio_Y", 1);
        // setup runs the activity through create, start and resume, and with these extras it
        // starts a request at once.
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, intent).setup().get();
        // With option 1 the picker's first request is a gallery pick, which the next line asserts
        // is ACTION_GET_CONTENT.
        ShadowActivity.IntentForResult gallery = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());

        // Answer the gallery request with the source file, as a gallery app would.
        shadowOf(picker).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(source)));
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The picker hands back the saved image as a Uri in the "path" extra.
        File saved = new File(((Uri) shadowOf(picker).getResultIntent().getParcelableExtra("path")).getPath());
        byte[] bytes = Files.readAllBytes(saved.toPath());
        assertTrue(bytes.length > 0 && bytes.length <= 100 * 1024);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Only the header is decoded, which is enough to get the type and the size.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, bounds);
        assertEquals("image/jpeg", bounds.outMimeType);
        // Equal width and height show that the 1:1 aspect ratio was applied to the 2:1 source.
        assertEquals(bounds.outWidth, bounds.outHeight);
    }

    // ------------------------------------------------------------------ leave allocation

    @Test
    public void allocateTwoLeaveTypesAndDeleteOne() throws Exception {
        signInAdmin();
        String asha = AppTestSupport.seedEmployee("Asha Rao", "9800000001", false);
        AdminDashboardActivity activity = startDashboard();
        RecyclerView types = openAllocation(activity, "Asha Rao");

        View sheet = openAllocateSheet(activity);
        // The type is typed in lower case, but it is stored as "CL" and the days as a double,
        // giving "CL:10.0".
        allocate(sheet, "cl", "10");
        allocate(sheet, "sl", "6");
        assertEquals("[CL:10.0, SL:6.0]", stored(asha));
        assertEquals("[CL, SL]", typesShown(types));

        // The row's delete icon asks for confirmation, which clickYes accepts.
        rowWith(types, R.id.tv_leave_type, "CL").findViewById(R.id.iv_delete).performClick();
        clickYes();
        waitFor(() -> "Leave Type Deleted Successfully.".equals(ShadowToast.getTextOfLatestToast()), WAIT);
        assertEquals("[SL:6.0]", stored(asha));
        assertEquals("[SL]", typesShown(types));
    }

    @Test
    public void allocationRefusesDuplicateTypeAndEmptyOrZeroDays() throws Exception {
        signInAdmin();
        String asha = AppTestSupport.seedEmployee("Asha Rao", "9800000001", false);
        // Seeds the CL allocation straight into the store, so the sheet starts with one existing
        // type.
        AppTestSupport.allocate(asha, YEAR, "CL", 10);
        AdminDashboardActivity activity = startDashboard();
        RecyclerView types = openAllocation(activity, "Asha Rao");
        // Wait until the seeded type is shown, so the duplicate case can see it.
        waitFor(() -> typesShown(types).equals("[CL]"), WAIT);

        View sheet = openAllocateSheet(activity);
        // Each case gives a type, a number of days and the expected toast. "cl" clashes with the
        // stored "CL" despite the case, an empty type or empty days is refused, and "0" days is
        // not a valid count.
        String[][] cases = {{"cl", "3", "Entered Leave Type Already Exist."}, {"", "3", "Enter Leave Type."},
                {"ML", "", "Enter Leave Days."}, {"ML", "0", "Enter Valid Leave Day."}};
        for (String[] c : cases) {
            set(sheet, R.id.et_leave_type, c[0]);
            set(sheet, R.id.et_days, c[1]);
            sheet.findViewById(R.id.btn_add).performClick();
            // No clickYes here: each case is refused with a toast before any confirmation is
            // shown.
            idle();
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        // None of the refused cases may write anything, so only the seeded CL:10.0 remains.
        assertEquals("[CL:10.0]", stored(asha));
    }

    /** A year picked offline hides the add button; a year loaded online afterwards shows it again. */
    @Test
    public void allocationAddButtonComesBackWhenAYearLoadsAfterAnOfflineOne() throws Exception {
        signInAdmin();
        AppTestSupport.seedEmployee("Asha Rao", "9800000001", false);
        AdminDashboardActivity activity = startDashboard();
        openAllocation(activity, "Asha Rao");
        // Holds the add button view so its visibility can be checked after each year is picked.
        View add = fullScreen(activity).requireView().findViewById(R.id.btn_add_leave_type);
        // The year is picked while offline, which hides the add button.
        AppTestSupport.setOnline(false);
        shadowOf(activity).clickMenuItem(R.id.item_choose_year);
        LeaveDecisionsTest.pickYear(Integer.parseInt(YEAR));
        assertEquals(View.GONE, add.getVisibility());

        // Picking the same year again once online loads it, and the button must come back.
        AppTestSupport.setOnline(true);
        shadowOf(activity).clickMenuItem(R.id.item_choose_year);
        LeaveDecisionsTest.pickYear(Integer.parseInt(YEAR));
        waitFor(() -> add.getVisibility() == View.VISIBLE, WAIT);
    }

    // ------------------------------------------------------------------ helpers

    static void fillForm(AdminDashboardActivity activity, String name, String mobileNo, String email) {
        // The form is the root fragment shown after navigating to the add employee tab.
        View form = root(activity).requireView();
        set(form, R.id.et_person_name, name);
        set(form, R.id.et_person_address, "1 Main Road");
        set(form, R.id.et_person_dob, "01 Jan 1990");
        set(form, R.id.et_person_mobile_no, mobileNo);
        set(form, R.id.et_person_designation, "Engineer");
        set(form, R.id.et_person_email_id, email);
        set(form, R.id.et_person_password, "secret");
        // A click toggles the checkbox, so on a fresh form it ticks the leave approval rights.
        form.findViewById(R.id.cb_leave_approval_rights).performClick();
    }

    /** Submit in the toolbar menu, then Yes on the confirmation. */
    static void submit(AdminDashboardActivity activity) {
        // The toolbar's submit item asks for confirmation, and clickYes accepts it.
        shadowOf(activity).clickMenuItem(R.id.item_submit);
        clickYes();
    }

    /** The photo tap, granted permissions, Gallery, and ImagePickerActivity's result for request 253. */
    private static void pickPhoto(AdminDashboardActivity activity, File photo) {
        // Granting both permissions first lets the photo tap go straight to its chooser dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        root(activity).requireView().findViewById(R.id.tv_set_profile_image).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        idle();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ImagePickerActivity.class.getName(), picker.intent.getComponent().getClassName());
        // Reply as ImagePickerActivity would, with the file's Uri in the "path" extra.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("path", Uri.fromFile(photo)));
        idle();
    }

    /** The allocation tab, then the employee's row; returns the leave type list it opens. */
    private static RecyclerView openAllocation(AdminDashboardActivity activity, String name) throws InterruptedException {
        navigate(activity, R.id.item_admin_allocate_leave);
        RecyclerView list = list(root(activity));
        // The list loads asynchronously, so wait for at least one row before looking for the name.
        waitFor(() -> rows(list).size() > 0, WAIT);
        row(list, name).performClick();
        layout(list);
        // Tapping an employee in the allocation tab opens the leave type list full screen.
        assertTrue(fullScreen(activity) instanceof LeaveTypeListFragment);
        return fullScreen(activity).requireView().findViewById(R.id.rv);
    }

    private static View openAllocateSheet(AdminDashboardActivity activity) {
        fullScreen(activity).requireView().findViewById(R.id.btn_add_leave_type).performClick();
        idle();
        // The dialog's add button is found first, and its root view is the sheet that holds the
        // type and days fields.
        return ShadowDialog.getLatestDialog().findViewById(R.id.btn_add).getRootView();
    }

    private static void allocate(View sheet, String type, String days) throws InterruptedException {
        set(sheet, R.id.et_leave_type, type);
        set(sheet, R.id.et_days, days);
        sheet.findViewById(R.id.btn_add).performClick();
        clickYes();
        waitFor(() -> "Leaves Allocated Successfully.".equals(ShadowToast.getTextOfLatestToast()), WAIT);
        // Clears the toast so the next allocate call waits for a new success toast, not the one
        // just shown.
        ShadowToast.reset();
    }

    private static String typesShown(RecyclerView types) {
        List<String> shown = new ArrayList<>();
        for (View row : children(types)) {
            // Only rows with a delete icon count as leave types, so any other child of the list is
            // skipped.
            if (row.findViewById(R.id.iv_delete) != null) {
                shown.add(text(row, R.id.tv_leave_type));
            }
        }
        return shown.toString();
    }

    private static List<DataSnapshot> withMobileNo(String mobileNo) {
        List<DataSnapshot> records = new ArrayList<>();
        // All records with this mobile number are gathered in the order the query returns them.
        read(users().orderByChild("mobileNo").equalTo(mobileNo)).getChildren().forEach(records::add);
        return records;
    }

    /** The stored allocations of a user for this year as [TYPE:days, …]. */
    private static String stored(String userKey) {
        List<String> types = new ArrayList<>();
        // Allocations are stored under company code, then user key, then year, then leaveTypes,
        // and each type's value maps to LeaveTypeModel.
        for (DataSnapshot type : read(LeaveApplication.allocationsReference.child(CODE).child(userKey).child(YEAR)
                .child("leaveTypes")).getChildren()) {
            LeaveTypeModel model = type.getValue(LeaveTypeModel.class);
            // Each entry is formatted as type and days, so CL with 10 days becomes "CL:10.0".
            types.add(model.getLeaveType() + ":" + model.getAllocatedDays());
        }
        return types.toString();
    }
}
