/*
 * Admin dashboard whose bottom navigation and every loadFragment call go through isRootScreen:
 * root screens replace the main container and become currentFragment, and all other screens are
 * added to the full-screen container on the back stack. onBackPressed reads the back-stack count
 * both to decide whether to exit or pop and to hide the full-screen container after the last pop,
 * refreshing the root list first when a LeaveStatusFragment closes. One second after onCreate a
 * Timer thread creates the billing processor. Its callbacks keep KEY_IS_ADS_BLOCKED in Prefs and,
 * after a purchase, the admin's adsBlock node up to date.
 */
package in.belralia.leaveapplication.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.leave.ui.AddPersonFragment;
import app.leave.ui.LeaveStatusFragment;
import app.leave.ui.PendingLeavesFragment;
import app.leave.ui.SettingsFragment;
import app.leave.ui.UserListFragment;
import app.leave.ui.UserListFragment2;

import app.leave.util.AppUtils;
import app.leave.util.Prefs;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseState;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.messaging.FirebaseMessaging;

import in.belralia.leaveapplication.R;
import in.belralia.leaveapplication.application.LeaveApplication;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Dashboard for the company admin, the counterpart of UserDashboardActivity. The bottom navigation
 * opens the root screens in the main container; the screens they open (an employee's leaves, the
 * edit form, the approvers, leave allocation) go onto the full-screen container's back stack and
 * Back closes them again. Resume checks come from SessionGuardActivity, and it also receives the
 * billing callbacks.
 */
public class AdminDashboardActivity extends SessionGuardActivity implements BottomNavigationView.OnNavigationItemSelectedListener, BillingProcessor.IBillingHandler {

    /**
     * Main container for root screens; each root load sets it visible again.
     */
    private FrameLayout container;
    /**
     * Holds the pushed screens; shown on each push, and hidden only by onBackPressed when the last
     * back-stack entry is popped.
     */
    private FrameLayout fullScreenContainer;
    /**
     * The last root screen loaded; full-screen pushes leave it unchanged, so onBackPressed
     * refreshes the list lying beneath them.
     */
    private Fragment currentFragment = null;

    /**
     * Stays null until the timer task runs, and for good when the billing service is unavailable;
     * onDestroy releases it only when set.
     */
    public BillingProcessor billingProcessor = null;

    /**
     * To initialize the views; the employee list opens first.
     */
    private void setupViews() {
        // Both containers must be found before the first loadFragment call below, which makes
        // container visible.
        container = findViewById(R.id.fl_container);
        fullScreenContainer = findViewById(R.id.fl_container_full_screen);
        BottomNavigationView navigation = findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(this);

        loadFragment(new UserListFragment2(), null);
    }

    /**
     * Root screens are the bottom-navigation screens opened without arguments.
     */
    private boolean isRootScreen(Fragment fragment, Bundle args) {
        // The null check comes first, so any Bundle makes a screen non-root: UserListFragment2
        // with null args replaces the main screen, while UserListFragment2 with a Bundle, or any
        // LeaveStatusFragment, is pushed.
        return args == null && (fragment instanceof UserListFragment2 || fragment instanceof UserListFragment
                || fragment instanceof AddPersonFragment || fragment instanceof PendingLeavesFragment
                || fragment instanceof SettingsFragment);
    }

