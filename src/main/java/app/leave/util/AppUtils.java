/*
 * Static helpers for the screens. They check connectivity, show the no-internet alert and other
 * alerts, keep a single progress dialog in a static field, and load images with Glide. They also
 * fire intents for dialing, viewing, rating and help, log out, post notification JSON over HTTP on
 * a background thread, locate proof folders and set window flags. Most take the calling Activity
 * or Context and act on it at once. The only state kept between calls is progressDialog:
 * showProgressDialog replaces it and hideProgressDialog clears it.
 */
package app.leave.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import in.belralia.leaveapplication.R;
import in.belralia.leaveapplication.activity.SignInActivity;

/**
 * Static helpers shared by every screen: network state, the one progress dialog, alerts, image
 * loading, intents, notifications and files. Several members have more than one name because
 * the screens call them by different names; each synonym delegates to one body.
 */
public class AppUtils {
    /**
     * Log tag used by sendNotification for failed or non-OK posts.
     */
    private static final String TAG = "AppUtils";

    // Only one progress dialog is shown at a time, whichever screen opened it.
    private static ProgressDialog progressDialog;

    /**
     * Folders under the app's files directory.
     */
    public enum ProofDirectory {
        /**
         * getDirectory joins this folder name onto the app's files base.
         */
        APP_LEAVE_PROOF_IMAGE("LeaveProofs");

        private final String folderName;

        ProofDirectory(String folderName) {
            this.folderName = folderName;
        }
    }

    // ---------------------------------------------------------------- network

