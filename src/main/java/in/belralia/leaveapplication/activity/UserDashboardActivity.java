/*
 * Hosts the dashboard the splash opens for logged-in non-admin users. Bottom navigation swaps one
 * fragment at a time into the main container through showFragment, which records it in
 * currentFragment, while showFullScreenFragment stacks fragments over it in a second container.
 * onBackPressed works from the fragment manager's fragment count to remove stacked fragments,
 * refresh the list underneath and hide the full-screen container. onCreate also subscribes to
 * messaging topics built from the stored company code and user key, shows a PopupBuilder popup,
 * and one second later sets up the billing processor, whose callbacks keep KEY_IS_ADS_BLOCKED in
 * step with the remove_leave_ads purchase. Because it inherits from SessionGuardActivity, each
 * resume returns to the splash when no company code is stored.
 */
package in.belralia.leaveapplication.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.leave.ui.AddLeaveFragment;
import app.leave.ui.LeaveReportFragment;
import app.leave.ui.LeaveStatusFragment;
import app.leave.ui.PendingLeavesFragment;
import app.leave.ui.SettingsFragment;
import app.leave.ui.UserListFragment2;
import app.leave.ui.UserProfileFragment;

import app.leave.util.AppUtils;
import app.leave.util.Prefs;

import app.strings.PopupBuilder;
import app.strings.model.Size;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseState;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.messaging.FirebaseMessaging;

