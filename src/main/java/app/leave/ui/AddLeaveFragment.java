/*
 * Runs the form for a new leave application: a year, full or half day, dates, leave type,
 * approver, reason and an optional image proof. Once the view exists, bindViews loads approvers
 * and leave types with their remaining balances from Firebase into lists that back the two
 * spinners. On submit, submitLeave checks the form locally, then reads the user's leaves for the
 * selected year to find an overlapping one, and only then shows the confirm dialog. Confirming
 * either saves straight away or passes the proof to BitmapResizeTask. The public uploadProof
 * uploads a file and then calls saveLeave with its name and download URL. halfDaySelected,
 * selectedYear and proofFile are shared by the pickers, the validation and the save.
 */
package app.leave.ui;

import android.Manifest;
import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.whiteelephant.monthpicker.MonthPickerDialog;

import app.adapter.LeaveTypeArrayAdapter;
import app.adapter.PersonSpinnerAdapter;
import app.image.BitmapResizeTask;
import app.leave.util.AppConstants;
import app.leave.util.AppUtils;
import app.leave.util.Prefs;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;

import in.belralia.leaveapplication.R;
import in.belralia.leaveapplication.activity.UserDashboardActivity;
import in.belralia.leaveapplication.application.LeaveApplication;
import in.belralia.leaveapplication.model.LeaveModel;
import in.belralia.leaveapplication.model.LeaveTypeModel;
import in.belralia.leaveapplication.model.PersonModel;

