/*
 * Collects a company and its admin from seven text fields and checks them on the device. It then
 * works with the Firebase Realtime Database in three asynchronous steps: a one-time query on the
 * companies node by the child "code", a push of the company record, and a push of the admin record
 * under users/<code>. Each step starts only from the success callback of the step before, so the
 * admin record is written only after the company record has been saved. The progress dialog shown
 * before the query is dismissed on every way out: code taken, query cancelled, write failed, or
 * both writes done.
 */
package in.belralia.leaveapplication.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import app.leave.util.AppConstants;
import app.leave.util.AppUtils;

import in.belralia.leaveapplication.R;
import in.belralia.leaveapplication.application.LeaveApplication;
import in.belralia.leaveapplication.model.CompanyRegistrationInputModel;
import in.belralia.leaveapplication.model.UserRegistrationInputModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Registers a company and its admin account. A code that another company already has is refused;
 * otherwise the company record and the admin's user record are written, the code is shown, and
 * company verification opens.
 */
public class CompanyRegistrationActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText companyNameField;
    private EditText companyCodeField;
    private EditText adminNameField;
    private EditText adminDesignationField;
    private EditText adminMobileField;
    private EditText adminEmailField;
    private EditText adminPasswordField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_registration);
        initViews();
    }

    private void initViews() {
        companyNameField = findViewById(R.id.et_registration_company_name);
        companyCodeField = findViewById(R.id.et_registration_company_code);
        adminNameField = findViewById(R.id.et_registration_admin_name);
        adminDesignationField = findViewById(R.id.et_registration_admin_designation);
        adminMobileField = findViewById(R.id.et_registration_admin_mobile_no);
        adminEmailField = findViewById(R.id.et_registration_admin_email_id);
        adminPasswordField = findViewById(R.id.et_registration_admin_password);
        Button registerButton = findViewById(R.id.btn_submit_company_registration);

        // Codes are stored and looked up in capitals, as on the verification screen.
        companyCodeField.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        registerButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_submit_company_registration) {
            registerCompany();
        }
    }

    private void registerCompany() {
        final String companyName = companyNameField.getText().toString().trim();
        // The AllCaps filter only changes typed text, so the code is trimmed and upper-cased again
        // here. Locale.US keeps the mapping the same on every device; under a Turkish locale "i"
        // would become a dotted capital I. Example: "  ab1 " becomes "AB1".
        final String companyCode = companyCodeField.getText().toString().trim().toUpperCase(Locale.US);
        final String adminName = adminNameField.getText().toString().trim();
        final String designation = adminDesignationField.getText().toString().trim();
        final String mobileNo = adminMobileField.getText().toString().trim();
        final String emailId = adminEmailField.getText().toString().trim();
        final String password = adminPasswordField.getText().toString().trim();

        // Only the first failed check is reported, in this order: empty field, email format,
        // network. Because every value is trimmed, a password made only of spaces counts as empty.
        if (companyName.isEmpty() || companyCode.isEmpty() || adminName.isEmpty() || designation.isEmpty()
                || mobileNo.isEmpty() || emailId.isEmpty() || password.isEmpty()) {
            Toast.makeText(this, getString(R.string.msg_all_fields_required), Toast.LENGTH_LONG).show();
        } else if (!AppUtils.isValidEmail(emailId)) {
            Toast.makeText(this, getString(R.string.msg_enter_valid_email_id), Toast.LENGTH_LONG).show();
        } else if (!AppUtils.isNetworkAvailable(this)) {
            AppUtils.showNoInternetMessage(this);
        } else {
            AppUtils.showProgressDialog(this);
            // Matches companies whose "code" child equals the code exactly.
            // addListenerForSingleValueEvent reads the data once and then detaches, so only one of
            // the two callbacks runs.
            LeaveApplication.companiesReference.orderByChild("code").equalTo(companyCode).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // exists() is true when at least one company already has this code. In that
                    // case nothing is written.
                    if (dataSnapshot.exists()) {
                        AppUtils.dismissProgressDialog();
                        AppUtils.showAlertDialog(CompanyRegistrationActivity.this, getString(R.string.title_alert),
                                getString(R.string.msg_company_code_already_taken), getString(R.string.action_ok));
                        return;
                    }

                    CompanyRegistrationInputModel company = new CompanyRegistrationInputModel();
                    company.setCode(companyCode);
                    company.setName(companyName);
                    // The company date uses INPUT_DATE_FORMAT while the admin's uses
                    // REGISTRATION_DATE_FORMAT. Locale.US keeps digits and month names the same on
                    // every device.
                    company.setRegistrationDate(new SimpleDateFormat(AppConstants.INPUT_DATE_FORMAT, Locale.US).format(new Date()));
                    // The count is stored as the string "0", not as a number.
                    company.setTotalBuyEmployees("0");

                    UserRegistrationInputModel admin = new UserRegistrationInputModel();
                    admin.setUserType(AppConstants.USER_TYPE_ADMIN);
                    // The user type and the email are joined by "-" in one field, and the same is
                    // done for the mobile number. A Realtime Database query can order by only one
                    // child, so a single equalTo on this field can match the type and the email
                    // together.
                    admin.setUserType_emailId(AppConstants.USER_TYPE_ADMIN + "-" + emailId);
                    admin.setUserType_mobileNo(AppConstants.USER_TYPE_ADMIN + "-" + mobileNo);
                    admin.setName(adminName);
                    admin.setDesignation(designation);
                    admin.setMobileNo(mobileNo);
                    admin.setEmailId(emailId);
                    admin.setPassword(password);
                    admin.setRegistrationDate(new SimpleDateFormat(AppConstants.REGISTRATION_DATE_FORMAT, Locale.US).format(new Date()));
                    // The admin is the only account this screen creates, and it is given leave
                    // approval rights.
                    admin.setHasLeaveApprovalRights(true);

                    // The progress dialog stays open here; saveCompany dismisses it.
                    saveCompany(company, admin);
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    AppUtils.dismissProgressDialog();
                    showError(databaseError.getMessage());
                }
            });
        }
    }

    /**
     * Writes the company record, then the admin's record under the users of that company code.
     */
    private void saveCompany(final CompanyRegistrationInputModel company, final UserRegistrationInputModel admin) {
        // One listener handles a failure of either write. It dismisses the dialog and shows the
        // task's message.
        final OnFailureListener failureListener = new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                AppUtils.dismissProgressDialog();
                showError(e.getMessage());
            }
        };

        // push() makes a new unique key for each company, so the code is not the key. The code is
        // kept unique only by the query that runs before this.
        DatabaseReference companyReference = LeaveApplication.companiesReference.push();
        companyReference.setValue(company).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // Users are grouped under their company's code, so the admin is stored at
                // users/<code>/<new key>.
                DatabaseReference adminReference = LeaveApplication.usersReference.child(company.getCode()).push();
                adminReference.setValue(admin).addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        AppUtils.dismissProgressDialog();
                        showRegistered(company.getCode());
                    }
                }).addOnFailureListener(failureListener);
            }
        }).addOnFailureListener(failureListener);
    }

    private void showError(String message) {
        // The message string is put into the format placeholder of the resource text.
        AppUtils.showAlertDialog(this, getString(R.string.title_alert),
                String.format(getString(R.string.msg_issue_while_registering_company), message),
                getString(R.string.action_ok));
    }

    /**
     * Tells the new code, then opens company verification (the one already open, if registration
     * was started from there).
     */
    private void showRegistered(String companyCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.title_company_registered));
        builder.setMessage(String.format(getString(R.string.msg_company_registered), companyCode));
        // The dialog cannot be cancelled, so the OK button is the only way to leave it.
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.action_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(CompanyRegistrationActivity.this, CompanyVerificationActivity.class);
                // When a CompanyVerificationActivity is already in the task, CLEAR_TOP closes the
                // activities above it, and SINGLE_TOP passes this intent to that instance through
                // onNewIntent instead of creating a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                // Finishing this activity keeps Back from returning to the filled-in form.
                finish();
            }
        });
        builder.create().show();
    }
}