import in.belralia.leaveapplication.R;
import in.belralia.leaveapplication.application.LeaveApplication;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class UserDashboardActivity extends SessionGuardActivity implements BottomNavigationView.OnNavigationItemSelectedListener, BillingProcessor.IBillingHandler {

	private FrameLayout container;
	private FrameLayout fullScreenContainer;
	/**
	 * Last fragment passed to showFragment, for the main container only; full-screen fragments
	 * never update it, and onBackPressed and onProductPurchased check its type.
	 */
	private Fragment currentFragment = null;

	/**
	 * Stays null until the timer task in onCreate runs and finds the billing service available,
	 * hence the null checks before use.
	 */
	public BillingProcessor billingProcessor = null;

	/**
	 * To initialize the views
	 */
	private void setupViews() {
		container = (FrameLayout) findViewById(R.id.fl_container);
		fullScreenContainer = (FrameLayout) findViewById(R.id.fl_container_full_screen);
		BottomNavigationView navigation = (BottomNavigationView) findViewById(R.id.navigation);
		navigation.setOnNavigationItemSelectedListener(this);

		// The same approval-rights flag hides the pending-leaves tab and, below, picks the first
		// fragment: pending leaves with rights, the leave report without them.
		if (!Prefs.getBoolean("KEY_USER_HAS_LEAVE_APPROVAL_RIGHTS", false)) {
			navigation.getMenu().findItem(R.id.item_teams_pending_leaves).setVisible(false);
		}

		Fragment fragment;

		if (Prefs.getBoolean("KEY_USER_HAS_LEAVE_APPROVAL_RIGHTS", false)) {
			fragment = new PendingLeavesFragment();
		} else {
			fragment = new LeaveReportFragment();
		}

		showFragment(fragment, null);
	}

	/**
	 * To open any fragment in full screen
	 */
	public void showFullScreenFragment(Fragment fragment, Bundle args) {
		if (fragment != null) {
			fragment.setArguments(args);
			try {
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				transaction.setCustomAnimations(R.anim.slide_left, R.anim.slide_right, R.anim.slide_left, R.anim.slide_right);
				// Uses add rather than replace, so each full-screen fragment stacks on the
				// previous one; the class name serves as both tag and back-stack name.
				transaction.add(R.id.fl_container_full_screen, fragment, fragment.getClass().getCanonicalName());
				transaction.addToBackStack(fragment.getClass().getCanonicalName());
				transaction.commit();
				fullScreenContainer.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onNavigationItemSelected(MenuItem menuItem) {
		// An unmatched item id leaves fragment null, which showFragment ignores, yet the selection
		// is still reported as handled by returning true.
		Fragment fragment = null;

		switch (menuItem.getItemId()) {
			case R.id.item_dashboard:
				fragment = new LeaveReportFragment();
				break;
			case R.id.item_new_leave_application:
				fragment = new AddLeaveFragment();
				break;
			case R.id.item_settings:
				fragment = new SettingsFragment();
				break;
			case R.id.item_profile:
				fragment = new UserProfileFragment();
				break;
			case R.id.item_teams_pending_leaves:
				fragment = new PendingLeavesFragment();
				break;
		}
		showFragment(fragment, null);
		return true;
	}

	/**
	 * To start any fragment
	 *
	 * @param fragment
	 * @param args
	 */
	public void showFragment(Fragment fragment, Bundle args) {
		if (fragment != null) {
			fragment.setArguments(args);
			try {
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				// Uses replace so the main container holds one fragment; with that, the count read
				// in onBackPressed is one plus the number of stacked full-screen fragments.
				transaction.replace(R.id.fl_container, fragment, fragment.getClass().getCanonicalName());
				transaction.commit();
				container.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Recorded even when the transaction threw, since the assignment sits outside the try.
			currentFragment = fragment;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are forwarded, to every fragment the manager holds in either
		// container.
		if (resultCode == Activity.RESULT_OK) {
			List<Fragment> fragments = getSupportFragmentManager().getFragments();
			for (Fragment fragment : fragments) {
				fragment.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	@Override
	public void onBackPressed() {
		if (container.getVisibility() == View.VISIBLE) {
			FragmentManager fm = getSupportFragmentManager();

			// Example: the root report fragment plus one full-screen settings fragment gives 2, so
			// settings is removed and the full-screen container hidden; with 3, the top one is
			// removed and the container stays visible.
			int count = fm.getFragments().size();
			// A count of 1 exits the app, and 0 does nothing. With more than one, the top entry is
			// removed, and the full-screen container is hidden once only the root is left.
			switch (count) {
				case 1://Only the root fragment is displaying, so user can exit
					AppUtils.exitApp(this);
					break;
				default:
					if (count > 1) {
						// This local is the last fragment in the manager's list, treated as the
						// topmost, and is distinct from the field this.currentFragment used below
						// for the main-container fragment.
						Fragment currentFragment = fm.getFragments().get(count - 1);
						if (currentFragment != null) {
							//Refresh the list underneath before the leave status page is closed
							if (currentFragment instanceof LeaveStatusFragment && ((LeaveStatusFragment) currentFragment).isFirstLoad) {
								// The refresh runs only when the closing LeaveStatusFragment has
								// isFirstLoad set, and only a UserListFragment2 or
								// PendingLeavesFragment in the main container is refreshed.
								if (this.currentFragment != null) {
									if (this.currentFragment instanceof UserListFragment2) {
										((UserListFragment2) this.currentFragment).refreshList();
									} else if (this.currentFragment instanceof PendingLeavesFragment) {
										((PendingLeavesFragment) this.currentFragment).reload();
									}
								}
							}

							FragmentTransaction ft = fm.beginTransaction();
							ft.remove(currentFragment);
							ft.commit();

							if (count == 2 && fullScreenContainer.getVisibility() == View.VISIBLE) {
								fullScreenContainer.setVisibility(View.GONE);
							}
						}
					}
					break;
			}
		} else {
			AppUtils.exitApp(this);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_dashboard);
		setupViews();

		// Topic names are built by prefixing the stored company code; for code C1 and user key K
		// the four subscriptions are C1_Admin, C1_Users, AllCompanyUsers and C1_K.
		FirebaseMessaging.getInstance().subscribeToTopic(Prefs.getString("KEY_COMPANY_CODE", "") + "_Admin");
		FirebaseMessaging.getInstance().subscribeToTopic(Prefs.getString("KEY_COMPANY_CODE", "") + "_Users");
		FirebaseMessaging.getInstance().subscribeToTopic("AllCompanyUsers");
		FirebaseMessaging.getInstance().subscribeToTopic(Prefs.getString("KEY_COMPANY_CODE", "") + "_" + Prefs.getString("KEY_USER_FIREBASE_KEY", ""));

		// Configured through the builder's setters and then shown from onCreate, so this runs on
		// every creation of the activity.
		PopupBuilder.Builder helpBuilder = new PopupBuilder.Builder(this);
		helpBuilder.setInstallDays(10);
		helpBuilder.setLaunchTimes(5);
		helpBuilder.setRemindLaunches(5);
		helpBuilder.setRemindDays(10);
		helpBuilder.setSize(Size.FOUR);
		helpBuilder.show();

		//Purchase lib init
		final Timer timer2 = new Timer();
		// Runs once on the Timer's background thread after 1000 ms; if the billing service is
		// unavailable it returns early and billingProcessor stays null.
		timer2.schedule(new TimerTask() {
			@Override
			public void run() {
				if (!BillingProcessor.isIabServiceAvailable(UserDashboardActivity.this)) {
					return;
				}
				// The activity is passed as the billing handler, so the onBillingInitialized,
				// onProductPurchased and onBillingError methods below receive the processor's
				// callbacks.
				billingProcessor = BillingProcessor.newBillingProcessor(UserDashboardActivity.this, "YOUR_GOOGLE_PLAY_LICENSE_KEY", UserDashboardActivity.this);
				billingProcessor.initialize();
			}
		}, 1000);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_app, menu);
		return super.onCreateOptionsMenu(menu);

	}

	@Override
	protected void onDestroy() {
		// Released only if the timer task created it.
		if (billingProcessor != null) {
			billingProcessor.release();
		}
		super.onDestroy();
		System.gc();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.item_settings) {
			// Settings from the options menu opens full screen over the dashboard, so
			// currentFragment keeps pointing at the main-container fragment.
			showFullScreenFragment(new SettingsFragment(), null);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onProductPurchased(String productId, TransactionDetails details) {
		// All three checks must pass: the product id, the processor's owned record, and a
		// PurchasedSuccessfully state in the transaction details.
		if (productId.equals("remove_leave_ads")) {
			if (billingProcessor.isPurchased("remove_leave_ads")) {
				if (details.purchaseInfo.purchaseData.purchaseState.equals(PurchaseState.PurchasedSuccessfully)) {
					Prefs.putBoolean("KEY_IS_ADS_BLOCKED", true);

					// Only a SettingsFragment opened from the bottom navigation is seen here,
					// since full-screen fragments are not recorded in currentFragment.
					if (currentFragment != null && currentFragment instanceof SettingsFragment) {
						((SettingsFragment) currentFragment).hideRemoveAdsIfBlocked();
					}

					try {
						AppUtils.showProgressDialog(this);

						// The progress dialog shown above is hidden in both the success and the
						// failure listener; the target is built by the e calls from the company
						// code, the user key and adsBlock.
						LeaveApplication.usersReference.e(Prefs.getString("KEY_COMPANY_CODE", "")).e(Prefs.getString("KEY_USER_FIREBASE_KEY", "")).e("adsBlock").setValue(true).addOnSuccessListener(new OnSuccessListener<Void>() {
							@Override
							public void onSuccess(Void aVoid) {
								AppUtils.hideProgressDialog();
								Toast.makeText(UserDashboardActivity.this, "Ads removal process done successfully. Enjoy ads free application!", Toast.LENGTH_LONG).show();
							}
						}).addOnFailureListener(new OnFailureListener() {
							@Override
							public void onFailure(Exception e) {
								AppUtils.hideProgressDialog();
								Toast.makeText(UserDashboardActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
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
		// Codes 1, 2, 3, 4 and 7 get fixed messages; any other code is shown as onBillingError
		// followed by the number.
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
		Toast.makeText(UserDashboardActivity.this, errorMsg, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onBillingInitialized() {
		if (billingProcessor != null) {
			// Owned purchases are loaded before isPurchased is checked; when one-time purchases
			// are supported, the flag is set to match, true or false, overwriting the stored
			// value, otherwise it is left as is and a toast is shown.
			billingProcessor.loadOwnedPurchasesFromGoogle();

			if (billingProcessor.isOneTimePurchaseSupported()) {
				if (billingProcessor.isPurchased("remove_leave_ads")) {
					Prefs.putBoolean("KEY_IS_ADS_BLOCKED", true);
				} else {
					Prefs.putBoolean("KEY_IS_ADS_BLOCKED", false);
				}
			} else {
				Toast.makeText(UserDashboardActivity.this, "Purchase is not supported.", Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void onPurchaseHistoryRestored() {
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Every fragment in the manager receives the permission result; super is not called.
		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		for (Fragment fragment : fragments) {
			fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
}