import java.io.Closeable;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class AddLeaveFragment extends Fragment implements View.OnClickListener {
    /**
     * Each spinner's list gets a placeholder row at index 0, and submitLeave uses that row to
     * detect "nothing chosen".
     */
    private Spinner personSpinner, leaveTypeSpinner;
    /**
     * fullDayView and halfDayView act as a two-segment toggle handled in onClick.
     * requestedDaysView shows the text built by setRequestedDays.
     */
    private TextView fullDayView, fromDateView, requestedDaysView, halfDayView;
    /**
     * proofDirectory is assigned in bindViews. proofFile is the local proof image in use. It is
     * deleted on camera cancel, on a failed gallery copy, in resetForm and in onDestroyView.
     */
    private File proofDirectory, proofFile = null;
    // The proof chosen before a camera capture, kept again when the capture is cancelled.
    private File previousProofFile = null;
    /**
     * Holds the URI given to the camera app as its output target, so the image view can show the
     * capture once it returns.
     */
    private Uri proofUri = null;
    private EditText reasonInput;
    private ImageView proofImageView;
    /**
     * Includes the leading dot and is appended to every camera, gallery and uploaded file name.
     */
    private String proofExtension = ".jpg";
    private AdView adView;
    private Toolbar toolbar;
    /**
     * When true, the to-date card is hidden, the to date is copied from the from date, and the
     * request counts as 0.5 day.
     */
    private boolean halfDaySelected = false;
    private CardView toDateCard;
    private TextView toDateView;
    /**
     * leaveDateFormat is the stored and displayed form of dates. displayDateFormat parses the
     * d/M/yyyy string built from DatePicker values. yearFormat only sets the default year.
     * timestampFormat is created in bindViews and names proof files.
     */
    private SimpleDateFormat leaveDateFormat, displayDateFormat, yearFormat, timestampFormat;
    /**
     * Must hold an integer string, because the date pickers and the year picker parse it with
     * Integer.valueOf. It is also used as a key in every leave and allocation query.
     */
    private String selectedYear;
    private LeaveTypeArrayAdapter leaveTypeAdapter;
    private PersonSpinnerAdapter personAdapter;
    /**
     * Both lists are handed by reference to the spinner adapters in bindViews, so rows appear
     * after addAll followed by notifyDataSetChanged.
     */
    private ArrayList<LeaveTypeModel> leaveTypes;
    private ArrayList<PersonModel> persons;
    /**
     * Stays null when the KEY_IS_ADS_BLOCKED preference is true, and saveLeave checks for that
     * before touching it.
     */
    private InterstitialAd interstitialAd = null;

    /**
     * Runs before any view exists, so only view-independent state is set here. selectedYear
     * defaults to the current year. timestampFormat is left for bindViews.
     */
    public AddLeaveFragment() {
        displayDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        leaveDateFormat = new SimpleDateFormat(AppConstants.LEAVE_DATE_FORMAT, Locale.US);
        yearFormat = new SimpleDateFormat(AppConstants.YEAR_FORMAT, Locale.US);
        selectedYear = yearFormat.format(new Date());
        leaveTypes = new ArrayList<>();
        persons = new ArrayList<>();
    }

    /**
     * Lets the user take the proof from the gallery (request code 1) or the camera (request code
     * 2). Both results come back through onActivityResult.
     */
    private void showProofChoiceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(Objects.requireNonNull(getActivity()), R.style.CustomDialogTheme);
        builder.setTitle("Take proof");
        builder.setMessage("How do you want to take proof ?");
        builder.setPositiveButton("Gallery", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only returns a content URI. onActivityResult copies its bytes into a local file
                // through copyUriToFile, so the proof no longer depends on the source.
                Intent pickPhoto = new Intent(Intent.ACTION_PICK);
                pickPhoto.setType("image/*");
                startActivityForResult(pickPhoto, 1);
            }
        });
        builder.setNegativeButton("Camera", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Saved so that cancelling the capture can restore the proof chosen before it.
                previousProofFile = proofFile;
                // The target name is "camera_" plus the timestampFormat output plus ".jpg". Spaces
                // and colons from that pattern end up in the file name.
                proofFile = new File(proofDirectory, "camera_" + timestampFormat.format(new Date()) + proofExtension);
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                int flags;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    proofUri = Uri.fromFile(proofFile);
                    flags = Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION;
                } else {
                    proofUri = FileProvider.getUriForFile(Objects.requireNonNull(getActivity()), getActivity().getPackageName() + ".provider", proofFile);
                    flags = Intent.FLAG_GRANT_READ_URI_PERMISSION;
                }
                // The grant flags let the camera app use proofUri for its output. The permission
                // set differs by branch, as chosen above.
                takePictureIntent.addFlags(flags);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, proofUri);
                startActivityForResult(takePictureIntent, 2);
            }
        });
        builder.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated root is returned without being attached; the fragment host adds it.
        View view = inflater.inflate(R.layout.frag_add_new_leave_application, container, false);
        // Returning true consumes every touch that reaches the root, so taps on its empty areas
        // never reach views lying under this fragment.
        view.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        view.setBackgroundColor(ContextCompat.getColor(
                Objects.requireNonNull(getActivity()), R.color.colorBackground));
        // A circular reveal needs a view with a size, so the animation starts from the first
        // layout pass rather than in onCreateView.
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Removed first so later relayouts, such as the keyboard opening, do not replay
                // the reveal.
                v.removeOnLayoutChangeListener(this);
                // The circle grows from a point 20 px in from the top-left corner.
                int cx = 20;
                int cy = 20;
                // get the hypothenuse so the radius is from one corner to the other
                int radius = (int) Math.hypot(right, bottom);

                // On a 1080x1920 root the radius is hypot(1080, 1920), about 2202 px, enough to
                // cover the far corner. The reveal takes 1000 ms and slows toward the end with a
                // decelerate factor of 2.
                Animator reveal = ViewAnimationUtils.createCircularReveal(v, cx, cy, 0, radius);
                reveal.setInterpolator(new DecelerateInterpolator(2f));
                reveal.setDuration(1000);
                reveal.start();
            }
        });

        return view;
    }

    /**
     * Ignores a null argument and swallows any Throwable from close. That lets the finally block
     * in copyUriToFile close all three resources even when one of them fails.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Throwable ignored) {
            return;
        }
    }

    /**
     * Copies the picked image's bytes into a new "gallery_" file in proofDirectory and returns
     * that file's absolute path, or null for a null URI or an IOException. As a side effect,
     * createGalleryImageFile has already pointed proofFile at the new file before any byte is
     * copied.
     */
    public String copyUriToFile(Uri uri) {
        if (uri == null) {
            return null;
        }
        FileInputStream input = null;
        FileOutputStream output = null;
        ParcelFileDescriptor descriptor = null;
        try {
            // Opened read-only. The stream below wraps this descriptor, so the descriptor is
            // closed in the finally block as well.
            descriptor = getActivity().getContentResolver()
                    .openFileDescriptor(uri, "r");
            FileDescriptor fd = descriptor.getFileDescriptor();
            input = new FileInputStream(fd);
            String fileName = createGalleryImageFile(getActivity());
            output = new FileOutputStream(fileName);
            byte[] buffer = new byte[4 * 1024]; // or other buffer size
            int read;

            // read returns -1 at end of stream, and only the bytes read are written, so a short
            // final chunk is copied exactly. For example, 10000 bytes arrive as 4096, 4096 and
            // 1808.
            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
            // The finally block runs before the caller gets the path, so the output file is closed
            // by the time onActivityResult uses it.
            return fileName;
        } catch (IOException e) {
            // A partial copy is dropped, so no truncated proof is kept or uploaded.
            if (proofFile != null) proofFile.delete();
            proofFile = null;
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
            return null;
        } finally {
            closeQuietly(input);
            closeQuietly(output);
            closeQuietly(descriptor);
        }
    }

    /**
     * Any exception here is printed and dropped, including one from a null path passed to new
     * File. Other results, for example RESULT_OK with another request code, leave all state
     * unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // request code 1: gallery pick, 2: camera capture
        try {
            if (resultCode == Activity.RESULT_OK) {
                if (requestCode == 1) {
                    // The image view shows the source URI directly, while the proof used for
                    // upload is the local copy made next.
                    Uri selectedImage = data.getData();
                    proofImageView.setImageURI(selectedImage);
                    // copyUriToFile already set proofFile to this same path; the assignment builds
                    // a fresh File for it.
                    proofFile = new File(copyUriToFile(selectedImage));
                } else if (requestCode == 2) {
                    // proofFile was set to the capture target before the camera started, so only
                    // the preview needs updating here.
                    proofImageView.setImageURI(proofUri);
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // A cancelled gallery pick keeps the existing proof. A cancelled capture deletes
                // its target file if the camera created one, then restores the proof chosen
                // before.
                if (requestCode == 2) {
                    if (proofFile != null && proofFile.exists()) {
                        proofFile.delete();
                    }
                    proofFile = previousProofFile;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // item_info and item_submit from menu_date are hidden here. item_choose_year is handled in
        // onOptionsItemSelected.
        inflater.inflate(R.menu.menu_date, menu);
        MenuItem item_info = menu.findItem(R.id.item_info);
        item_info.setVisible(false);
        MenuItem item_submit = menu.findItem(R.id.item_submit);
        item_submit.setVisible(false);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onCreateView, so getView() is non-null for setupToolbar, bindViews and
        // loadBannerAd below.
        super.onActivityCreated(savedInstanceState);
        if (!Prefs.getBoolean("KEY_IS_ADS_BLOCKED", false)) {
            // Loaded now so it may be ready by the time saveLeave succeeds.
            interstitialAd = new InterstitialAd(Objects.requireNonNull(getActivity()));
            interstitialAd.setAdUnitId(getResources().getString(R.string.INTERSTITIAL_ID3));
            AdRequest adRequest = new AdRequest.Builder().a();
            interstitialAd.loadAd(adRequest);
        }
        // setupToolbar comes before bindViews, so the year subtitle is on the toolbar before any
        // data loads.
        setupToolbar();
        bindViews();
        if (!Prefs.getBoolean("KEY_IS_ADS_BLOCKED", false)) {
            // Has to follow bindViews' view lookups, because the banner is added into a container
            // found in the fragment's view.
            loadBannerAd();
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Both items may be missing from the menu, hence the null checks before hiding them.
        MenuItem itemSetting = menu.findItem(R.id.item_settings);
        if (itemSetting != null)
            itemSetting.setVisible(false);
        MenuItem item_search = menu.findItem(R.id.action_search);
        if (item_search != null)
            item_search.setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.item_choose_year) {
            final Calendar cal = Calendar.getInstance();
            // Parsed here so the picker can open on the year now in use.
            int selYear = Integer.valueOf(selectedYear);
            final MonthPickerDialog.Builder builder = new MonthPickerDialog.Builder(getActivity(), new MonthPickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(int selectedMonth, int selectedYear) {
                    setYear(String.valueOf(selectedYear));
                    halfDaySelected = false;
                    // Cleared before reloading, because loadLeaveTypes appends to the list rather
                    // than replacing it.
                    leaveTypes.clear();
                    if (leaveTypeAdapter != null)
                        leaveTypeAdapter.notifyDataSetChanged();
                    // Simulating a click on the full-day segment goes through onClick. That
                    // restores the segment styling, clears halfDaySelected and resets the dates.
                    // Allocations are then reloaded for the new year.
                    fullDayView.performClick();
                    resetDateFields();
                    loadLeaveTypes();
                }
            }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH));

            builder.a(cal.get(Calendar.MONTH));
            builder.e(2015);
            builder.b(selYear);
            builder.c(cal.get(Calendar.YEAR) + 5);
            builder.d(0);
            builder.a("Select Year For Leave");
            builder.a(0, 11);
            builder.b(2015, cal.get(Calendar.YEAR) + 5);
            builder.b();
            builder.a(new MonthPickerDialog.OnMonthChangedListener() {
                @Override
                public void a(int i) {
                }
            });

            builder.a(new MonthPickerDialog.OnYearChangedListener() {
                @Override
                public void a(int i) {
                }
            });
            builder.a().show();
        } else if (item.getItemId() == R.id.item_info) {
            // Shows the help text for this screen, although onCreateOptionsMenu hides item_info.
            AppUtils.showInfoDialog(getActivity(), getString(R.string.alert_title_information),
                    getString(R.string.alert_msg_info_to_add_leave_application));
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu and onPrepareOptionsMenu are never called for
        // this fragment.
        setHasOptionsMenu(true);
    }

    /**
     * Reached from submitLeave's checks while its progress dialog is still showing, so that dialog
     * is dismissed first.
     */
    private void showConfirmDialog() {
        AppUtils.dismissProgressDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(Objects.requireNonNull(getActivity()), R.style.CustomDialogTheme);
        builder.setTitle("New Leave Application");
        builder.setMessage("Are you sure wants to add new leave application?");
        // Listeners are passed as null here and attached in onShow instead, so the click handlers
        // decide when the dialog closes.
        builder.setPositiveButton(getActivity().getString(R.string.action_yes), null)
                .setNegativeButton(getActivity().getString(R.string.action_no), null);

        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button btnPositive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);

                btnPositive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        // With a proof on disk, the save is handed to BitmapResizeTask along with
                        // the source path and a compressed output path. Without one, the leave is
                        // saved right away with an empty proof name and URI.
                        if (proofFile != null && proofFile.exists()) {
                            File compressedProofFile = new File(proofDirectory, "img_compressed." + proofExtension);
                            BitmapResizeTask bt = new BitmapResizeTask(AddLeaveFragment.this);
                            bt.execute(proofFile.getAbsolutePath(), compressedProofFile.getAbsolutePath());
                        } else {
                            saveLeave("", "");
                        }
                    }
                });

                Button btnNegative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                btnNegative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        });
        // Both flags together make Yes or No the only ways to close the dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        dialog.show();
    }

    /**
     * The checks run in a fixed order, and only the first failure sets the toast, so the user sees
     * one message per tap. Only after every check passes does it read existing leaves for
     * overlaps. The confirm dialog follows when no blocking conflict is found.
     */
    private void submitLeave() {
        final LeaveTypeModel availableLeaves = (LeaveTypeModel) leaveTypeSpinner.getSelectedItem();
        final String fromDate = fromDateView.getText().toString().trim();
        String toDate = toDateView.getText().toString().trim();
        String leaveReason = reasonInput.getText().toString().trim();
        final PersonModel person = (PersonModel) personSpinner.getSelectedItem();

        Toast toast = null;
        // -1 is the allocatedDays of the "Leave Type" placeholder that loadLeaveTypes puts at
        // index 0.
        if (availableLeaves.getAllocatedDays() == -1) {
            toast = Toast.makeText(getActivity(), "Select Leave Type.", Toast.LENGTH_LONG);
        } else if (fromDate.length() == 0) {
            if (halfDaySelected) {
                toast = Toast.makeText(getActivity(), "Please Choose Date.", Toast.LENGTH_LONG);
            } else {
                toast = Toast.makeText(getActivity(), "Select From Date.", Toast.LENGTH_LONG);
            }

        } else if (toDate.length() == 0) {
            // Full days compare calculateRequestedDays with the balance, and half days compare
            // 0.5. For example, with 2.5 days available, a range of three calendar days is refused
            // and a half day is allowed.
            toast = Toast.makeText(getActivity(), "Select To Date.", Toast.LENGTH_LONG);
        } else if ((!halfDaySelected && calculateRequestedDays() > availableLeaves.getAvailableDays()) || (halfDaySelected && 0.5 > availableLeaves.getAvailableDays())) {
            toast = Toast.makeText(getActivity(), "You are not allowed to add leave more than allocated (available) leaves to you.", Toast.LENGTH_LONG);
        } else if (leaveReason.length() == 0) {
            toast = Toast.makeText(getActivity(), "Enter Reason.", Toast.LENGTH_LONG);
        } else if (person.getName().equals("Send Request To ( For Approval )")) {
            toast = Toast.makeText(getActivity(), "Select your mentor/user to whom you wants to send leave request for approval.", Toast.LENGTH_LONG);
        } else if (proofFile != null && proofFile.exists() && (AppUtils.getFileSize(proofFile) < 10)) {
            toast = Toast.makeText(getActivity(), "Captured proof image is corrupted or not valid/exists. Please try again.", Toast.LENGTH_LONG);
        } else {
            if (AppUtils.isNetworkAvailable(Objects.requireNonNull(getActivity()))) {
                AppUtils.showProgressDialog(getActivity());
                Date fromDate_ = null, toDate_ = null;
                try {
                    // A date that fails to parse falls back to 0 millis below, so the overlap
                    // checks still run.
                    fromDate_ = leaveDateFormat.parse(fromDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                try {
                    toDate_ = leaveDateFormat.parse(toDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                final long leaveFromDate = fromDate_ != null ? fromDate_.getTime() : 0;
                final long leaveToDate = fromDate_ != null ? toDate_.getTime() : 0;
                // The query built from leavesReference with the company code, user key and
                // selectedYear is read once. addListenerForSingleValueEvent delivers one snapshot
                // and then detaches.
                LeaveApplication.leavesReference.e(Prefs.getString("KEY_COMPANY_CODE", ""))
                        .e(Prefs.getString("KEY_USER_FIREBASE_KEY", ""))
                        .e(selectedYear)
                        .addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.exists()) {

                                    Date fromDate_ = null, toDate_ = null;
                                    LeaveModel leave_ = null;
                                    // Rejected leaves never conflict. The loop stops at the first
                                    // non-rejected leave whose range touches or overlaps the
                                    // request.
                                    for (DataSnapshot ds : dataSnapshot.getChildren()) {
                                        LeaveModel leave = ds.getValue(LeaveModel.class);
                                        if (leave.getLeaveStatus().equals("REJECT")) {
                                            continue;
                                        }
                                        try {
                                            fromDate_ = leaveDateFormat.parse(leave.getFromDate());
                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            toDate_ = leaveDateFormat.parse(leave.getToDate());
                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }
                                        long dbFromDate = fromDate_.getTime();
                                        long dbToDate = toDate_.getTime();

                                        // Skip leaves whose period does not overlap the requested one
                                        if (
                                                (leaveFromDate != dbFromDate && leaveFromDate != dbToDate)
                                                        && (leaveToDate != dbFromDate && leaveToDate != dbToDate)
                                                        && !(leaveFromDate > dbFromDate && leaveFromDate < dbToDate)
                                                        && !(leaveToDate > dbFromDate && leaveFromDate < dbToDate)
                                                        && !(dbFromDate > leaveFromDate && dbFromDate < leaveToDate)
                                                        && !(dbToDate > leaveFromDate && dbToDate < leaveToDate)
                                        ) {
                                            // Reached only when the two ranges share no endpoint
                                            // and neither range has an endpoint strictly inside
                                            // the other. For example, a stored leave from the 10th
                                            // to the 12th blocks a request from the 12th to the
                                            // 14th through the shared endpoint, but not one from
                                            // the 13th to the 14th.
                                            continue;
                                        }

                                        leave_ = leave;
                                        break;
                                    }
                                    if (leave_ != null) {
                                        // Two half days may share a date, so a half-day clash with
                                        // a half-day leave is counted instead of rejected
                                        // outright.
                                        if (halfDaySelected && leave_.isHalfDay()) {
                                            // Matches on the stored fromDate string, so the
                                            // requested date has to be in the same leaveDateFormat
                                            // text.
                                            LeaveApplication.leavesReference.e(Prefs.getString("KEY_COMPANY_CODE", ""))
                                                    .e(Prefs.getString("KEY_USER_FIREBASE_KEY", ""))
                                                    .e(selectedYear)
                                                    .orderByChild("fromDate")
                                                    .equalTo(fromDate)
                                                    .addListenerForSingleValueEvent(new ValueEventListener() {
                                                        @Override
                                                        public void onDataChange(DataSnapshot dataSnapshot) {
                                                            AppUtils.dismissProgressDialog();
                                                            if (dataSnapshot.exists()) {
                                                                long count = 0;
                                                                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                                                                    LeaveModel leaveStatus = ds.getValue(LeaveModel.class);
                                                                    if (!leaveStatus.getLeaveStatus().equals("REJECT")) {
                                                                        count = count + 1;
                                                                    }
                                                                }
                                                                // Counts only non-rejected leaves with that from
                                                                // date. With one already in place the count is 1 and
                                                                // the request goes on; with two it is blocked.
                                                                if (count >= 2) {
                                                                    AppUtils.showAlertDialog(getActivity(), getString(R.string.title_alert),
                                                                            "You are not allowed to add new leave application because you have already applied 2 half days leave for selected date.",
                                                                            getString(R.string.action_ok));
                                                                } else {
                                                                    showConfirmDialog();
                                                                }
                                                            }

                                                        }

                                                        @Override
                                                        public void onCancelled(DatabaseError databaseError) {
                                                            AppUtils.dismissProgressDialog();
                                                            Toast.makeText(getActivity(), databaseError.getMessage(), Toast.LENGTH_LONG).show();
                                                        }
                                                    });
                                        } else {
                                            // Any other clash, such as a full day against any
                                            // leave, is shown as the existing leave's details.
                                            AppUtils.dismissProgressDialog();
                                            showExistingLeaveDialog(leave_);
                                        }
                                    } else {
                                        // A snapshot with no children, or children that never
                                        // overlap, leads to the confirm dialog.
                                        showConfirmDialog();
                                    }

                                } else {
                                    showConfirmDialog();
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                AppUtils.dismissProgressDialog();
                                Toast.makeText(getActivity(), databaseError.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        });
            } else {
                AppUtils.showNoInternetMessage(getActivity());
            }
        }

        if (toast != null) {
            toast.show();
        }
    }

    /**
     * String.valueOf on a double always shows a decimal, so 3 becomes "3.0 day(s) requested" and
     * 0.5 becomes "0.5 day(s) requested".
     */
    private void setRequestedDays(double day) {
        requestedDaysView.setText(String.valueOf(day).concat(" day(s) requested"));
    }

    private void showExistingLeaveDialog(final LeaveModel leave) {
        // The activity's content view is passed only to size the layout; attachToRoot is false,
        // and the dialog holds the view.
        ViewGroup viewGroup = getActivity().findViewById(android.R.id.content);
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_leave_already_exist, viewGroup, false);
        TextView type = v.findViewById(R.id.tv_leave_type);
        ImageView proofAttachment = v.findViewById(R.id.iv_proof_attachment);
        TextView period = v.findViewById(R.id.tv_leave_period);
        TextView reqDays = v.findViewById(R.id.tv_leave_requested_days);
        TextView reason = v.findViewById(R.id.tv_leave_reason);
        TextView entryOn = v.findViewById(R.id.tv_leave_entry_date);
        TextView status = v.findViewById(R.id.tv_leave_status);

        type.setText(leave.getLeaveType());
        period.setText(leave.getFromDate().concat(" - ").concat(leave.getToDate()));
        reqDays.setText(String.valueOf(leave.getTotalRequestedDay()).concat(" days"));
        reason.setText(leave.getLeaveReason());
        entryOn.setText(leave.getLeaveEntryDate());
        status.setText(leave.getLeaveStatus());
        // The attachment icon appears only when the stored proof name is non-blank. A click passes
        // the stored proof URI to AppUtils.openProof.
        if (leave.getProofName() != null && leave.getProofName().trim().length() > 0) {
            proofAttachment.setVisibility(View.VISIBLE);
        } else {
            proofAttachment.setVisibility(View.GONE);
        }
        proofAttachment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.openProof(Objects.requireNonNull(getActivity()), leave.getProofUri());
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.CustomDialogTheme);
        builder.setTitle("Date Already Exists!");
        builder.setView(v)
                .setPositiveButton(getString(R.string.action_ok), null);

        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button btnPositive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);

                btnPositive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
            }
        });
        // Together with the overridden OK button, OK is the only way to dismiss.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        dialog.show();
    }

    /**
     * Reads the spinners and fields when it runs, so the values saved are those on screen at that
     * moment, including after a proof upload finishes. Status always starts as PENDING.
     */
    private void saveLeave(String proofName, final String proofUri) {
        if (AppUtils.isNetworkAvailable(Objects.requireNonNull(getActivity()))) {
            final LeaveTypeModel availableLeaves = (LeaveTypeModel) leaveTypeSpinner.getSelectedItem();
            final PersonModel person = (PersonModel) personSpinner.getSelectedItem();
            final LeaveModel leave = new LeaveModel();
            leave.setLeaveType(availableLeaves.getLeaveType());
            leave.setFromDate(fromDateView.getText().toString().trim());
            leave.setToDate(toDateView.getText().toString().trim());
            leave.setLeaveReason(reasonInput.getText().toString().trim());
            leave.setLeaveStatus("PENDING");
            leave.setFireBaseKeyOfEmployeeToWhomLeaveRequestSend(person.getFirebaseKey());
            leave.setNameOfEmployeeToWhomLeaveRequestSend(person.getName());
            // The approver's dialer code, when present, is prefixed directly to the number with no
            // separator.
            leave.setMobileNoOfEmployeeToWhomLeaveRequestSend(person.getMobileDialerCode() != null ?
                    person.getMobileDialerCode().concat(person.getMobileNo()) : person.getMobileNo());
            // Half-day requests store 0.5 regardless of the dates. Full-day requests store the
            // inclusive day count.
            leave.setTotalRequestedDay(halfDaySelected ? 0.5 : calculateRequestedDays());
            leave.setHalfDay(halfDaySelected);
            // Stamps the entry time now, in the app-wide ENTRY_DATE_FORMAT.
            leave.setLeaveEntryDate(new SimpleDateFormat(AppConstants.ENTRY_DATE_FORMAT, Locale.US).format(new Date()));
            leave.setProofUri(proofUri);
            leave.setProofName(proofName);

            AppUtils.showProgressDialog(getActivity());
            // push() stores the leave under a newly generated child key, so repeated saves never
            // overwrite one another.
            LeaveApplication.leavesReference.e(Prefs.getString("KEY_COMPANY_CODE", ""))
                    .e(Prefs.getString("KEY_USER_FIREBASE_KEY", ""))
                    .e(selectedYear)
                    .push()
                    .setValue(leave)
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            AppUtils.dismissProgressDialog();
                            Toast.makeText(getActivity(), "Leave added successfully!", Toast.LENGTH_LONG).show();
                            // The notification is addressed by the company code and the approver's
                            // Firebase key joined with an underscore. Its text includes the leave
                            // type, the day count and the user's name and designation from Prefs.
                            AppUtils.sendNotification(getActivity(), "Leave",
                                    "New Leave Request",
                                    "Kindly approve " + availableLeaves.getLeaveType().toLowerCase() + " for " + leave.getTotalRequestedDay() + " day(s) requested by '" + Prefs.getString("KEY_USER_NAME", "") + "' (" + Prefs.getString("KEY_USER_DESIGNATION", "") + ").",
                                    "",
                                    Prefs.getString("KEY_COMPANY_CODE", "") + "_" + leave.getFireBaseKeyOfEmployeeToWhomLeaveRequestSend());
                            // resetForm empties leaveTypes, and loadLeaveTypes then refills it, so
                            // balances reflect the leave just added.
                            resetForm();
                            loadLeaveTypes();
                            if (interstitialAd != null)
                                if (interstitialAd.b()) {
                                    interstitialAd.c();
                                }
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            AppUtils.dismissProgressDialog();
                            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });
        } else {
            AppUtils.showNoInternetMessage(getActivity());
        }
    }

    /**
     * Needs both fields to hold parseable dates. A parse failure leaves a null Date, and getTime
     * then throws. The same from and to date give 0 + 1 = 1, and a to date three days later gives
     * 3 + 1 = 4.
     */
    private int calculateRequestedDays() {
        // 	Total Leave Days = (Difference between two dates) + 1
        String fromDate = fromDateView.getText().toString().trim();
        String toDate = toDateView.getText().toString().trim();
        Date fromDate_ = null, toDate_ = null;
        try {
            fromDate_ = leaveDateFormat.parse(fromDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        try {
            toDate_ = leaveDateFormat.parse(toDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long difference = toDate_.getTime() - fromDate_.getTime();
        // The divisor is 86,400,000 and fits in an int. Rounding absorbs a daylight-saving hour.
        int dayCount = (int) Math.round(difference / (1000 * 60 * 60 * 24.0));
        return dayCount + 1;
    }

    /**
     * Wraps a one-shot read of the year's leaves whose leaveType equals this type's name in a
     * Flowable. LeaveTotalsListener gets the emitter and is expected to emit the type paired with
     * its used days. toList in loadLeaveTypes only emits once every such Flowable completes, so
     * the emitter has to be completed.
     */
    private Flowable<Pair<LeaveTypeModel, Double>> fetchLeaveUsage(final LeaveTypeModel leaveType) {
        return Flowable.create(emitter -> LeaveApplication.leavesReference.e(Prefs.getString("KEY_COMPANY_CODE", ""))
                .e(Prefs.getString("KEY_USER_FIREBASE_KEY", ""))
                .e(selectedYear)
                .orderByChild("leaveType")
                .equalTo(leaveType.getLeaveType())
                .addListenerForSingleValueEvent(new LeaveTotalsListener(this, leaveType, emitter)), BackpressureStrategy.DROP);
    }

    /**
     * Runs after a successful save. Clearing leaveTypes relies on loadLeaveTypes being called
     * next, and the performClick also resets the half-day toggle and both dates.
     */
    private void resetForm() {
        leaveTypes.clear();
        if (leaveTypeAdapter != null)
            leaveTypeAdapter.notifyDataSetChanged();
        fullDayView.performClick();
        fromDateView.setText("");
        toDateView.setText("");
        fromDateView.setHint(getString(R.string.hint_from_date));
        toDateView.setHint(getString(R.string.hint_to_date));
        toDateCard.setVisibility(View.VISIBLE);
        reasonInput.setText("");
        // The local proof is deleted and the preview cleared only when a file exists.
        if (proofFile != null && proofFile.exists()) {
            proofFile.delete();
            proofFile = null;
            proofImageView.setImageURI(null);
        }
        // Index 0 is the placeholder row, which submitLeave treats as no approver chosen.
        personSpinner.setSelection(0);
    }

    private void loadApprovalPersons() {
        if (AppUtils.isNetworkAvailable(Objects.requireNonNull(getActivity()))) {
            AppUtils.showProgressDialog(getActivity());
            // Only users with hasLeaveApprovalRights set to true are fetched for the company.
            LeaveApplication.usersReference.e(Prefs.getString("KEY_COMPANY_CODE", ""))
                    .orderByChild("hasLeaveApprovalRights")
                    .equalTo(true)
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            AppUtils.dismissProgressDialog();
                            ArrayList<PersonModel> persons = new ArrayList<>();
                            if (dataSnapshot.exists()) {
                                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                                    PersonModel person = ds.getValue(PersonModel.class);
                                    // The stored value does not carry its own key, so it is copied
                                    // from the snapshot. saveLeave later needs it for the
                                    // approver's key.
                                    person.setFirebaseKey(ds.getKey());
                                    // Compared with the signed-in user's key, so nobody can send a
                                    // request to themselves.
                                    if (!person.getFirebaseKey().equals(Prefs.getString("KEY_USER_FIREBASE_KEY", ""))) { /*Hide current logged in user from spinner of leave request send to item*/
                                        persons.add(person);
                                    }
                                }
                            }
                            try {
                                PersonModel p = new PersonModel();
                                p.setName("Send Request To ( For Approval )");
                                // The placeholder is added at index 0 even when no approvers were
                                // found, so the spinner is never empty.
                                persons.add(0, p);
                                // The local list shadows the field, hence the qualified name. The
                                // rows are appended to the list the adapter holds.
                                AddLeaveFragment.this.persons.addAll(persons);
                                if (personAdapter != null) {
                                    personAdapter.notifyDataSetChanged();
                                }
                            } catch (Exception v) {
                                v.printStackTrace();
                            }

                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            AppUtils.dismissProgressDialog();
                            Toast.makeText(getActivity(), "Failed To Fetch Employee Having Leave Approval Rights : " + databaseError.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });

        } else {
            AppUtils.showNoInternetMessage(getActivity());
        }
    }

    private void loadLeaveTypes() {
        if (AppUtils.isNetworkAvailable(Objects.requireNonNull(getActivity()))) {
            AppUtils.showProgressDialog(getActivity());

            // fetchLeaveTypes emits one list, fromIterable splits it into types, and flatMap
            // starts a usage read for each. flatMap merges results as they arrive, so the final
            // order need not match the stored order.
            fetchLeaveTypes()
                    .flatMap(types -> Flowable.fromIterable(types))
                    .flatMap(this::fetchLeaveUsage)
                    .toList()
                    .subscribe(leaveTypeUsages -> {
                        ArrayList<LeaveTypeModel> leaveTypes1 = new ArrayList<>();
                        if (leaveTypeUsages.size() > 0) {
                            for (Pair<LeaveTypeModel, Double> usage : leaveTypeUsages) {
                                LeaveTypeModel leaveType = usage.first;
                                double usedDays = usage.second;
                                // Remaining balance is allocated minus used. For example, 12
                                // allocated with 3.5 used gives 8.5 available, the value
                                // submitLeave checks against.
                                leaveType.setAvailableDays(leaveType.getAllocatedDays() - usedDays);
                                leaveTypes1.add(leaveType);
                            }
                        } else {
                            // An empty result means no allocation exists for selectedYear; only
                            // the placeholder row is then added.
                            AppUtils.showAlertDialog(getActivity(), getString(R.string.title_alert),
                                    "No leaves has been allocated to you for year ".concat(selectedYear).concat(". Kindly ask admin to allocate leaves for year ").concat(selectedYear).concat("."),
                                    getString(R.string.action_ok));
                        }
                        try {
                            LeaveTypeModel p = new LeaveTypeModel();
                            p.setLeaveType("Leave Type");
                            // -1 marks this row as the placeholder for submitLeave's first check.
                            p.setAllocatedDays(-1);
                            leaveTypes1.add(0, p);
                            leaveTypes.addAll(leaveTypes1);
                            if (leaveTypeAdapter != null) {
                                leaveTypeAdapter.notifyDataSetChanged();
                            }
                        } catch (Exception v) {
                            v.printStackTrace();
                        }
                        AppUtils.dismissProgressDialog();
                    }, error -> {
                        AppUtils.dismissProgressDialog();
                        Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
                    });
        } else {
            AppUtils.showNoInternetMessage(getActivity());
        }
    }

    @Override
    public void onClick(View v) {
        // Shared by the two date-picker branches below, each of which fills only one.
        Date fromDate_ = null, toDate_ = null;
        switch (v.getId()) {
            case R.id.tv_full_day:
                fullDayView.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.left_selected));
                halfDayView.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.right_unselected));
                halfDayView.setTextColor(getResources().getColor(android.R.color.black));
                fullDayView.setTextColor(getResources().getColor(android.R.color.white));
                // Changing the day mode always clears both dates, so a range chosen in one mode
                // cannot be kept in the other.
                halfDaySelected = false;
                resetDateFields();
                break;
            case R.id.tv_half_day:
                halfDayView.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.right_selected));
                fullDayView.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.left_unselected));
                fullDayView.setTextColor(getResources().getColor(android.R.color.black));
                halfDayView.setTextColor(getResources().getColor(android.R.color.white));
                halfDaySelected = true;
                resetDateFields();
                break;
            case R.id.cv_from_date:
                // The picker opens on the current from date if one is set, otherwise on today.
                final Calendar calendar = Calendar.getInstance();
                String fromDate = fromDateView.getText().toString().trim();
                if (fromDate.length() > 0) {
                    try {
                        fromDate_ = leaveDateFormat.parse(fromDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    calendar.setTime(fromDate_);
                }

                final int year = calendar.get(Calendar.YEAR);
                final int month = calendar.get(Calendar.MONTH);
                final int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog datePickerDialog = new DatePickerDialog(Objects.requireNonNull(getActivity()),
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int month, int dayOfMonth) {
                                // DatePicker months are zero-based, hence the +1. A pick of day 5,
                                // month index 2 builds "5/3/" plus the year, which the dd/MM/yyyy
                                // parser accepts. The result is then reformatted into
                                // leaveDateFormat.
                                String dateSelected = dayOfMonth + "/" + (month + 1) + "/" + year;
                                Date date = null;
                                try {
                                    date = displayDateFormat.parse(dateSelected);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }

                                fromDateView.setText(leaveDateFormat.format(date));

                                // Half day copies the date into the to field and shows 0.5. Full
                                // day clears the to date so an earlier one cannot stay paired with
                                // a later from date.
                                if (halfDaySelected) {
                                    setRequestedDays(0.5);
                                    toDateView.setText(leaveDateFormat.format(date));
                                } else {
                                    setRequestedDays(0);
                                    toDateView.setText("");
                                    toDateView.setHint(getString(R.string.hint_to_date));
                                }
                            }
                        }, year, month, dayOfMonth);
                // Picks are limited to January 1 through December 31 of selectedYear, so every
                // leave falls within the year it is stored under.
                Calendar calendar1 = Calendar.getInstance();
                calendar1.set(Calendar.YEAR, Integer.valueOf(selectedYear));
                calendar1.set(Calendar.MONTH, 0);
                calendar1.set(Calendar.DATE, 1);

                Calendar calendar2 = Calendar.getInstance();
                calendar2.set(Calendar.YEAR, Integer.valueOf(selectedYear));
                calendar2.set(Calendar.MONTH, 11);
                calendar2.set(Calendar.DATE, 31);

                datePickerDialog.getDatePicker().setMinDate(calendar1.getTimeInMillis());
                datePickerDialog.getDatePicker().setMaxDate(calendar2.getTimeInMillis());
                datePickerDialog.show();
                break;
            case R.id.cv_to_date:
                fromDate = fromDateView.getText().toString().trim();
                // The to date can only be picked after a from date exists, because it is checked
                // against that date.
                if (fromDate.length() > 0) {
                    final Calendar calendar_ = Calendar.getInstance();
                    String toDate = toDateView.getText().toString().trim();
                    if (toDate.length() > 0) {
                        try {
                            toDate_ = leaveDateFormat.parse(toDate);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        calendar_.setTime(toDate_);
                    }

                    final int yr = calendar_.get(Calendar.YEAR);
                    final int month_ = calendar_.get(Calendar.MONTH);
                    final int dayOfMonth_ = calendar_.get(Calendar.DAY_OF_MONTH);
                    // A final copy of the from-date text, captured by the listener below.
                    final String fromDate__ = fromDate;
                    DatePickerDialog datePickerDialog_ = new DatePickerDialog(Objects.requireNonNull(getActivity()),
                            new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePicker view, int year,
                                                      int month, int dayOfMonth) {
                                    String dateSelected = dayOfMonth + "/" + (month + 1) + "/" + year;
                                    Date date = null, fromDate = null;
                                    try {
                                        date = displayDateFormat.parse(dateSelected);
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        fromDate = leaveDateFormat.parse(fromDate__);
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }

                                    if (fromDate != null && date != null) {
                                        // A to date equal to the from date is accepted and counts
                                        // as one day; an earlier one is refused with a toast and
                                        // the field is left unchanged.
                                        if (!date.before(fromDate)) {
                                            toDateView.setText(leaveDateFormat.format(date));
                                            setRequestedDays(calculateRequestedDays());
                                        } else {
                                            Toast.makeText(getActivity(), "'To Date' must not be smaller than 'From Date'.", Toast.LENGTH_LONG).show();
                                        }
                                    }

                                }
                            }, yr, month_, dayOfMonth_);
                    Calendar minDateCalendar = Calendar.getInstance();
                    minDateCalendar.set(Calendar.YEAR, Integer.valueOf(selectedYear));
                    minDateCalendar.set(Calendar.MONTH, 0);
                    minDateCalendar.set(Calendar.DATE, 1);

                    Calendar maxDateCalendar = Calendar.getInstance();
                    maxDateCalendar.set(Calendar.YEAR, Integer.valueOf(selectedYear));
                    maxDateCalendar.set(Calendar.MONTH, 11);
                    maxDateCalendar.set(Calendar.DATE, 31);

                    datePickerDialog_.getDatePicker().setMinDate(minDateCalendar.getTimeInMillis());
                    datePickerDialog_.getDatePicker().setMaxDate(maxDateCalendar.getTimeInMillis());
                    datePickerDialog_.show();
                } else {
                    Toast.makeText(getActivity(), "Choose From Date First.", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.btn_apply_leave:
                submitLeave();
                break;
            case R.id.cv_capture_proof:
                // The permission request runs only on devices with a camera, and it opens the
                // choice dialog, including the gallery option.
                if (AppUtils.isCameraSupported(getActivity())) {
                    requestCameraPermissions();
                } else {
                    Toast.makeText(getActivity(), "Sorry! Your device doesn't support camera", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    private void requestCameraPermissions() {
        // Asks for CAMERA and WRITE_EXTERNAL_STORAGE together. The proof dialog opens only when
        // every permission is granted; any denial leaves nothing to do.
        Dexter.withActivity(getActivity())
                .withPermissions(
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        // check if all permissions are granted
                        if (report.areAllPermissionsGranted()) {
                            showProofChoiceDialog();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Continues straight to the system prompt without showing an explanation
                        // first.
                        token.continuePermissionRequest();
                    }
                }).check();
    }

    private void loadBannerAd() {
        // The banner is created in code and added to rl_add_container, so this must run after the
        // view exists.
        adView = new AdView(getActivity());
        adView.setAdSize(AdSize.k);
        adView.setAdUnitId(getString(R.string.BANNER_ID1));

        RelativeLayout adContainer = getView().findViewById(R.id.rl_add_container);
        adContainer.addView(adView);

        AdRequest adRequest = new AdRequest.Builder().a();
        adView.loadAd(adRequest);
    }

    /**
     * Shows a progress dialog, uploads the file at filePath to proof storage under the company
     * code, the user key and a timestamped name, then saves the leave with that name and the
     * download URL. The dialog stays up until the download URL arrives or the upload fails.
     */
    public void uploadProof(final String filePath) {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity(), R.style.CustomDialogTheme);
        progressDialog.setTitle("Uploading");
        progressDialog.show();
        // Timestamps have one-second resolution, for example the pattern output plus ".jpg".
        final String fileName = timestampFormat.format(new Date()) + proofExtension;
        final StorageReference ref = LeaveApplication.leaveProofStorage.child(Prefs.getString("KEY_COMPANY_CODE", ""))
                .child(Prefs.getString("KEY_USER_FIREBASE_KEY", ""))
                .child(fileName);
        UploadTask uploadTask = ref.putFile(Uri.fromFile(new File(filePath)));

        uploadTask.addOnSuccessListener(new OnSuccessListener<com.google.firebase.storage.UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(com.google.firebase.storage.UploadTask.TaskSnapshot taskSnapshot) {
                try {
                    // The local file is deleted once uploaded, before the leave itself is saved.
                    File f = new File(filePath);
                    f.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Toast.makeText(getActivity(), "Proof Uploaded Successfully.", Toast.LENGTH_LONG).show();
                ref.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri uri) {
                        progressDialog.dismiss();
                        // Only now is the leave written, so it always carries the proof's name and
                        // download URL.
                        saveLeave(fileName, uri.toString());
                    }
                });
            }
        });
        uploadTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception exception) {
                progressDialog.dismiss();
                Toast.makeText(getActivity(), exception.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
        uploadTask.addOnProgressListener(new OnProgressListener<com.google.firebase.storage.UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(com.google.firebase.storage.UploadTask.TaskSnapshot taskSnapshot) {
                // Progress is a percentage of bytes sent, for example 512 of 2048 bytes gives 25
                // and the message "Uploaded 25%...".
                double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
                progressDialog.setMessage("Uploaded " + (int) progress + "%...");
            }
        });

    }

    @Override
    public void onDestroyView() {
        // Deleting the local proof here keeps a form that is left mid-way from leaving image files
        // in proofDirectory.
        if (proofFile != null && proofFile.exists()) {
            proofFile.delete();
        }
        if (adView != null) {
            adView.a();
        }
        super.onDestroyView();
        System.gc();//called the Garbage Collector to do the dirty work.
    }

    @Override
    public void onPause() {
        // adView is null when ads are blocked, so these calls are skipped then.
        if (adView != null) {
            adView.b();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.c();
        }
    }

    private void bindViews() {
        // proofDirectory and timestampFormat are set before any listener is attached. The proof
        // dialog and copyUriToFile therefore always find them in place.
        proofDirectory = AppUtils.getDirectory(AppUtils.ProofDirectory.APP_LEAVE_PROOF_IMAGE, getActivity(), true);
        timestampFormat = new SimpleDateFormat("dd MMM yyyy HH:mm:ss", Locale.US);
        fullDayView = getView().findViewById(R.id.tv_full_day);
        halfDayView = getView().findViewById(R.id.tv_half_day);


        leaveTypeSpinner = getView().findViewById(R.id.ms_leave_types);
        CardView fromDateCard = getView().findViewById(R.id.cv_from_date);
        fromDateView = getView().findViewById(R.id.tv_from_date);

        toDateCard = getView().findViewById(R.id.cv_to_date);
        toDateView = getView().findViewById(R.id.tv_to_date);

        reasonInput = getView().findViewById(R.id.et_leave_reason);
        personSpinner = getView().findViewById(R.id.ms_send_leave_request_to);

        requestedDaysView = getView().findViewById(R.id.tv_no_of_requested_day);
        CardView proof = getView().findViewById(R.id.cv_capture_proof);
        proofImageView = getView().findViewById(R.id.iv_proof);
        Button btnSubmit = getView().findViewById(R.id.btn_apply_leave);

        // The adapters wrap the fragment's own lists, which the load methods later append to.
        leaveTypeAdapter = new LeaveTypeArrayAdapter(
                Objects.requireNonNull(getActivity()),
                R.layout.dropdown_hint_item, leaveTypes);

        leaveTypeSpinner.setAdapter(leaveTypeAdapter);

        personAdapter = new PersonSpinnerAdapter(
                Objects.requireNonNull(getActivity()),
                R.layout.dropdown_leave_request_send_to_item, persons);

        personSpinner.setAdapter(personAdapter);

        fullDayView.setOnClickListener(this);
        halfDayView.setOnClickListener(this);
        fromDateCard.setOnClickListener(this);
        toDateCard.setOnClickListener(this);
        proof.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);

        // The label starts at "0.0 day(s) requested". The two loads then run in parallel, and each
        // shows the shared progress dialog.
        setRequestedDays(0);
        loadApprovalPersons();
        loadLeaveTypes();
    }

    private void setupToolbar() {
        toolbar = getView().findViewById(R.id.toolbar);
        toolbar.setTitle("New Leave Application");
        // The toolbar now exists, so the year subtitle is set here. Afterwards the toolbar becomes
        // the support action bar of the host, which must be a UserDashboardActivity for the casts
        // below.
        setYear(selectedYear);
        ((UserDashboardActivity) Objects.requireNonNull(getActivity())).setSupportActionBar(toolbar);
        Objects.requireNonNull(((UserDashboardActivity) getActivity()).getSupportActionBar()).setDisplayShowHomeEnabled(true);
        Objects.requireNonNull(((UserDashboardActivity) getActivity()).getSupportActionBar()).setDisplayHomeAsUpEnabled(false);
        // The navigation icon forwards to the host's back handling, because the up arrow is
        // disabled above.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((UserDashboardActivity) Objects.requireNonNull(getActivity())).onBackPressed();
            }
        });
    }

    /**
     * Sets proofFile as a side effect, so it points at the copy target even before copyUriToFile
     * writes to it. The context argument is not used.
     */
    private String createGalleryImageFile(Context context) throws IOException {
        proofFile = new File(proofDirectory, "gallery_" + timestampFormat.format(new Date()) + proofExtension);
        return proofFile.getAbsolutePath();
    }

    private Flowable<List<LeaveTypeModel>> fetchLeaveTypes() {
        // Reads "leaveTypes" once from the allocations reached with the company code, user key and
        // selectedYear. LeaveTypesListener is expected to emit a List of LeaveTypeModel, which
        // loadLeaveTypes splits per type.
        return Flowable.create(emitter -> LeaveApplication.allocationsReference
                .e(Prefs.getString("KEY_COMPANY_CODE", ""))
                .e(Prefs.getString("KEY_USER_FIREBASE_KEY", ""))
                .e(selectedYear)
                .e("leaveTypes")
                .addListenerForSingleValueEvent(new LeaveTypesListener(this, emitter)), BackpressureStrategy.DROP);
    }

    private void setYear(String year) {
        this.selectedYear = year;
        // The constructor-time year is set before the toolbar exists, so the subtitle is only
        // written once setupToolbar has run.
        if (toolbar != null)
            toolbar.setSubtitle("Year".concat(" ").concat(year));
    }

    /**
     * Clears both dates and the day count, then shows the hints for the current mode. Half day
     * hides the to-date card because its value is copied from the from date.
     */
    private void resetDateFields() {
        fromDateView.setText("");
        toDateView.setText("");
        setRequestedDays(0);
        if (!halfDaySelected) {
            fromDateView.setHint(getString(R.string.hint_from_date));
            toDateView.setHint(getString(R.string.hint_to_date));
            toDateCard.setVisibility(View.VISIBLE);
        } else {
            fromDateView.setHint(getString(R.string.hint_choose_date));
            toDateCard.setVisibility(View.GONE);
        }
    }

}
