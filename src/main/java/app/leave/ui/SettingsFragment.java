/*
 * Builds the settings screen shown inside either AdminDashboardActivity or UserDashboardActivity,
 * checking the host type at each step to reach its toolbar, back handling and billingProcessor.
 * onCreateView sets up the toolbar, then the rows, then a banner ad unless the KEY_IS_ADS_BLOCKED
 * preference is true, and the banner's lifecycle calls are forwarded from onPause, onResume and
 * onDestroy. Every row sends its clicks to the single onClick, which branches on view id to a
 * feedback email, password change, logout, rating, sharing, the policy dialog, help, or the
 * one-time purchase of "remove_leave_ads". The password dialog writes the new value remotely and,
 * on success, calls Prefs.clear and restarts at SignInActivity.
 */
package app.leave.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.leave.util.AppUtils;
import app.leave.util.Prefs;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import in.belralia.leaveapplication.R;
import in.belralia.leaveapplication.activity.AdminDashboardActivity;
import in.belralia.leaveapplication.activity.SignInActivity;
import in.belralia.leaveapplication.activity.UserDashboardActivity;
import in.belralia.leaveapplication.application.LeaveApplication;

import java.util.Objects;

/**
 * Implements View.OnClickListener itself, so this one instance handles the clicks of all rows
 * registered in setupViews.
 */
public class SettingsFragment extends Fragment implements View.OnClickListener {
    /**
     * Assigned in setupViews, so hideRemoveAdsIfBlocked must not be called before onCreateView has
     * run, or it dereferences null.
     */
    private CardView removeAdsCard;
    /**
     * Stays null when ads were blocked at view creation, which is why each lifecycle callback
     * checks it before use.
     */
    private AdView bannerAd;

    /**
     * Public no-argument constructor, which the fragment framework needs when it recreates the
     * fragment from saved state.
     */
    public SettingsFragment() {
    }

    /**
     * Only hides the card when the preference is true; it never makes the card visible again, so a
     * false flag leaves its current visibility unchanged.
     */
    public void hideRemoveAdsIfBlocked() {
        if (Prefs.getBoolean("KEY_IS_ADS_BLOCKED", false)) {
            removeAdsCard.setVisibility(View.GONE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching to container; the fragment framework adds the returned view
        // itself.
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        // Consume touches so they don't reach the screen underneath
        view.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning true marks each touch reaching this root as handled; child rows still
                // receive their own touches first, so their clicks keep working.
                return true;
            }
        });

        setupToolbar(view);
        setupViews(view);

