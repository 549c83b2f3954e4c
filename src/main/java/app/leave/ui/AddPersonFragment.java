/*
 * Hosts the admin form that creates an employee record or edits an existing one, stored in the
 * Firebase database under the company code kept in Prefs. When the arguments carry a PersonModel
 * the fragment runs in edit mode: bindViews prefills the form and locks name, mobile, email and
 * password, while a null person means a new record. Submitting runs submitForm, then a
 * confirmation dialog, then either uploadProfileImage (when a new picture was picked through
 * ImagePickerActivity) or savePerson directly; savePerson checks the mobile number for duplicates,
 * writes the record and opens showSuccessDialog. The fields person, profileImageUri and
 * profileImageName are shared across these asynchronous callbacks, and onCreateView must set
 * person before onActivityCreated binds the views. Banner and interstitial ads are created only
 * when the KEY_IS_ADS_BLOCKED preference is false.
 */
package app.leave.ui;

import android.Manifest;
import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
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
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.database.Query;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.rilixtech.widget.countrycodepicker.CountryCodePicker;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import app.leave.util.AppConstants;
import app.leave.util.AppUtils;
import app.leave.util.Prefs;

import in.belralia.leaveapplication.R;
import in.belralia.leaveapplication.activity.AdminDashboardActivity;
import in.belralia.leaveapplication.activity.ImagePickerActivity;
import in.belralia.leaveapplication.application.LeaveApplication;
import in.belralia.leaveapplication.model.PersonModel;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Fragment that acts as its own click listener for the date-of-birth trigger, the profile picture
 * and its hint text, and keeps form state in fields so that dialog and Firebase callbacks can
 * reach it after the triggering method has returned.
 */
public class AddPersonFragment extends Fragment implements View.OnClickListener {

    /**
     * Record being edited, read from the "PersonModel" argument in onCreateView; null means add
     * mode. Nearly every method branches on it, so it must be set before bindViews runs.
     */
    PersonModel person;

    private ImageView profileImageView;
    private TextView profileImageHint;
    private ConstraintLayout profileImageContainer;

    private EditText nameField;
    private EditText addressField;
    private EditText dobField;

    private CountryCodePicker countryCodePicker;
    private EditText mobileField;
    private EditText emailField;
    private EditText passwordField;
    private EditText designationField;

    /**
     * Built in bindViews and used only in uploadProfileImage, to turn the current time into a file
     * name for an uploaded picture.
     */
    private SimpleDateFormat dateFormat;
    /**
     * Set only when a picked image passes the size check in onActivityResult; a non-null value is
     * what makes the confirmed submit upload a picture before saving.
     */
    private Uri profileImageUri = null;
    /**
     * Written in uploadProfileImage and read again in its download-URL callback, so the saved
     * record gets the same name the file was stored under.
     */
    String profileImageName = "";

    private CheckBox approvalCheckBox;

