/*
 * Lets a user type a company code, looks it up once in the Firebase companies node, and moves on
 * to sign-in when the company is found and not blocked. Before it moves on, it saves the company's
 * key, code, name, bought-employee total and reformatted registration date to preferences, and it
 * subscribes to the code as a messaging topic. onCreate may start loading an interstitial into a
 * shared field, and the lookup callback later checks that field. The ad is shown before sign-in
 * only if it has finished loading by the time the result arrives. A blocked company, an unknown
 * code and a failed query each end in an alert, and the user stays on this screen.
 */
package in.belralia.leaveapplication.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;

import app.leave.util.AppConstants;
import app.leave.util.AppUtils;
import app.leave.util.Prefs;

import in.belralia.leaveapplication.R;
import in.belralia.leaveapplication.application.LeaveApplication;
import in.belralia.leaveapplication.model.CompanyRegistrationInputModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

public class CompanyVerificationActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText companyCodeField;
    /**
     * Stays null when ads are turned off in preferences; the lookup callback treats null the same
     * as an ad that has not loaded yet.
     */
    private InterstitialAd interstitialAd = null;

    /**
     * On API 19 and 20 the window flag is set; from API 21 it is cleared again and the status bar
     * color is set to transparent instead, so the layout draws beneath the bar either way.
     */
    private void applyTransparentStatusBar() {
        if (Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT < 21) {
            AppUtils.setWindowFlag(this, 67108864, true);
        }
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().getDecorView().setSystemUiVisibility(1280);
        }
        if (Build.VERSION.SDK_INT >= 21) {
            AppUtils.setWindowFlag(this, 67108864, false);
            getWindow().setStatusBarColor(0);
        }
    }

    private void initViews() {
        this.companyCodeField = (EditText) findViewById(R.id.et_company_code);
        FloatingActionButton buttonValidateCompany = (FloatingActionButton) findViewById(R.id.fab_validate_company);
        Button buttonRegisterCompany = (Button) findViewById(R.id.btn_register_company);
        ((TextView) findViewById(R.id.tv_label)).setText(Html.fromHtml(getResources().getString(R.string.label_make_free_company_registration)));
        // The upper-case filter changes letters as they are typed, so the code sent to the
        // exact-match query is always upper case.
        this.companyCodeField.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        this.companyCodeField.requestFocus();
        buttonValidateCompany.setOnClickListener(this);
        buttonRegisterCompany.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_register_company:
                startActivity(new Intent(this, CompanyRegistrationActivity.class));
                return;
            case R.id.fab_validate_company:
                // Trimming means input made only of spaces counts as empty and gets the toast
                // below instead of a query.
                final String companyCode = this.companyCodeField.getText().toString().trim();
                if (companyCode.length() != 0) {
                    if (AppUtils.isNetworkAvailable((Context) this)) {
                        AppUtils.showProgress(this);
                        // Single read of every company whose code child equals the input, with no
                        // listener left attached. The progress shown just before it is dismissed
                        // in both callbacks.
                        LeaveApplication.companiesReference.orderByChild("code").equalTo(companyCode).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                AppUtils.dismissProgress();
                                if (dataSnapshot.exists()) {
                                    // Every matching company is handled in turn, and each
                                    // unblocked one writes to the same preference keys.
                                    Iterator<DataSnapshot> it = dataSnapshot.getChildren().iterator();
                                    while (it.hasNext()) {
                                        DataSnapshot companySnapshot = it.next();
                                        CompanyRegistrationInputModel companyRegistrationInputModel = companySnapshot.getValue(CompanyRegistrationInputModel.class);
                                        Boolean isBlocked = Boolean.valueOf(companyRegistrationInputModel.getIsBlocked());
                                        // Stays null when the date is missing or fails to parse;
                                        // in that case the registration date preference is not
                                        // written.
                                        Date date2 = null;
                                        if (!isBlocked.booleanValue()) {
                                            // The key stored here is the matched child record's.
                                            Prefs.put("KEY_COMPANY_FCM_KEY", companySnapshot.getKey());
                                            Prefs.put("KEY_COMPANY_CODE", companyCode);
                                            Prefs.put("KEY_COMPANY_NAME", companyRegistrationInputModel.getName());
                                            Prefs.put("KEY_TOTAL_BUY_EMPLOYEES", companyRegistrationInputModel.getTotalBuyEmployees());

                                            if (companyRegistrationInputModel.getRegistrationDate() != null) {
                                                try {
                                                    // The stored date is parsed with the input format
                                                    // and saved with the output format. Both use
                                                    // Locale.US, so the result does not depend on the
                                                    // device locale.
                                                    date2 = new SimpleDateFormat(AppConstants.INPUT_DATE_FORMAT, Locale.US).parse(companyRegistrationInputModel.getRegistrationDate());

                                                } catch (ParseException e) {
                                                    e.printStackTrace();
                                                }
                                                if (date2 != null) {
                                                    Prefs.put("KEY_COMPANY_REGISTRATION_DATE", new SimpleDateFormat(AppConstants.OUTPUT_DATE_FORMAT, Locale.US).format(date2));
                                                }
                                                }
                                            // Subscribing to a topic named after the company code
                                            // lets messages sent to that topic reach this device.
                                            FirebaseMessaging.getInstance().subscribeToTopic(companyCode);
                                            // When an interstitial is ready, show it first and open sign-in once it is closed
                                            if (CompanyVerificationActivity.this.interstitialAd == null || !CompanyVerificationActivity.this.interstitialAd.isLoaded()) {
                                                CompanyVerificationActivity.this.startActivity(new Intent(CompanyVerificationActivity.this, SignInActivity.class));
                                                CompanyVerificationActivity.this.finish();
                                            } else {
                                                CompanyVerificationActivity.this.interstitialAd.show();
                                                // The callback's body opens sign-in and closes this
                                                // screen, the same as the branch above.
                                                CompanyVerificationActivity.this.interstitialAd.setAdListener(new AdListener() {
                                                    @Override
                                                    public void a() {
                                                        CompanyVerificationActivity.this.startActivity(new Intent(CompanyVerificationActivity.this, SignInActivity.class));
                                                        CompanyVerificationActivity.this.finish();
                                                    }
                                                });
                                            }
                                        } else {
                                            // For a blocked company nothing is saved and no screen
                                            // is started; only the alert is shown.
                                            CompanyVerificationActivity companyVerificationActivity = CompanyVerificationActivity.this;
                                            AppUtils.showAlert(companyVerificationActivity, companyVerificationActivity.getString(R.string.title_alert), CompanyVerificationActivity.this.getString(R.string.msg_company_blocked), CompanyVerificationActivity.this.getString(R.string.action_ok));
                                        }
                                    }
                                    // Returning here skips the not-registered alert below, which
                                    // is reached only when no company has this code.
                                    return;
                                }
                                CompanyVerificationActivity companyVerificationActivity2 = CompanyVerificationActivity.this;
                                AppUtils.showAlert(companyVerificationActivity2, companyVerificationActivity2.getString(R.string.title_alert), CompanyVerificationActivity.this.getString(R.string.msg_register_company_first), CompanyVerificationActivity.this.getString(R.string.action_ok));
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                AppUtils.dismissProgress();
                                CompanyVerificationActivity companyVerificationActivity = CompanyVerificationActivity.this;
                                // The database error's message is filled into the string
                                // resource's format placeholder.
                                AppUtils.showAlert(companyVerificationActivity, companyVerificationActivity.getString(R.string.title_alert), String.format(CompanyVerificationActivity.this.getString(R.string.msg_issue_while_validating_company_code), new Object[]{databaseError.getMessage()}), CompanyVerificationActivity.this.getString(R.string.action_ok));
                            }
                        });
                        return;
                    }
                    // Without a network nothing is queried and no progress is shown.
                    AppUtils.showNoInternet((Context) this);
                    return;
                }
                Toast.makeText(this, getString(R.string.msg_enter_company_code), Toast.LENGTH_LONG).show();
                return;
            default:
                return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_verification);
        applyTransparentStatusBar();
        initViews();
        // Ads load only when the preference is false or absent. Starting the load here gives it
        // the time the user spends typing and waiting to finish before onClick checks isLoaded.
        if (!Prefs.getBoolean("KEY_IS_ADS_BLOCKED", false)) {
            this.interstitialAd = new InterstitialAd(this);
            this.interstitialAd.setAdUnitId(getResources().getString(R.string.INTERSTITIAL_ID1));
            this.interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc();
    }
}