        // When ads are blocked no AdView is created, rl_add_container stays empty and bannerAd
        // stays null.
        if (!Prefs.getBoolean("KEY_IS_ADS_BLOCKED", false)) {
            setupBannerAd(view);
        }
        return view;
    }

    /**
     * Hides the settings item while this screen is shown; item_settings may be absent from the
     * current menu, so a null lookup is skipped.
     */
    @SuppressWarnings("NullableProblems")
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.item_settings);
        if (item != null) {
            item.setVisible(false);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required for this fragment to receive onPrepareOptionsMenu; without it the settings item
        // would not be hidden.
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {
        // bannerAd's calls follow the fragment lifecycle: a() here before super.onDestroy, b()
        // before super.onPause, and c() after super.onResume.
        if (bannerAd != null) {
            bannerAd.a();
        }
        super.onDestroy();
        // Only requests a garbage collection after teardown; the runtime is free to ignore it.
        System.gc();
    }

    @Override
    public void onPause() {
        if (bannerAd != null) {
            bannerAd.b();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (bannerAd != null) {
            bannerAd.c();
        }
    }

    /**
     * Finds each row, fills in the version label and the remove-ads price, and registers this
     * fragment as listener on eight views; each id here must have a matching case in onClick or
     * its taps do nothing.
     */
    private void setupViews(View view) {
        FrameLayout llTermsAndPrivacyPolicy = view.findViewById(R.id.cv_terms_and_privacy_policy);
        FrameLayout llChangePassword = view.findViewById(R.id.cv_change_password);
        LinearLayout llRateUs = view.findViewById(R.id.ll_rate_us);
        // Despite its name, llShare holds ll_feedback, which onClick turns into the feedback
        // email; sharing is ll_share_app below.
        LinearLayout llShare = view.findViewById(R.id.ll_feedback);
        LinearLayout llShareApp = view.findViewById(R.id.ll_share_app);
        LinearLayout llLogout = view.findViewById(R.id.ll_logout);
        RelativeLayout rlHelp = view.findViewById(R.id.rl_help);

        TextView txAppVersion = view.findViewById(R.id.tv_application_version);
        // The version label is a fixed string, while the feedback email in onClick reads
        // versionName from PackageManager.
        txAppVersion.setText("8.0");

        removeAdsCard = view.findViewById(R.id.cv_remove_ads);
        TextView tvRemoveAdsAmount = view.findViewById(R.id.tv_remove_ads_amount);

        // With ads not blocked, the card stays visible and gets a price text when billing details
        // are available; with ads blocked, the else branch hides it.
        if (!Prefs.getBoolean("KEY_IS_ADS_BLOCKED", false)) {

            // The billingProcessor is borrowed from whichever dashboard activity hosts the
            // fragment; any other host, or no host, leaves it null and the card keeps its layout
            // text.
            BillingProcessor billingProcessor = null;
            if (getActivity() != null) {
                if (getActivity() instanceof AdminDashboardActivity) {
                    billingProcessor = ((AdminDashboardActivity) getActivity()).billingProcessor;
                } else if (getActivity() instanceof UserDashboardActivity) {
                    billingProcessor = ((UserDashboardActivity) getActivity()).billingProcessor;
                }
            }
            if (billingProcessor != null) {
                if (billingProcessor.isOneTimePurchaseSupported()) {
                    SkuDetails skuDetails;
                    // The product id must match the one purchased in onClick; a null result leaves
                    // tv_remove_ads_amount with its layout text.
                    skuDetails = billingProcessor.getPurchaseListingDetails("remove_leave_ads");
                    if (skuDetails != null) {
                        // The format ends with one space after the price, which highlightPrice
                        // relies on: priceText "9.99" gives a 48-character message with the price
                        // at indices 43 to 46 and the space at 47.
                        String msg = String.format("Enjoy lifetime ad free application in just %s ", skuDetails.priceText);
                        highlightPrice(msg, skuDetails.priceText, tvRemoveAdsAmount);
                    }
                } else {
                    // When one-time purchases are unsupported, a toast is shown and the card is
                    // hidden, so no purchase can be started from it.
                    Toast.makeText(getActivity(), "Purchase is not supported.", Toast.LENGTH_SHORT).show();
                    removeAdsCard.setVisibility(View.GONE);
                }
            }
        } else {
            removeAdsCard.setVisibility(View.GONE);
        }
        llTermsAndPrivacyPolicy.setOnClickListener(this);
        llChangePassword.setOnClickListener(this);
        llRateUs.setOnClickListener(this);
        llShare.setOnClickListener(this);
        llShareApp.setOnClickListener(this);
        llLogout.setOnClickListener(this);
        rlHelp.setOnClickListener(this);
        // The card gets its listener even when hidden, so making it visible later is enough for it
        // to respond to taps.
        removeAdsCard.setOnClickListener(this);
    }

    /**
     * Creates the AdView in code and adds it to rl_add_container; size and ad unit id are set
     * before loadAd, and the view is kept in bannerAd so the lifecycle callbacks can reach it.
     */
    private void setupBannerAd(View view) {
        bannerAd = new AdView(getActivity());
        bannerAd.setAdSize(AdSize.k);
        bannerAd.setAdUnitId(getString(R.string.BANNER_ID2));
        RelativeLayout adContainer = view.findViewById(R.id.rl_add_container);
        adContainer.addView(bannerAd);
        AdRequest adRequest = new AdRequest.Builder().build();
        bannerAd.loadAd(adRequest);
    }

    /**
     * Makes the fragment's toolbar the host's support action bar and routes its navigation click
     * to the host's onBackPressed; the two branches differ only in host class and in the status
     * bar color set for the user dashboard, and any other host gets only the title.
     */
    private void setupToolbar(View view) {
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.toolbar_title_setting));

        if (getActivity() instanceof AdminDashboardActivity) {
            ((AdminDashboardActivity) getActivity()).setSupportActionBar(toolbar);
            // setSupportActionBar must come first so getSupportActionBar returns a bar for this
            // toolbar; otherwise requireNonNull throws.
            Objects.requireNonNull(((AdminDashboardActivity) getActivity()).getSupportActionBar()).setDisplayShowHomeEnabled(true);
            Objects.requireNonNull(((AdminDashboardActivity) getActivity()).getSupportActionBar()).setDisplayHomeAsUpEnabled(false);

            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The host is checked again at click time, because the fragment may have been
                    // detached and getActivity would then return null.
                    if (getActivity() != null && getActivity() instanceof AdminDashboardActivity) {
                        ((AdminDashboardActivity) getActivity()).onBackPressed();
                    }
                }
            });

        } else if (getActivity() instanceof UserDashboardActivity) {
            // setStatusBarColor exists only from API 21, hence the version check; on older devices
            // the status bar keeps its color.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                Window window = ((UserDashboardActivity) getActivity()).getWindow();
                window.setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.colorPrimaryDark));
            }
            ((UserDashboardActivity) getActivity()).setSupportActionBar(toolbar);
            Objects.requireNonNull(((UserDashboardActivity) getActivity()).getSupportActionBar()).setDisplayShowHomeEnabled(true);
            Objects.requireNonNull(((UserDashboardActivity) getActivity()).getSupportActionBar()).setDisplayHomeAsUpEnabled(false);

            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getActivity() != null && getActivity() instanceof UserDashboardActivity) {
                        ((UserDashboardActivity) getActivity()).onBackPressed();
                    }
                }
            });
        }
    }

    /**
     * Builds a non-cancelable dialog whose buttons get their listeners in onShow; the builder's
     * listeners are null because a builder listener closes the dialog on every tap, whereas this
     * way an empty password or a failed write keeps it open.
     */
    @SuppressLint("InflateParams")
    private void showChangePasswordDialog() {
        // The content view serves only as parent for layout parameters; the inflated view is not
        // attached and is handed to setView.
        ViewGroup viewGroup = Objects.requireNonNull(getActivity()).findViewById(android.R.id.content);
        final View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_change_password, viewGroup, false);

        final EditText passwordField = dialogView.findViewById(R.id.et_password);

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.CustomDialogTheme);
        builder.setTitle(getString(R.string.alert_title_change_password));
        builder.setView(dialogView);
        builder.setPositiveButton(getString(R.string.action_change), null)
                .setNegativeButton(getString(R.string.action_cancel), null);
        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // getButton returns the buttons once the dialog is shown, which is why the
                // rebinding happens in onShow.
                Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Trimming makes a password of only spaces count as empty, so it is
                        // rejected with a toast and the dialog stays open.
                        final String password = passwordField.getText().toString().trim();
                        if (password.isEmpty()) {
                            Toast.makeText(getActivity(), getString(R.string.msg_enter_password), Toast.LENGTH_SHORT).show();
                        } else {
                            // Without a network a message is shown, nothing is written, and the
                            // dialog stays open for another try.
                            if (AppUtils.isNetworkAvailable((Context) Objects.requireNonNull(getActivity()))) {
                                // The progress dialog is shown before the write and hidden in both
                                // the success and the failure listener.
                                AppUtils.showProgressDialog(getActivity());
                                // Passes the stored company code, the stored user key and the
                                // literal "password" through successive e calls, then writes the
                                // trimmed password with setValue and listens on the returned task.
                                LeaveApplication.usersReference.e(Prefs.getString("KEY_COMPANY_CODE", ""))
                                        .e(Prefs.getString("KEY_USER_FIREBASE_KEY", "")).e("password")
                                        .setValue((Object) password).addOnSuccessListener(new OnSuccessListener<Void>() {
                                    @Override
                                    public void onSuccess(Void aVoid) {
                                        // On success the edit dialog closes, the progress dialog
                                        // hides, and the new password is stored under
                                        // KEY_USER_PASSWORD before the re-login prompt appears.
                                        dialog.dismiss();
                                        AppUtils.hideProgressDialog();
                                        Prefs.putString("KEY_USER_PASSWORD", password);

                                        // This second dialog offers only the re-login button and
                                        // can't be cancelled, so the user must go through it.
                                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.CustomDialogTheme);
                                        builder.setTitle("Success");
                                        builder.setMessage("Your password updated successfully. Please login again.")
                                                .setPositiveButton(getString(R.string.action_re_login), new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialogInterface, int i) {
                                                        dialogInterface.cancel();
                                                        // Prefs.clear runs before the host finishes and
                                                        // SignInActivity starts, so the sign-in screen opens
                                                        // after the stored preferences are cleared.
                                                        Prefs.clear();
                                                        getActivity().finish();
                                                        Intent homeIntent = new Intent(getActivity(), SignInActivity.class);
                                                        // NEW_TASK with CLEAR_TASK removes the current
                                                        // task's activities, so pressing back from sign-in
                                                        // cannot return to the dashboard.
                                                        homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                        startActivity(homeIntent);
                                                    }
                                                });
                                        // This local dialog shadows the outer edit dialog only
                                        // inside this listener; the edit dialog was already
                                        // dismissed above.
                                        Dialog dialog = builder.create();
                                        dialog.setCancelable(false);
                                        dialog.setCanceledOnTouchOutside(false);
                                        dialog.show();
                                    }
                                }).addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(@NonNull Exception e) {
                                        AppUtils.hideProgressDialog();
                                        // The exception's message is inserted into
                                        // msg_issue_while_updating_password with String.format;
                                        // the edit dialog is not dismissed, so the user can retry.
                                        AppUtils.showAlertDialog(getActivity(), getString(R.string.title_alert),
                                                String.format(getString(R.string.msg_issue_while_updating_password), e.getMessage()),
                                                getString(R.string.action_ok));
                                    }
                                });
                            } else {
                                AppUtils.showNoInternetMessage((Context) getActivity());
                            }
                        }
                    }
                });
                // Cancel is rebound here because the builder gave it a null listener; it simply
                // dismisses.
                button = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
            }
        });
        // Back presses and outside taps are ignored, so the dialog closes only through Cancel or a
        // successful change.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Shows the HTML held in label_privacy_policy in a WebView inside a cancelable dialog;
     * DismissOnShowListener rebinds its OK button to dismiss it.
     */
    private void showPrivacyPolicyDialog() {
        ViewGroup viewGroup = getActivity().findViewById(android.R.id.content);
        final View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_webview, viewGroup, false);
        final WebView wbBody = dialogView.findViewById(R.id.webView);

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.CustomDialogTheme);
        builder.setTitle(getString(R.string.alert_title_privacy_policy));
        builder.setView(dialogView);
        builder.setPositiveButton(getString(R.string.action_ok), null);
        String termsAndConditions = getString(R.string.label_privacy_policy);
        // With null base and history URLs, the string is loaded as standalone HTML decoded as
        // UTF-8.
        wbBody.loadDataWithBaseURL(null, termsAndConditions, "text/html", "utf-8", null);
        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DismissOnShowListener(this, dialog));
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Dispatches on the clicked view's id; each case matches one view registered in setupViews,
     * and an id with no case does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_feedback:
                // Feedback: gathers screen height and width in pixels, the app's versionName, the
                // device name and the SDK level into an email intent addressed to developer_email.
                DisplayMetrics metrics = new DisplayMetrics();
                Objects.requireNonNull(getActivity()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
                int height = metrics.heightPixels;
                int width = metrics.widthPixels;
                PackageManager manager = getActivity().getPackageManager();
                PackageInfo info = null;
                try {
                    info = manager.getPackageInfo(getActivity().getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                String appVersion = info.versionName;
                Intent intent = new Intent(Intent.ACTION_SEND);
                // message/rfc822 targets apps that handle email, and createChooser below lets the
                // user pick one.
                intent.setType("message/rfc822");
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.developer_email)});
                // Subject is the app name, a space, then the package versionName.
                intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name).concat(" " + appVersion));
                intent.putExtra(
                        Intent.EXTRA_TEXT,
                        "\n\n\n Device :" + AppUtils.getDeviceName() +
                                "\n System Version:" + Build.VERSION.SDK_INT +
                                "\n Display Height  :" + height + "px" +
                                "\n Display Width  :" + width + "px" +
                                "\n"
                );
                startActivity(Intent.createChooser(intent, "Send Email"));
                break;
            case R.id.cv_change_password:
                showChangePasswordDialog();
                break;
            case R.id.ll_logout:
                AppUtils.logout(getActivity());
                break;
            case R.id.ll_rate_us:
                AppUtils.rateApp(Objects.requireNonNull(getActivity()));
                break;
            case R.id.ll_share_app:
                // Share: sends plain text containing a Play Store details link built from this
                // app's package name.
                String appPackageName = Objects.requireNonNull(getActivity()).getPackageName();
                Intent sharingIntent = new Intent();
                sharingIntent.setAction(Intent.ACTION_SEND);
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "Check out " + getResources().getString(R.string.app_name) + " App at: https://play.google.com/store/apps/details?id=" + appPackageName);
                sharingIntent.setType("text/plain");
                startActivity(sharingIntent);
                break;
            case R.id.cv_terms_and_privacy_policy:
                showPrivacyPolicyDialog();
                break;
            case R.id.rl_help:
                AppUtils.openHelp(getActivity());
                break;
            case R.id.cv_remove_ads:
                // Remove ads: returns without purchasing when there is no host, the host is
                // neither dashboard type, or its billingProcessor is null.
                if (getActivity() == null) {
                    return;
                }
                BillingProcessor billingProcessor = null;
                if (getActivity() instanceof AdminDashboardActivity) {
                    if (((AdminDashboardActivity) getActivity()).billingProcessor == null) {
                        return;
                    }
                    billingProcessor = ((AdminDashboardActivity) getActivity()).billingProcessor;
                } else if (getActivity() instanceof UserDashboardActivity) {
                    if (((UserDashboardActivity) getActivity()).billingProcessor == null) {
                        return;
                    }
                    billingProcessor = ((UserDashboardActivity) getActivity()).billingProcessor;
                } else {
                    return;
                }
                // Starts the one-time purchase on the host activity with the same product id whose
                // price setupViews displays.
                billingProcessor.purchase(getActivity(), "remove_leave_ads");
                break;
        }
    }

    // Colors and enlarges the price at the end of the message
    private void highlightPrice(String messageAmount, String price, TextView txtView) {
        // Indices count back from the end because the message built in setupViews ends with the
        // price plus one space; a 48-character message with a 4-character price starts the
        // highlight at 48 - 4 - 1 = 43.
        Spannable span = new SpannableString(messageAmount);
        // requireContext throws if the fragment is detached; here it runs from setupViews during
        // onCreateView, while it is attached.
        int color = ContextCompat.getColor(requireContext(), android.R.color.holo_orange_dark);
        // Color and the 1.2 scale cover the price and its trailing space, indices 43 to 48 in that
        // example; the exclusive flags keep text inserted at either edge outside the span.
        span.setSpan(new ForegroundColorSpan(color), messageAmount.length() - price.length() - 1, messageAmount.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new RelativeSizeSpan(1.2f), messageAmount.length() - price.length() - 1, messageAmount.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The 1.0 scale covers indices 0 to message length minus price length, 0 to 44 in that
        // example, and leaves that text at its normal size.
        span.setSpan(new RelativeSizeSpan(1.0f), 0, messageAmount.length() - price.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        txtView.setText(span);
    }

}