    private AdView bannerAd;
    /**
     * Stays null when ads are blocked; the cancel button of the success dialog tests for null
     * before using it.
     */
    private InterstitialAd interstitialAd = null;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 253 is the request code both image launchers pass, so results with any other code, or
        // cancelled results, are ignored. A missing data intent or "path" extra throws inside the
        // try blocks and is only printed, leaving the form unchanged.
        if (requestCode == 253 && resultCode == Activity.RESULT_OK) {
            try {
                Uri uri = data.getParcelableExtra("path");
                try {
                    File file = new File(uri.getPath());
                    long file_size_In_byte = file.length();
                    // Integer division truncates, so 102400 bytes and 103423 bytes both give 100
                    // KB and are accepted, while 103424 bytes gives 101 KB and is rejected by the
                    // check below.
                    long file_size_In_KB = file_size_In_byte / 1024;

                    Log.e("KB Size", String.valueOf(file_size_In_KB));

                    // Too-large images are refused with a toast before profileImageUri is touched,
                    // so an earlier accepted pick stays in place.
                    if (file_size_In_KB > 100) {
                        Toast.makeText(getActivity(), getString(R.string.msg_capture_shop_owner_image_proper), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // loading profile image from local cache
                    profileImageUri = uri;
                    // The local file URI string is loaded the same way as a stored download URL,
                    // through loadProfileImage.
                    loadProfileImage(uri.toString());
                    // In add mode bindViews hid the picture container, so it has to be shown here,
                    // and the hint hidden, once a picture exists.
                    profileImageContainer.setVisibility(View.VISIBLE);
                    profileImageHint.setVisibility(View.GONE);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the submit item to whatever menu the host activity already inflated;
        // onPrepareOptionsMenu hides the host's other items.
        inflater.inflate(R.menu.menu_submit, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The interstitial is created and loaded early so it may be ready by the time the success
        // dialog's cancel button checks it.
        if (!Prefs.getBoolean("KEY_IS_ADS_BLOCKED", false)) {
            interstitialAd = new InterstitialAd(Objects.requireNonNull(getActivity()));
            interstitialAd.a(getResources().getString(R.string.INTERSTITIAL_ID5));

            AdRequest adRequest = new AdRequest.Builder()
                    .a();
            interstitialAd.loadAd(adRequest);
        }

        // Both helpers call getView(), which is only available once onCreateView has returned, and
        // both read person, which onCreateView sets from the arguments.
        setupToolbar();
        bindViews();

        if (!Prefs.getBoolean("KEY_IS_ADS_BLOCKED", false)) {
            loadBannerAd();
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides host items that do not apply to this form. Each lookup is null-checked because the
        // host menu may not contain that item.
        MenuItem settings = menu.findItem(R.id.item_settings);
        if (settings != null)
            settings.setVisible(false);

        MenuItem search = menu.findItem(R.id.action_search);
        if (search != null)
            search.setVisible(false);

        MenuItem refresh = menu.findItem(R.id.item_refresh);
        if (refresh != null)
            refresh.setVisible(false);

        MenuItem chooseYear = menu.findItem(R.id.item_choose_year);
        if (chooseYear != null)
            chooseYear.setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Submit only validates and asks for confirmation; the result of super is still returned,
        // so the item is not reported as consumed here.
        if (item.getItemId() == R.id.item_submit) {
            submitForm();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment's onCreateOptionsMenu, onPrepareOptionsMenu and
        // onOptionsItemSelected are not called, and the submit item would never appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroyView() {
        // bannerAd is null when ads are blocked, so this hook and the pause and resume hooks check
        // it before calling it.
        if (bannerAd != null)
            bannerAd.a();

        super.onDestroyView();
        // Clears ImagePickerActivity's cache once the view is torn down; requireNonNull throws if
        // the fragment is no longer attached to an activity.
        ImagePickerActivity.clearCache(Objects.requireNonNull(getActivity()));
    }

    @Override
    public void onPause() {
        if (bannerAd != null)
            bannerAd.b();

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (bannerAd != null)
            bannerAd.c();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_add_person, container, false);

        // Returning true consumes every touch that reaches the root view, so it is not dispatched
        // any further.
        view.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        view.setBackgroundColor(ContextCompat.getColor(Objects.requireNonNull(getActivity()), android.R.color.white));

        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

                // The listener removes itself first, so the reveal runs once on the first layout
                // and not on every later layout pass.
                view.removeOnLayoutChangeListener(this);

                int cx = 20;
                int cy = 20;

                // The reveal starts at (20, 20) and grows to the diagonal of the right and bottom
                // coordinates; for example right 1080 and bottom 1920 give hypot about 2202.9,
                // cast down to 2202 pixels, so the circle covers the whole view.
                int finalRadius = (int) Math.hypot(right, bottom);

                Animator circularReveal = ViewAnimationUtils.createCircularReveal(view, cx, cy, 0, finalRadius);
                circularReveal.setInterpolator(new DecelerateInterpolator(2f));
                circularReveal.setDuration(1000);
                circularReveal.start();
            }
        });

        // Read here, before onActivityCreated, so that setupToolbar and bindViews already see edit
        // mode when they run.
        if (getArguments() != null)
            person = (PersonModel) getArguments().getSerializable("PersonModel");

        return view;
    }

    // on click event (for multiple views at a time)
    @Override
    public void onClick(View v) {
        // The date picker opens on today's date; the picked date goes into dobField, while the
        // click target is the separate tv_person_dob_temp view.
        switch (v.getId()) {
            case R.id.tv_person_dob_temp:
                final Calendar c = Calendar.getInstance();
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog dpd = new DatePickerDialog(Objects.requireNonNull(getActivity()), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // A fresh Calendar gets only year, month and day replaced; the time of day
                        // is still the current time but does not matter for the formatted output.
                        final Calendar c = Calendar.getInstance();
                        c.set(Calendar.YEAR, year);
                        c.set(Calendar.MONTH, monthOfYear);
                        c.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                        // Formatting uses AppConstants.DOB_DATE_FORMAT with Locale.US, so month
                        // names in the text do not depend on the device language.
                        dobField.setText(new SimpleDateFormat(AppConstants.DOB_DATE_FORMAT, Locale.US).format(c.getTime()));
                    }
                }, year, month, day);
                dpd.show();

                break;

            // Tapping either the hint text or the picture itself starts the same permission check
            // and image-picker flow.
            case R.id.tv_set_profile_image:
            case R.id.iv_user_profile_image:
                requestCameraPermissions();
                break;
        }
    }

    private void setupToolbar() {
        // Assumes the host is AdminDashboardActivity; the cast throws a ClassCastException under
        // any other activity.
        Toolbar toolbar = getView().findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.toolbar_title_add_person));
        ((AdminDashboardActivity) Objects.requireNonNull(getActivity())).setSupportActionBar(toolbar);