    public static boolean isNetworkAvailable(Context context) {
        // getSystemService may return null, and so may getActiveNetworkInfo when there is no
        // default network; both cases count as offline.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    public static void showNoInternetMessage(Context context) {
        // The OK button has no listener, so it only closes the dialog.
        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.util_title_no_internet))
                .setMessage(context.getString(R.string.util_msg_no_internet))
                .setPositiveButton(context.getString(R.string.action_ok), null)
                .show();
    }

    public static void showNoInternet(Context context) {
        showNoInternetMessage(context);
    }

    // ---------------------------------------------------------------- progress

    public static void showProgressDialog(Activity activity) {
        // Hiding first means a second call never leaves an earlier dialog showing with its
        // reference lost.
        hideProgressDialog();
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(activity.getString(R.string.util_msg_please_wait));
        // Back and outside touches cannot close it; only hideProgressDialog does.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void showProgress(Activity activity) {
        showProgressDialog(activity);
    }

    public static void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so the next show starts from a fresh
        // instance.
        progressDialog = null;
    }

    public static void dismissProgressDialog() {
        hideProgressDialog();
    }

    public static void dismissProgressDialog(Activity activity) {
        hideProgressDialog();
    }

    public static void hideProgress() {
        hideProgressDialog();
    }

    public static void dismissProgress() {
        hideProgressDialog();
    }

    // ---------------------------------------------------------------- dialogs

    public static void showAlertDialog(Activity activity, String title, String message, String buttonText) {
        // A null button listener means the button just dismisses the dialog.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(buttonText, null)
                .show();
    }

    public static void showAlert(Activity activity, String title, String message, String buttonText) {
        showAlertDialog(activity, title, message, buttonText);
    }

    public static void showInfoDialog(Activity activity, String title, String message) {
        // Fills in the standard OK text as the button label.
        showAlertDialog(activity, title, message, activity.getString(R.string.action_ok));
    }

    // ---------------------------------------------------------------- images

    // Glide is bound to the application, not the activity: bound to an activity it adds a hidden fragment
    // to the activity's fragment manager, which the dashboards count on Back.
    public static void loadImage(Activity activity, String url, ImageView imageView, Drawable placeholder) {
        // The same drawable serves as placeholder and error image, so a failed load still leaves
        // it in the view.
        Glide.with(activity.getApplicationContext()).load(url).placeholder(placeholder).error(placeholder).into(imageView);
    }

    /**
     * Shows the default image, replacing any load still pending on a recycled view.
     */
    public static void loadImage(Activity activity, ImageView imageView, Drawable defaultImage) {
        Glide.with(activity.getApplicationContext()).load(defaultImage).into(imageView);
    }

    public static void loadDefaultImage(Activity activity, ImageView imageView, Drawable defaultImage) {
        loadImage(activity, imageView, defaultImage);
    }

    // ---------------------------------------------------------------- intents

    public static void dialPhone(Activity activity, String phoneNumber) {
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call, so
        // no call permission is needed.
        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber)));
    }

    public static void openProof(Activity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void rateApp(Activity activity) {
        String packageName = activity.getPackageName();
        // Tries the store app through the market scheme first; if no activity handles it, opens
        // the web page for the same package.
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    public static void openHelp(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppConstants.HELP_URL)));
    }

    /**
     * Ends the session (the company stays verified) and opens sign-in as the only screen.
     */
    public static void logout(Activity activity) {
        // The logged-in flag is not a company key, so it is removed here before sign-in opens.
        Prefs.clear();
        Intent intent = new Intent(activity, SignInActivity.class);
        // CLEAR_TASK with NEW_TASK clears the whole task, so Back from sign-in cannot reach the
        // dashboard.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    public static void exitApp(Activity activity) {
        // Finishes this activity and those below it in the task that share its affinity.
        activity.finishAffinity();
    }

    // ---------------------------------------------------------------- notifications

    /**
     * Posts a message for the topic to the send URL, off the main thread. A failure is only
     * logged.
     */
    public static void sendNotification(Activity activity, final String type, final String title, final String body,
                                        final String image, final String topic) {
        // The request runs on a plain thread; the caller gets no result, and failures only reach
        // the log.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    // Builds {"to": "/topics/" + topic, "notification": {title, body}, "data":
                    // {type, image}}; for example, topic "C1_Users" is sent as "/topics/C1_Users".
                    JSONObject notification = new JSONObject();
                    notification.put("title", title);
                    notification.put("body", body);
                    JSONObject data = new JSONObject();
                    data.put("type", type);
                    // org.json's put with a null value removes the key, so a null image leaves
                    // "image" out of data.
                    data.put("image", image);
                    JSONObject message = new JSONObject();
                    message.put("to", "/topics/" + topic);
                    message.put("notification", notification);
                    message.put("data", data);

                    connection = (HttpURLConnection) new URL(AppConstants.FCM_SEND_URL).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json");
                    // The body is written as UTF-8 before getResponseCode, which sends the request
                    // and waits for the status.
                    OutputStream out = connection.getOutputStream();
                    out.write(message.toString().getBytes(StandardCharsets.UTF_8));
                    out.close();
                    int code = connection.getResponseCode();
                    // Any status other than 200 is logged; the response body is not read.
                    if (code != HttpURLConnection.HTTP_OK) {
                        Log.e(TAG, "Notification to " + topic + " answered " + code);
                    }
                } catch (java.io.IOException | JSONException e) {
                    Log.e(TAG, "Notification to " + topic + " failed", e);
                } finally {
                    // Runs on every path; the connection is null only if opening it failed.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }

    public static void showNotification(Activity activity, String type, String title, String body,
                                        String image, String topic) {
        sendNotification(activity, type, title, body, image, topic);
    }

    // ---------------------------------------------------------------- files and device

    public static File getDirectory(ProofDirectory directory, Activity activity, boolean create) {
        // getExternalFilesDir returns null when external storage is unavailable; the internal
        // files directory is used instead.
        File base = activity.getExternalFilesDir(null);
        if (base == null) {
            base = activity.getFilesDir();
        }
        File folder = new File(base, directory.folderName);
        // With create false the returned path may not exist yet.
        if (create && !folder.exists()) {
            folder.mkdirs();
        }
        return folder;
    }

    /**
     * Size in KB (whole kilobytes, rounded down).
     */
    public static long getFileSize(File file) {
        // Integer division drops the remainder: 1,500 bytes give 1, and 1,023 bytes give 0.
        return file.length() / 1024;
    }

    public static boolean isCameraSupported(Activity activity) {
        // FEATURE_CAMERA_ANY is true for any camera, front, back or external.
        return activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    public static boolean isValidEmail(String email) {
        // The emptiness check handles null and "" before the pattern is applied.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static String getDeviceName() {
        // Joins manufacturer and model with one space.
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    // ---------------------------------------------------------------- window

    public static void setWindowFlag(Activity activity, int bits, boolean on) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        if (on) {
            // OR sets the given bits and leaves the others; the else branch ANDs with the
            // complement to clear only them. For example, flags 0101 with bits 0100 off become
            // 0001.
            params.flags |= bits;
        } else {
            params.flags &= ~bits;
        }
        // The change takes effect only once the attributes are set back on the window.
        window.setAttributes(params);
    }

    /**
     * Full screen, for the splash. Runs before setContentView.
     */
    public static void setupScreen(Activity activity) {
        // Passing the flag as both value and mask changes only the full-screen bit.
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
