/*
 * Application subclass that, once the process starts, keeps the application context and fills
 * static Firebase Realtime Database and Storage references that other code reads directly. The
 * root database reference comes from AppConstants.DATABASE_URL, four child references hang off it
 * by node-name constants, and two storage references come from separate storage URLs. Every static
 * field stays null until onCreate has run, so code that reads them earlier gets null.
 */
package in.belralia.leaveapplication.application;

import android.content.Context;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.google.android.gms.ads.MobileAds;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import app.leave.util.AppConstants;
import app.leave.util.Prefs;

import in.belralia.leaveapplication.R;

public class LeaveApplication extends MultiDexApplication {
    /**
     * This is the application-wide context rather than an Activity's, so holding it in a static
     * field keeps no screen alive.
     */
    private static Context appContext;
    public static DatabaseReference database;
    public static DatabaseReference companiesReference;
    public static DatabaseReference usersReference;
    public static DatabaseReference allocationsReference;
    public static DatabaseReference leavesReference;

    public static StorageReference profileImageStorage;
    public static StorageReference leaveProofStorage;

    /**
     * Returns null if called before onCreate has assigned the context.
     */
    public static Context getAppContext() {
        return LeaveApplication.appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        MultiDex.install(this);

        LeaveApplication.appContext = getApplicationContext();

        Prefs.init();

        // This must run before the child lookups below, because each of them calls child() on this
        // root reference.
        database = FirebaseDatabase.getInstance().getReferenceFromUrl(AppConstants.DATABASE_URL);
        companiesReference = database.child(AppConstants.USERS_NODE);
        usersReference = database.child(AppConstants.LEAVE_TYPES_NODE);
        profileImageStorage = FirebaseStorage.getInstance().getReferenceFromUrl(AppConstants.PROFILE_IMAGE_STORAGE_URL);
        leaveProofStorage = FirebaseStorage.getInstance().getReferenceFromUrl(AppConstants.LEAVE_PROOF_STORAGE_URL);
        allocationsReference = database.child(AppConstants.LEAVE_REQUESTS_NODE);
        leavesReference = database.child(AppConstants.DEVICE_REGISTRATION_NODE);

        MobileAds.initialize(this, getString(R.string.ADMOB_APP_ID));

    }
}