        Objects.requireNonNull(((AdminDashboardActivity) getActivity()).getSupportActionBar()).setDisplayShowHomeEnabled(true);
        // The up arrow is shown only in edit mode, yet the navigation click below always calls the
        // activity's onBackPressed whenever the icon is present.
        Objects.requireNonNull(((AdminDashboardActivity) getActivity()).getSupportActionBar()).setDisplayHomeAsUpEnabled(person != null);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AdminDashboardActivity) Objects.requireNonNull(getActivity())).onBackPressed();
            }
        });
    }

    private void bindViews() {
        // The pattern is applied to the current time when naming uploads; it is created here so it
        // exists before any submit can reach uploadProfileImage.
        dateFormat = new SimpleDateFormat("ddMMMyyyy_HHmmssddMMMyyyy_HHmmss", Locale.US);

        profileImageView = getView().findViewById(R.id.iv_user_profile_image);
        profileImageContainer = getView().findViewById(R.id.rl_capture_user_profile_image);
        profileImageHint = getView().findViewById(R.id.tv_set_profile_image);
        nameField = getView().findViewById(R.id.et_person_name);
        addressField = getView().findViewById(R.id.et_person_address);
        TextView dobTempView = getView().findViewById(R.id.tv_person_dob_temp);
        dobField = getView().findViewById(R.id.et_person_dob);
        countryCodePicker = getView().findViewById(R.id.ccp);
        mobileField = getView().findViewById(R.id.et_person_mobile_no);
        emailField = getView().findViewById(R.id.et_person_email_id);
        passwordField = getView().findViewById(R.id.et_person_password);
        designationField = getView().findViewById(R.id.et_person_designation);
        approvalCheckBox = getView().findViewById(R.id.cb_leave_approval_rights);

        // AllCaps upper-cases text typed into name, date of birth, address and designation;
        // mobile, email and password are left as typed.
        nameField.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        dobField.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        addressField.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        designationField.setFilters(new InputFilter[]{new InputFilter.AllCaps()});

        profileImageView.setOnClickListener(this);
        profileImageHint.setOnClickListener(this);
        dobTempView.setOnClickListener(this);

        // Edit mode: the form is filled from person; otherwise only the picture container is
        // hidden.
        if (person != null) {

            // A null, empty or whitespace-only image URL counts as no picture: the container is
            // hidden and the hint stays visible as the way to add one.
            if (person.getProfileImage() != null && person.getProfileImage().trim().length() > 0) {
                loadProfileImage(person.getProfileImage());
                profileImageHint.setVisibility(View.GONE);
            } else {
                profileImageContainer.setVisibility(View.GONE);
            }

            nameField.setText(person.getName());
            addressField.setText(person.getAddress());
            dobField.setText(person.getDob());
            // The picker is set from the stored country name code, so the dialer code it returns
            // on save matches the original record.
            countryCodePicker.setCountryForNameCode(person.getCountryCode());
            mobileField.setText(person.getMobileNo());
            designationField.setText(person.getDesignation());
            emailField.setText(person.getEmailId());
            passwordField.setText(person.getPassword());

            // Name, mobile, email and password become read-only and grey, but submitForm still
            // reads them, so the saved record keeps the loaded values; the unchanged mobile number
            // is what savePerson's duplicate check looks up.
            nameField.setEnabled(false);
            nameField.setTextColor(ContextCompat.getColor(Objects.requireNonNull(getActivity()), R.color.colorSecondaryText));

            mobileField.setEnabled(false);
            mobileField.setTextColor(ContextCompat.getColor(Objects.requireNonNull(getActivity()), R.color.colorSecondaryText));

            emailField.setEnabled(false);
            emailField.setTextColor(ContextCompat.getColor(Objects.requireNonNull(getActivity()), R.color.colorSecondaryText));

            passwordField.setEnabled(false);
            passwordField.setTextColor(ContextCompat.getColor(Objects.requireNonNull(getActivity()), R.color.colorSecondaryText));



            // The approval right is the only control here with no text, and its state is copied
            // into the new model on save.
            approvalCheckBox.setChecked(person.isHasLeaveApprovalRights());

        } else {
            // Add mode starts with no picture, so only the hint is available to start the picker.
            profileImageContainer.setVisibility(View.GONE);
        }
    }

    /**
     * The banner is built in code and appended to rl_add_container; it is only called when ads are
     * not blocked, so bannerAd stays null otherwise.
     */
    private void loadBannerAd() {
        bannerAd = new AdView(getActivity());
        bannerAd.setAdSize(AdSize.k);
        bannerAd.setAdUnitId(getString(R.string.BANNER_ID3));

        RelativeLayout container = getView().findViewById(R.id.rl_add_container);
        container.addView(bannerAd);

        AdRequest adRequest = new AdRequest.Builder()
                .a();
        bannerAd.loadAd(adRequest);
    }

    private void requestCameraPermissions() {
        // Requests camera and external storage write together; the picker options appear only when
        // all are granted, and any denial just ends the flow silently.
        Dexter.withActivity(getActivity())
                .withPermissions(Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (report.areAllPermissionsGranted()) {
                            showImagePickerOptions();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken permissions2) {
                        // Continues the request without showing a custom explanation, so the
                        // system prompt appears again.
                        permissions2.continuePermissionRequest();
                    }
                }).check();
    }

    /**
     * The picker dialog reports the user's choice back through the listener, which starts one of
     * the two launchers below.
     */
    private void showImagePickerOptions() {
        ImagePickerActivity.showImagePickerOptions(getActivity(), new ImagePickerActivity.PickerOptionListener() {
            @Override
            public void onCameraSelected() {
                launchCameraPicker();
            }

            @Override
            public void onGallerySelected() {
                launchGalleryPicker();
            }
        });
    }

    /**
     * Camera option 0 with a locked 1:1 crop and the bitmap capped at 1000 by 1000; the result
     * comes back to onActivityResult under request code 253, where the 100 KB limit is applied.
     */
    private void launchCameraPicker() {
        Intent intent = new Intent(getActivity(), ImagePickerActivity.class);
        intent.putExtra("image_picker_option", 0);
        intent.putExtra("lock_aspect_ratio", true);
        intent.putExtra("aspect_ratio_x", 1);
        intent.putExtra("aspect_ratio_Y", 1);
        intent.putExtra("set_bitmap_max_width_height", true);
        intent.putExtra("max_width", 1000);
        intent.putExtra("max_height", 1000);
        startActivityForResult(intent, 253);
    }

    /**
     * Gallery option 1 uses the same 1:1 crop but sets no maximum width or height, so only the 100
     * KB check in onActivityResult limits the size.
     */
    private void launchGalleryPicker() {
        Intent intent = new Intent(getActivity(), ImagePickerActivity.class);
        intent.putExtra("image_picker_option", 1);
        intent.putExtra("lock_aspect_ratio", true);
        intent.putExtra("aspect_ratio_x", 1);
        intent.putExtra("aspect_ratio_Y", 1);
        startActivityForResult(intent, 253);
    }

    /**
     * Inputs are trimmed, then checked in a fixed order; the first failing check sets the only
     * message shown, so for example an empty name hides a missing address.
     */
    private void submitForm() {

        final String personName = nameField.getText().toString().trim();
        final String address = addressField.getText().toString().trim();
        final String mobileNo = mobileField.getText().toString().trim();
        final String emailId = emailField.getText().toString().trim();
        final String password = passwordField.getText().toString().trim();
        final String dob = dobField.getText().toString().trim();
        final String designation = designationField.getText().toString().trim();

        // Stays empty while every check passes; an empty value is what lets the confirmation
        // dialog open.
        String errorMessage = "";

        if (personName.isEmpty()) {
            errorMessage = "Enter Employee Name.";
        } else if (address.isEmpty()) {
            errorMessage = getString(R.string.msg_enter_proper_address);
        } else if (dob.isEmpty()) {
            errorMessage = "Enter Date Of Birth.";
        } else if (mobileNo.isEmpty()) {
            errorMessage = "Enter Mobile No.";
        } else if (mobileNo.contains("+")) {
            Toast.makeText(getActivity(), getString(R.string.msg_remove_mobile_dialer_code), Toast.LENGTH_LONG).show();
            mobileField.requestFocus();
            return;
        } else if (designation.isEmpty()) {
            errorMessage = "Enter Designation.";
        } else if (emailId.isEmpty()) {
            errorMessage = "Enter Email ID.";
        } else if (!AppUtils.isValidEmail(emailId)) {
            errorMessage = getString(R.string.msg_enter_valid_email_id);
        } else if (password.isEmpty()) {
            errorMessage = "Enter Password.";
        }

        if (!(errorMessage.isEmpty())) {
            Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
        } else {

            String title;
            String msg;

            // Only the dialog wording differs between update and add; the same confirm handler
            // serves both modes.
            if (person != null) {
                title = getString(R.string.alert_title_person_update);
                msg = getString(R.string.alert_msg_person_update);

            } else {
                title = getString(R.string.alert_title_person_add);
                msg = getString(R.string.alert_msg_person_add);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(Objects.requireNonNull(getActivity()), R.style.CustomDialogTheme);
            builder.setTitle(title);
            builder.setMessage(msg)
                    .setPositiveButton(this.getString(R.string.action_yes), null)
                    .setNegativeButton(this.getString(R.string.action_no), null);

            final AlertDialog dialog = builder.create();
            // Buttons are wired in onShow because getButton returns them only once the dialog
            // exists on screen; with listeners set directly, the dialog closes only through the
            // explicit dismiss calls.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogI) {
                    Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);

                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();

                            // A fresh model is built on each confirm. In edit mode it carries over
                            // the Firebase key so savePerson can write to the same node;
                            // registration date and picture fields are filled later.
                            PersonModel p = new PersonModel();

                            if (person != null) {
                                p.setFirebaseKey(person.getFirebaseKey());
                            }

                            p.setName(personName);
                            p.setAddress(address);
                            p.setMobileNo(mobileNo);
                            // Dialer code, country name code and country name all come from the
                            // picker at confirm time, not from the text fields.
                            p.setMobileDialerCode(countryCodePicker.getSelectedCountryCodeWithPlus());
                            p.setCountryCode(countryCodePicker.getSelectedCountryNameCode());
                            p.setCountryName(countryCodePicker.getSelectedCountryName());
                            p.setEmailId(emailId);
                            p.setPassword(password);
                            p.setDob(dob);
                            p.setHasLeaveApprovalRights(approvalCheckBox.isChecked());
                            p.setDesignation(designation);
                            p.setUserType(AppConstants.USER_TYPE_EMPLOYEE);
                            // The composite fields prefix the user type with a hyphen, so a type
                            // value X and mobile 5551234 give "X-5551234"; userType_mobileNo also
                            // names the storage folder for the uploaded picture.
                            p.setUserType_mobileNo(AppConstants.USER_TYPE_EMPLOYEE + "-" + mobileNo);
                            p.setUserType_emailId(AppConstants.USER_TYPE_EMPLOYEE + "-" + emailId);


                            // Three picture cases: a newly picked file is uploaded first and
                            // saving happens in the upload callback; otherwise an edited record
                            // keeps its stored URL and name; otherwise both are saved as empty
                            // strings.
                            if (profileImageUri != null) {
                                uploadProfileImage(profileImageUri, p);

                            } else if (person != null && person.getProfileImage() != null && person.getProfileImage().trim().length() != 0) {

                                p.setProfileImage(person.getProfileImage());
                                p.setProfileImageName(person.getProfileImageName());
                                savePerson(p);

                            } else {

                                p.setProfileImage("");
                                p.setProfileImageName("");
                                savePerson(p);

                            }

                        }
                    });

                    negativeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                }
            });

            // Neither back nor an outside touch closes the confirmation, so only Yes or No leave
            // it.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    /**
     * Uploads the picked file to Firebase Storage, then saves p with the file's download URL. An
     * edited record that already has an image name reuses it, so the upload lands on the same
     * storage path as before; otherwise a time-based name with a .jpg suffix is used.
     */
    private void uploadProfileImage(Uri file, final PersonModel p) {
        AppUtils.showProgressDialog(getActivity());

        if (person != null) {
            profileImageName = person.getProfileImageName() != null && person.getProfileImageName().trim().length() > 0 ? person.getProfileImageName() : dateFormat.format(new Date()) + ".jpg";
        } else {
            profileImageName = dateFormat.format(new Date()) + ".jpg";
        }

        // The path is company code, then p's userType_mobileNo, then the file name, so p must have
        // had userType_mobileNo set by submitForm before this call.
        final StorageReference profileImageRef = LeaveApplication.profileImageStorage.child(Prefs.getString("KEY_COMPANY_CODE", "")).child(p.getUserType_mobileNo()).child(profileImageName);
        UploadTask uploadTask = profileImageRef.putFile(file);
        uploadTask.addOnSuccessListener(new OnSuccessListener<com.google.firebase.storage.UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(com.google.firebase.storage.UploadTask.TaskSnapshot taskSnapshot) {
                Toast.makeText(getActivity(), AddPersonFragment.this.getString(R.string.msg_image_uploaded_successfully), Toast.LENGTH_SHORT).show();
                // The download URL is requested only after the upload succeeds; only when that
                // second request succeeds are the picture fields filled and savePerson run.
                profileImageRef.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri uri) {

                        p.setProfileImage(uri.toString());
                        p.setProfileImageName(profileImageName);

                        savePerson(p);
                    }
                });
                // The progress dialog is hidden right after the URL request is issued, not when it
                // finishes; savePerson shows its own progress dialog.
                AppUtils.hideProgressDialog();
            }
        });

        // On upload failure the exception message is shown as a toast and nothing is written to
        // the database.
        uploadTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception exception) {
                AppUtils.hideProgressDialog();
                Toast.makeText(getActivity(), exception.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Writes p to the company's user list only after checking the mobile number in both modes: the
     * query matches children whose mobileNo equals p's number. Without a network connection it
     * shows the no-internet message and writes nothing.
     */
    private void savePerson(final PersonModel p) {
        if (AppUtils.isNetworkAvailable(Objects.requireNonNull(getActivity()))) {
            AppUtils.showProgressDialog(getActivity());

            final Query ref;
            if (person != null) {

                // An edit keeps the original registration date, because p was built fresh and
                // would otherwise lose it.
                p.setRegistrationDate(person.getRegistrationDate());

                // The single-value listener runs once with the current matches and does not keep
                // watching.
                ref = LeaveApplication.usersReference.e(Prefs.getString("KEY_COMPANY_CODE", ""))
                        .orderByChild("mobileNo")
                        .equalTo(p.getMobileNo());
                ref.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // When matches exist each child is visited: the child whose key equals the
                        // edited record's key triggers the write, and every other child shows the
                        // already-exists alert.
                        if (dataSnapshot.exists()) {
                            for (DataSnapshot temp : dataSnapshot.getChildren()) {
                                if (temp.getKey().equals(person.getFirebaseKey())) {
                                    LeaveApplication.usersReference.e(Prefs.getString("KEY_COMPANY_CODE", ""))
                                            .e(person.getFirebaseKey())
                                            .setValue(p)
                                            .addOnSuccessListener(new OnSuccessListener<Void>() {
                                                @Override
                                                public void onSuccess(Void aVoid) {
                                                    AppUtils.hideProgressDialog();
                                                    showSuccessDialog("Update", p);
                                                }
                                            })
                                            .addOnFailureListener(new OnFailureListener() {
                                                @Override
                                                public void onFailure(Exception e) {
                                                    AppUtils.hideProgressDialog();
                                                    AppUtils.showAlertDialog(
                                                            getActivity(),
                                                            AddPersonFragment.this.getString(R.string.title_alert),
                                                            String.format(AddPersonFragment.this.getString(R.string.msg_issue_while_updating_person_detail), e.getMessage()),
                                                            AddPersonFragment.this.getString(R.string.action_ok)
                                                    );
                                                }
                                            });

                                } else {
                                    AppUtils.hideProgressDialog();
                                    AppUtils.showAlertDialog(
                                            getActivity(),
                                            getString(R.string.title_alert),
                                            getString(R.string.msg_person_is_already_exist),
                                            getString(R.string.action_ok)
                                    );
                                }
                            }

                        } else {

                            // No record has this mobile number, so the edit is written under the
                            // existing key.
                            LeaveApplication.usersReference.e(Prefs.getString("KEY_COMPANY_CODE", ""))
                                    .e(person.getFirebaseKey())
                                    .setValue(p)
                                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                                        @Override
                                        public void onSuccess(Void aVoid) {
                                            AppUtils.hideProgressDialog();
                                            showSuccessDialog("Update", p);
                                        }
                                    })
                                    .addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(Exception e) {
                                            AppUtils.hideProgressDialog();
                                            AppUtils.showAlertDialog(
                                                    getActivity(),
                                                    AddPersonFragment.this.getString(R.string.title_alert),
                                                    String.format(AddPersonFragment.this.getString(R.string.msg_issue_while_updating_person_detail), e.getMessage()),
                                                    AddPersonFragment.this.getString(R.string.action_ok)
                                            );
                                        }
                                    });
                        }
                    }

                    // A cancelled query hides the progress dialog and shows the database error
                    // message inside the formatted alert; nothing is written.
                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        AppUtils.hideProgressDialog();
                        AppUtils.showAlertDialog(
                                getActivity(),
                                getString(R.string.title_alert),
                                String.format(getString(R.string.msg_issue_while_checking_person_mobile_no), databaseError.getMessage()),
                                getString(R.string.action_ok)
                        );
                    }
                });

            } else {
                // A new record gets today's date formatted with REGISTRATION_DATE_FORMAT in
                // Locale.US.
                p.setRegistrationDate(new SimpleDateFormat(AppConstants.REGISTRATION_DATE_FORMAT, Locale.US).format(Calendar.getInstance().getTime()));

                ref = LeaveApplication.usersReference.e(Prefs.getString("KEY_COMPANY_CODE", ""))
                        .orderByChild("mobileNo")
                        .equalTo(p.getMobileNo());
                ref.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Add mode writes only when no record in the company already uses this
                        // mobile number.
                        if (!dataSnapshot.exists()) {
                            // push() generates a new unique child key; it is stored in p before
                            // writing, so the saved record holds its own key, which edit mode
                            // later copies over in submitForm.
                            String key = LeaveApplication.usersReference.e(Prefs.getString("KEY_COMPANY_CODE", "")).push().getKey();
                            p.setFirebaseKey(key);

                            LeaveApplication.usersReference.e(Prefs.getString("KEY_COMPANY_CODE", "")).e(key).setValue(p)
                                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                                        @Override
                                        public void onSuccess(Void aVoid) {
                                            AppUtils.hideProgressDialog();
                                            showSuccessDialog("Add", p);
                                        }
                                    })
                                    .addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(Exception e) {
                                            AppUtils.hideProgressDialog();
                                            AppUtils.showAlertDialog(
                                                    getActivity(),
                                                    AddPersonFragment.this.getString(R.string.title_alert),
                                                    String.format(AddPersonFragment.this.getString(R.string.msg_issue_while_adding_person_detail), e.getMessage()),
                                                    AddPersonFragment.this.getString(R.string.action_ok)
                                            );
                                        }
                                    });

                        } else {
                            // Any existing match blocks the add, with no write.
                            AppUtils.hideProgressDialog();
                            AppUtils.showAlertDialog(
                                    getActivity(),
                                    getString(R.string.title_alert),
                                    getString(R.string.msg_person_is_already_exist),
                                    getString(R.string.action_ok)
                            );
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        AppUtils.hideProgressDialog();

                        AppUtils.showAlertDialog(
                                getActivity(),
                                getString(R.string.title_alert),
                                String.format(getString(R.string.msg_issue_while_checking_person_mobile_no), databaseError.getMessage()),
                                getString(R.string.action_ok)
                        );
                    }
                });
            }
        } else {
            AppUtils.showNoInternetMessage(getActivity());
        }
    }

    /**
     * Builds a credentials message for the saved person and offers to send it by mail or SMS. mode
     * is "Add" or "Update" as passed by savePerson; any other value leaves the greeting and the
     * dialog text empty.
     */
    private void showSuccessDialog(String mode, final PersonModel p) {

        String msg = "";
        String mailMsg = "", actionMailText = getString(R.string.action_via_mail);

        if (mode.equals("Add")) {
            mailMsg = "Hi " + p.getName() + "," + "\n\nCongratulations. You are now registered with '" + Prefs.getString("KEY_COMPANY_NAME", "") + "' company.";
        } else if (mode.equals("Update")) {
            mailMsg = "Hi " + p.getName() + "," + "\n\nSome of your details getting updated. Kindly check it once.";
        }

        // The app name and download line are appended in both modes, followed by the closing lines
        // with company code, mobile number, email and password.
        mailMsg = mailMsg + "\n\nKindly download '" + getActivity().getString(R.string.app_name) + "' app from google play store and start applying leaves using below credentials : ";
        String closingMsg = "\nCompany Code : " + Prefs.getString("KEY_COMPANY_CODE", "");
        closingMsg = closingMsg + "\nMobile No : " + p.getMobileNo();
        closingMsg = closingMsg + "\nEmail Id : " + p.getEmailId();
        closingMsg = closingMsg + "\nPassword : " + p.getPassword();

        // fullMessage is final so the mail and SMS handlers below can use it.
        final String fullMessage = mailMsg + closingMsg;



        // The message uses the name of the saved model p.
        if (mode.equals("Add")) {
            msg = String.format(getString(R.string.msg_person_added_successfully), p.getName());

        } else if (mode.equals("Update")) {
            msg = String.format(getString(R.string.msg_person_detail_updated_successfully), p.getName());

        }

        AlertDialog.Builder builder = new AlertDialog.Builder(Objects.requireNonNull(getActivity()), R.style.CustomDialogTheme);
        builder.setTitle(getString(R.string.alert_title_person_added_success));
        builder.setMessage(msg)
                .setPositiveButton(actionMailText, null)
                .setNegativeButton(getString(R.string.action_via_message), null)
                .setNeutralButton(this.getString(R.string.action_cancel), null);

        // Positive sends mail, negative sends SMS and neutral cancels; the mail and SMS handlers
        // do not dismiss, so both can be used before the admin cancels.
        final AlertDialog dialog = builder.create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                Button button2 = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                Button button3 = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);

                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The recipient is the saved email address, and the subject is
                        // "[Attendance] " followed by the company name from Prefs.
                        String[] TO = {p.getEmailId()};
                        Intent emailIntent = new Intent(Intent.ACTION_SEND);
                        emailIntent.setData(Uri.parse("mailto:"));
                        emailIntent.setType("text/plain");
                        emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "[Attendance] " + Prefs.getString("KEY_COMPANY_NAME", ""));
                        emailIntent.putExtra(Intent.EXTRA_TEXT, fullMessage);
                        try {
                            // A chooser wraps the intent, and the catch covers a device with no
                            // activity to handle it.
                            startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                        } catch (ActivityNotFoundException ex) {
                            Toast.makeText(getActivity(), "There is no email client installed.", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                button2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The dialer code and number are joined without a separator; "+1" and
                        // "5551234" give "smsto: +15551234".
                        String smsNumber = String.format("smsto: %s", p.getMobileDialerCode().concat(p.getMobileNo()));
                        Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
                        smsIntent.setData(Uri.parse(smsNumber));
                        smsIntent.putExtra("sms_body", fullMessage);
                        // resolveActivity is checked first, so a device with no SMS app gets a
                        // toast instead of an exception.
                        if (smsIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                            startActivity(smsIntent);
                        } else {
                            Toast.makeText(getActivity(), "Can't resolve app for ACTION_SEND_TO Intent", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                button3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel is the only button that closes this dialog, and it is followed by
                        // navigation away from the form.
                        dialog.dismiss();

                        // When an interstitial exists and its check passes, navigation moves into
                        // the ad listener's callback instead of happening here; otherwise it
                        // happens at once in the else branch.
                        if (interstitialAd != null && interstitialAd.b()) {
                            interstitialAd.c();
                            interstitialAd.setAdListener(new AdListener() {
                                @Override
                                public void a() {
                                    if (getActivity() != null && getActivity() instanceof AdminDashboardActivity) {
                                        if (person == null) {
                                            ((AdminDashboardActivity) getActivity()).loadFragment(new AddPersonFragment(), null);
                                        } else {
                                            ((AdminDashboardActivity) getActivity()).onBackPressed();
                                        }
                                    }
                                }
                            });
                        } else {
                            // Add mode loads a fresh AddPersonFragment for the next entry, while
                            // edit mode goes back; both first check that the fragment is still
                            // attached to an AdminDashboardActivity.
                            if (getActivity() != null && getActivity() instanceof AdminDashboardActivity) {
                                if (person == null) {
                                    ((AdminDashboardActivity) getActivity()).loadFragment(new AddPersonFragment(), null);
                                } else {
                                    ((AdminDashboardActivity) getActivity()).onBackPressed();
                                }
                            }
                        }
                    }
                });
            }
        });
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Used both for stored download URLs and for local file URI strings from the picker, with the
     * account-circle drawable passed as the fallback image.
     */
    private void loadProfileImage(String url) {
        AppUtils.loadImage(getActivity(), url, profileImageView, ContextCompat.getDrawable(Objects.requireNonNull(getActivity()), R.drawable.baseline_account_circle_black));
    }
}