    /**
     * To start any fragment. A root screen replaces the one in the main container (AddPersonFragment
     * reopens itself this way after a save); any other screen is pushed in full screen, so Back
     * returns to the screen that opened it.
     */
    public void loadFragment(Fragment fragment, Bundle args) {
        if (fragment != null) {
            // Pushed screens return here without touching currentFragment.
            if (!isRootScreen(fragment, args)) {
                showFullScreenFragment(fragment, args);
                return;
            }
            fragment.setArguments(args);
            try {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                // replace drops the previous root screen; the canonical class name serves as the
                // tag.
                transaction.replace(R.id.fl_container, fragment, fragment.getClass().getCanonicalName());
                transaction.commit();
                container.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // currentFragment is the root screen; onBackPressed and onProductPurchased read it.
            currentFragment = fragment;
        }
    }

    /**
     * To open any fragment in full screen, on the back stack.
     */
    public void showFullScreenFragment(Fragment fragment, Bundle args) {
        if (fragment != null) {
            fragment.setArguments(args);
            try {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                // Enter, exit, pop-enter and pop-exit animations, so closing a screen slides it
                // back out.
                transaction.setCustomAnimations(R.anim.slide_left, R.anim.slide_right, R.anim.slide_left, R.anim.slide_right);
                // add rather than replace keeps earlier pushed screens underneath, so each Back
                // reveals the one before.
                transaction.add(R.id.fl_container_full_screen, fragment, fragment.getClass().getCanonicalName());
                // Every push adds one back-stack entry; onBackPressed relies on that count.
                transaction.addToBackStack(fragment.getClass().getCanonicalName());
                transaction.commit();
                fullScreenContainer.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
        // An unmatched item id leaves this null, which loadFragment ignores, yet the item is still
        // reported as selected.
        Fragment fragment = null;

        switch (menuItem.getItemId()) {
            case R.id.item_admin_employees:
                fragment = new UserListFragment2();
                break;
            case R.id.item_admin_allocate_leave:
                fragment = new UserListFragment();
                break;
            case R.id.item_admin_add_employee:
                fragment = new AddPersonFragment();
                break;
            case R.id.item_admin_pending_leaves:
                fragment = new PendingLeavesFragment();
                break;
            case R.id.item_admin_settings:
                fragment = new SettingsFragment();
                break;
        }
        loadFragment(fragment, null);
        return true;
    }

    /**
     * Closes the top full-screen fragment, or exits on a root screen. The pushed screens are
     * counted on the back stack.
     */
    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        // Only pushed screens are on the back stack, so zero means a root screen is showing.
        int count = fm.getBackStackEntryCount();
        if (count == 0) {
            //Only the root fragment is displaying, so user can exit
            AppUtils.exitApp(this);
            return;
        }
        // The fragment most recently added to the full-screen container, which the pop below
        // removes.
        Fragment topFragment = fm.findFragmentById(R.id.fl_container_full_screen);
        //Refresh the list underneath before the leave status page is closed
        if (topFragment instanceof LeaveStatusFragment && ((LeaveStatusFragment) topFragment).isFirstLoad) {
            if (currentFragment instanceof UserListFragment2) {
                ((UserListFragment2) currentFragment).refreshList();
            } else if (currentFragment instanceof PendingLeavesFragment) {
                ((PendingLeavesFragment) currentFragment).reload();
            }
        }
        // popBackStack runs later, so count still holds the size before this pop.
        fm.popBackStack();
        // Example: with two pushed screens the first Back sees count 2 and keeps the container;
        // the next sees count 1 and hides it.
        if (count == 1) {
            fullScreenContainer.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_dashboard);
        setupViews();

        // The same topics as UserDashboardActivity; leave requests sent to the admin arrive on
        // code + "_" + the admin's key.
        FirebaseMessaging.getInstance().subscribeToTopic(Prefs.getString("KEY_COMPANY_CODE", "") + "_Admin");
        FirebaseMessaging.getInstance().subscribeToTopic(Prefs.getString("KEY_COMPANY_CODE", "") + "_Users");
        FirebaseMessaging.getInstance().subscribeToTopic("AllCompanyUsers");
        FirebaseMessaging.getInstance().subscribeToTopic(Prefs.getString("KEY_COMPANY_CODE", "") + "_" + Prefs.getString("KEY_USER_FIREBASE_KEY", ""));

        //Purchase lib init
        final Timer timer = new Timer();
        // Runs on the Timer's own thread 1000 ms after onCreate; when the service is missing it
        // returns early and billingProcessor stays null.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (!BillingProcessor.isIabServiceAvailable(AdminDashboardActivity.this)) {
                    return;
                }
                // initialize leads to onBillingInitialized once the connection is ready.
                billingProcessor = BillingProcessor.newBillingProcessor(AdminDashboardActivity.this, "YOUR_GOOGLE_PLAY_LICENSE_KEY", AdminDashboardActivity.this);
                billingProcessor.initialize();
            }
        }, 1000);
    }

    @Override
    protected void onDestroy() {
        if (billingProcessor != null) {
            billingProcessor.release();
        }
        super.onDestroy();
    }

    @Override
    public void onProductPurchased(@NonNull String productId, TransactionDetails details) {
        // Three checks in turn: the product id, the processor's own purchase record, and the
        // purchase state in the transaction details; only when all pass is the flag set.
        if (productId.equals("remove_leave_ads")) {
            if (billingProcessor.isPurchased("remove_leave_ads")) {
                if (details.purchaseInfo.purchaseData.purchaseState.equals(PurchaseState.PurchasedSuccessfully)) {
                    Prefs.putBoolean("KEY_IS_ADS_BLOCKED", true);

                    // When Settings is the root screen, its remove-ads option is hidden at once
                    // instead of waiting for it to reopen.
                    if (currentFragment instanceof SettingsFragment) {
                        ((SettingsFragment) currentFragment).hideRemoveAdsIfBlocked();
                    }

                    try {
                        AppUtils.showProgressDialog(this);

                        // Stores adsBlock true on the admin's record under users/{company
                        // code}/{user key}; the progress dialog opened above stays up until the
                        // success or failure listener hides it.
                        LeaveApplication.usersReference.child(Prefs.getString("KEY_COMPANY_CODE", "")).child(Prefs.getString("KEY_USER_FIREBASE_KEY", "")).child("adsBlock").setValue(true).addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                AppUtils.hideProgressDialog();
                                Toast.makeText(AdminDashboardActivity.this, "Ads removal process done successfully. Enjoy ads free application!", Toast.LENGTH_LONG).show();
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                AppUtils.hideProgressDialog();
                                Toast.makeText(AdminDashboardActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        String errorMsg;
        // Known codes get a readable message, and any other is shown with its number.
        switch (errorCode) {
            case 1:
                errorMsg = "User cancelled.";
                break;
            case 2:
                errorMsg = "Network connection is down.";
                break;
            case 3:
                errorMsg = "Billing API version is not supported for the type requested.";
                break;
            case 4:
                errorMsg = "Requested product is not available for purchase.";
                break;
            case 7:
                errorMsg = "Failure to purchase since item is already owned.";
                break;
            default:
                errorMsg = "onBillingError: " + errorCode;
                break;
        }
        Toast.makeText(AdminDashboardActivity.this, errorMsg, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onBillingInitialized() {
        if (billingProcessor != null) {
            // Owned purchases are reloaded before isPurchased is read below.
            billingProcessor.loadOwnedPurchasesFromGoogle();

            if (billingProcessor.isOneTimePurchaseSupported()) {
                // The flag is overwritten either way, so a device without the purchase gets
                // KEY_IS_ADS_BLOCKED set back to false.
                Prefs.putBoolean("KEY_IS_ADS_BLOCKED", billingProcessor.isPurchased("remove_leave_ads"));
            } else {
                Toast.makeText(AdminDashboardActivity.this, "Purchase is not supported.", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onPurchaseHistoryRestored() {
    }
}
