/*
 * Shows a splash screen that, when online, fetches a remote config value and compares it with the
 * build's version number 8, then either asks the user to update or moves on. Control runs from
 * onCreate to initViews and then fetchRemoteConfig, whose completion callback calls
 * showUpdateDialog. An offline start, a failed fetch and a version not above 8 all end in
 * proceedToNextScreen. That method waits three seconds on a background thread, then opens the
 * admin dashboard, user dashboard, sign-in or onboarding, chosen by the stored company code and
 * login flags.
 */
package in.belralia.leaveapplication.activity;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityOptionsCompat;

import app.leave.util.AppUtils;
import app.leave.util.Prefs;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.wang.avi.AVLoadingIndicatorView;

import in.belralia.leaveapplication.R;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import androidx.core.view.ViewCompat;

import java.util.HashMap;

public class SplashActivity extends AppCompatActivity {

	/**
	 * Default for Latest_Application_Version, filled in onCreate before fetchRemoteConfig passes
	 * it to setDefaults; when the remote key is absent, 8 is read back, which does not trigger the
	 * update dialog.
	 */
	private HashMap<String, Object> defaultValues = null;
	private FirebaseRemoteConfig remoteConfig = null;
	/**
	 * Assigned in initViews, which must run before fetchRemoteConfig because the fetch and its
	 * callback toggle this view's visibility.
	 */
	private AVLoadingIndicatorView loadingView = null;

	private void fetchRemoteConfig() {
		if (AppUtils.isNetworkAvailable(this)) {
			if (this.remoteConfig == null) {
				this.remoteConfig = FirebaseRemoteConfig.getInstance();
			}

			this.remoteConfig.setDefaults(defaultValues);

			FirebaseRemoteConfigSettings.Builder settingsBuilder = new FirebaseRemoteConfigSettings.Builder();
			settingsBuilder.setDeveloperModeEnabled(false);
			// With a one-hour minimum interval, repeat fetches within that window can be answered
			// from cached values instead of the server.
			settingsBuilder.setMinimumFetchIntervalInSeconds(3600L);
			this.remoteConfig.setConfigSettings(settingsBuilder.build());

			loadingView.setVisibility(View.VISIBLE);

			this.remoteConfig.fetch().addOnCompleteListener(new OnCompleteListener<Void>() {
				@Override
				public void onComplete(Task<Void> task) {
					loadingView.setVisibility(View.GONE);
					if (task.isSuccessful()) {
						// Activation makes the fetched values the ones returned by getString and
						// getLong below; without it the defaults would still be read.
						remoteConfig.activateFetched();

						Log.d("dsfasdfasd", "Fetched value: " + remoteConfig.getString("Latest_Application_Version"));

						showUpdateDialog();
					} else {
						// A failed fetch still routes onward after the toast, so the splash does
						// not stay on screen.
						Toast.makeText(SplashActivity.this, getString(R.string.msg_something_went_wrong), Toast.LENGTH_SHORT).show();
						proceedToNextScreen();
					}
				}
			});
		} else {
			proceedToNextScreen();
		}
	}

	/**
	 * To show the update dialog on the basis of latest version and application version code
	 */
	private void showUpdateDialog() {
		int latestVersionFromRemoteConfig = (int) remoteConfig.getLong("Latest_Application_Version");

		// Example: a remote value of 9 shows the dialog, while 8 or less, including the default,
		// goes straight to proceedToNextScreen.
		if (latestVersionFromRemoteConfig > 8) {//New update available
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.alert_title_update_available));
			builder.setCancelable(false);
			builder.setMessage(getString(R.string.alert_msg_update_available)).setCancelable(false).setPositiveButton(R.string.action_update, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
					try {
						// The market scheme opens the store app; if no activity handles it, the
						// catch falls back to the web URL for the same package.
						Uri uri = Uri.parse("market://details?id=" + appPackageName);
						Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
						goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
								Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
						startActivity(goToMarket);
					} catch (ActivityNotFoundException e) {
						startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
					}
					// Both buttons finish the splash without calling proceedToNextScreen, so
					// declining the update closes the activity instead of continuing.
					finish();
				}
			}).setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finish();
				}
			});

			builder.create().show();
		} else {
			proceedToNextScreen();
		}
	}

	/**
	 * To initialize the views
	 */
	private void initViews() {
		TextView tvAppVersion = (TextView) findViewById(R.id.tv_application_version);
		loadingView = (AVLoadingIndicatorView) findViewById(R.id.pb_check_update);
		tvAppVersion.setText("Version\n".concat("8.0"));
	}

	/**
	 * To proceed to next screen
	 */
	private void proceedToNextScreen() {
		Thread background = new Thread() {
			public void run() {
				try {
					synchronized (this) {
						// The thread waits on its own monitor for 3000 ms and nothing notifies it,
						// so this is a timed delay; an interrupt ends it early and the routing in
						// finally still runs.
						wait(3000);
					}
				}
				catch (InterruptedException e) {
					e.printStackTrace();
				}
				finally {
					// A splash that was closed or recreated meanwhile routes no more.
					if (isFinishing() || isDestroyed()) return;
					// Routing order: no company code goes to onboarding; otherwise a logged-out
					// user goes to sign-in, and a logged-in user goes to the admin or user
					// dashboard by the admin flag.
					if (Prefs.getString("KEY_COMPANY_CODE", "").trim().length() > 0) {
						Intent intent;

						if (Prefs.getBoolean("KEY_IS_USER_LOGGED_IN", false)) {
							if (Prefs.getBoolean("KEY_IS_ADMIN_USER", false)) {
								intent = new Intent(SplashActivity.this, AdminDashboardActivity.class);
							} else {
								intent = new Intent(SplashActivity.this, UserDashboardActivity.class);
							}
						} else {
							intent = new Intent(SplashActivity.this, SignInActivity.class);
						}
						startActivity(intent);
						finish();
					} else {
						// This branch switches to the UI thread because it looks up the iv view to
						// build the shared-element transition to onboarding.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ImageView ivSnap = (ImageView) findViewById(R.id.iv);
								Intent intent = new Intent(SplashActivity.this, OnBoardingScreenActivity.class);
								ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(SplashActivity.this, ivSnap, ViewCompat.getTransitionName(ivSnap));
								startActivity(intent, options.toBundle());
								finish();
							}
						});
					}
				}
			}
		};

		// start thread
		background.start();
	}

	@Override
	public void onBackPressed() {
		if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
			getSupportFragmentManager().popBackStack();
		} else {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppUtils.setupScreen(this);

		setContentView(R.layout.activity_splash);

		//Fill default values as integer object
		defaultValues = new HashMap<>();
		defaultValues.put("Latest_Application_Version", 8);

		initViews();
		fetchRemoteConfig();

		//Saving new app version to prefs
		Prefs.putInt("KEY_VERSION_CODE", 8);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}

}
