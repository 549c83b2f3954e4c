package app.leave.ui;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.leave.util.Prefs;

import in.belralia.leaveapplication.model.PersonModel;

/**
 * The signed-in user's own leave report: the balances and the PENDING / APPROVE / REJECT tabs of
 * a year, as LeaveStatusFragment shows them for one employee, here for the person saved at sign-in.
 * It is a root screen of UserDashboardActivity, so it shows no Up arrow.
 * <p>
 * Being a LeaveStatusFragment, its tabs (EmployeeLeaveFragment) take their LeaveStatusFragment
 * branch: year from financialYearText, refreshLeaveBalances() and showInterstitialAd(). year,
 * loadReport() and showInterstitial() are what the LeaveReportFragment branch compiles against;
 * that branch is never taken.
 */
public class LeaveReportFragment extends LeaveStatusFragment {

    /**
     * The year of the LeaveReportFragment branch of the tabs, which is never taken; the tabs read
     * financialYearText.
     */
    String year;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The dashboard opens this screen without arguments; the person is the signed-in user.
        PersonModel person = new PersonModel();
        person.setFirebaseKey(Prefs.getString("KEY_USER_FIREBASE_KEY", ""));
        person.setName(Prefs.getString("KEY_USER_NAME", ""));
        person.setDesignation(Prefs.getString("KEY_USER_DESIGNATION", ""));
        person.setProfileImage(Prefs.getString("KEY_USER_PROFILE_IMAGE", ""));
        Bundle bundle = new Bundle();
        bundle.putSerializable("PersonModel", person);
        setArguments(bundle);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ActionBar actionBar = ((AppCompatActivity) requireActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
    }

    public void loadReport() {
        refreshLeaveBalances();
    }

    public void showInterstitial() {
        showInterstitialAd();
    }
}
