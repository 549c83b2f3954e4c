/*
 * Shows the user's profile from stored preferences in read-only fields, plus a banner ad unless
 * ads are blocked. Once the activity exists it sets up the toolbar, fills the fields and profile
 * image, then adds the banner. The pause, resume and destroy-view callbacks touch adView only when
 * it is non-null, because it stays null when ads are blocked.
 */
package app.leave.ui;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import app.leave.util.Prefs;

import in.belralia.leaveapplication.R;
import in.belralia.leaveapplication.activity.UserDashboardActivity;

import java.util.Objects;

public class UserProfileFragment extends Fragment {
    private AdView adView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_user_profile, container, false);
        // Consume touches so they don't reach the views underneath
        view.setOnTouchListener(new View.OnTouchListener() {
            // The suppression covers a touch listener that consumes events without calling
            // performClick.
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        return view;
    }

    /**
     * Every step here calls getView(), so they run only after the view exists; the banner is
     * skipped entirely when the stored flag blocks ads.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupToolbar();
        populateProfile();
        if (!Prefs.getBoolean("KEY_IS_ADS_BLOCKED", false)) {
            loadBannerAd();
        }
    }
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem menuItem = menu.findItem(R.id.item_settings);
        if (menuItem != null) {
            menuItem.setVisible(false);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * adView is null whenever ads were blocked, so this hook and the pause and resume hooks check
     * it first.
     */
    @Override
    public void onDestroyView() {
        if (adView != null) {
            adView.a();
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.b();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.c();
        }
    }

    /**
     * Casts the host to UserDashboardActivity, so it throws ClassCastException in any other
     * activity. The up arrow is turned off, but any navigation click that does arrive still goes
     * back.
     */
    private void setupToolbar() {
        Toolbar toolbar = getView().findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.toolbar_title_user_profile));
        ((UserDashboardActivity) Objects.requireNonNull(getActivity())).setSupportActionBar(toolbar);
        Objects.requireNonNull(((UserDashboardActivity) getActivity()).getSupportActionBar()).setDisplayShowHomeEnabled(true);
        Objects.requireNonNull(((UserDashboardActivity) getActivity()).getSupportActionBar()).setDisplayHomeAsUpEnabled(false);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((UserDashboardActivity) Objects.requireNonNull(getActivity())).onBackPressed();
            }
        });
    }

    /**
     * Creates the banner in code and adds it to the rl_add_container layout before requesting an
     * ad, so it needs the view to exist and the layout to have that id.
     */
    private void loadBannerAd() {

        adView = new AdView(getActivity());
        adView.setAdSize(AdSize.m);
        adView.setAdUnitId(getString(R.string.BANNER_ID4));
        RelativeLayout relativeLayout = getView().findViewById(R.id.rl_add_container);
        relativeLayout.addView(adView);


        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().a();
        adView.loadAd(adRequest);
    }

    /**
     * Every string defaults to empty, so a missing key shows a blank field. All fields are
     * disabled afterwards, which makes the form view-only.
     */
    private void populateProfile() {
        final ImageView imageView = getView().findViewById(R.id.iv_user_profile_image);
        EditText name = getView().findViewById(R.id.et_person_name);
        EditText address = getView().findViewById(R.id.et_person_address);
        EditText mobileNo = getView().findViewById(R.id.et_person_mobile_no);
        EditText dob = getView().findViewById(R.id.et_person_dob);
        EditText emailId = getView().findViewById(R.id.et_person_email_id);
        EditText password = getView().findViewById(R.id.et_person_password);
        EditText designation = getView().findViewById(R.id.et_person_designation);
        RelativeLayout hasLeaveApprovalRightsLayout = getView().findViewById(R.id.rl_leave_approval_rights);

        String profileImage = Prefs.getString("KEY_USER_PROFILE_IMAGE", "");
        // Only a non-blank image string starts a Glide load; an empty or whitespace-only value
        // hides the image view.
        if (profileImage.trim().length() > 0) {
            RequestBuilder<Drawable> request = Glide.with(this).load(profileImage).placeholder(ContextCompat.getDrawable(Objects.requireNonNull(getActivity()), R.drawable.loading_transparent));
            // Both callbacks return false, so Glide still updates the view itself. The listener
            // only shows the view once an image is ready and hides it when the load fails.
            request.listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    imageView.setVisibility(View.VISIBLE);
                    return false;
                }

                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    imageView.setVisibility(View.GONE);
                    return false;
                }
            });
            // Asks for a thumbnail at a tenth of the full size alongside the main load.
            request.thumbnail(0.1f);

            // DiskCacheStrategy.ALL keeps both the original data and the decoded resource in the
            // disk cache.
            request.diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
        } else {
            imageView.setVisibility(View.GONE);
        }
        name.setText(Prefs.getString("KEY_USER_NAME", ""));
        address.setText(Prefs.getString("KEY_USER_ADDRESS", ""));
        mobileNo.setText(Prefs.getString("KEY_USER_MOBILE_NO", ""));
        designation.setText(Prefs.getString("KEY_USER_DESIGNATION", ""));
        dob.setText(Prefs.getString("KEY_USER_DOB", ""));
        emailId.setText(Prefs.getString("KEY_USER_EMAIL_ID", ""));
        password.setText(Prefs.getString("KEY_USER_PASSWORD", ""));

        // The approval-rights row appears only when the stored flag is true; a missing flag hides
        // it.
        hasLeaveApprovalRightsLayout.setVisibility(Prefs.getBoolean("KEY_USER_HAS_LEAVE_APPROVAL_RIGHTS", false) ? View.VISIBLE : View.GONE);
        name.setEnabled(false);
        address.setEnabled(false);
        mobileNo.setEnabled(false);
        designation.setEnabled(false);
        dob.setEnabled(false);
        emailId.setEnabled(false);
        password.setEnabled(false);
    }
}
