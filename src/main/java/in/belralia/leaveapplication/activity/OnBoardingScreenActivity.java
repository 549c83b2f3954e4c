/*
 * Shows an introduction pager built from fixed titles and descriptions, with a row of page dots
 * kept in step with the current page. Two buttons lead on to company verification or company
 * registration. initViews creates the adapter before calling createDots, which sizes the dot array
 * from the adapter's page count. onPageSelected then reuses that same array and count each time
 * the page changes.
 */
package in.belralia.leaveapplication.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import app.adapter.TitlePagerAdapter;

import app.leave.util.AppUtils;

import in.belralia.leaveapplication.R;

public class OnBoardingScreenActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private LinearLayout dotsLayout;
    private ImageView[] dots;
    /**
     * Both arrays hold six entries in the same order and are passed to the adapter together.
     */
    private String[] titles = new String[]{"Allocate Financial Year Leave", "Approve / Reject Leave", "Unlimited Number Of Employee", "Leave Approval Rights", "Employee Leave History", "Notification"};
    private String[] descriptions = new String[]{"Allocate employee wise financial year leaves.", "Approve / Reject (along with reason) leave applications applied by employees.", "Application allows to register unlimited number of employees as well as edit & delete employee.", "Application allows admin user to assign leave approval rights to any of registered employees.", "Get all employees list and see leave histories for each employee.", "Notify admin for new leave request.Employees are also get notification when leave request getting approve or reject."};

    private TitlePagerAdapter pagerAdapter;
    private int dotCount;


    /**
     * Adds one unselected dot per adapter page to dotsLayout, each with 4-pixel side margins, then
     * marks dot 0 to match setCurrentItem(0). It needs pagerAdapter and dotsLayout to be set
     * first.
     */
    private void createDots() {
        dotCount = pagerAdapter.getCount();
        dots = new ImageView[dotCount];

        for (int i = 0; i < dotCount; i++) {
            dots[i] = new ImageView(this);
            dots[i].setImageDrawable(getResources().getDrawable(R.drawable.nonselecteditem_dot));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(4, 0, 4, 0);
            dotsLayout.addView(dots[i], params);
        }
        dots[0].setImageDrawable(getResources().getDrawable(R.drawable.selecteditem_dot));
    }


    /**
     * Same status bar setup as the verification screen, written with named constants: the
     * translucent flag only on API 19 and 20, then a transparent color from API 21.
     */
    private void applyTransparentStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            AppUtils.setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, true);
        }

        // make fully Android Transparent Status bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window w = getWindow();
            w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AppUtils.setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Clears every dot and then highlights the selected one. With dotCount 6 and position 2,
        // dots 0 to 5 become unselected and then dot 2 becomes selected.
        for (int i = 0; i < dotCount; i++) {
            dots[i].setImageDrawable(getResources().getDrawable(R.drawable.nonselecteditem_dot));
        }
        dots[position].setImageDrawable(getResources().getDrawable(R.drawable.selecteditem_dot));
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Going to verification finishes this screen, so back does not return to it.
            // Registration leaves it on the stack.
            case R.id.btn_company_verification:
                startActivity(new Intent(OnBoardingScreenActivity.this, CompanyVerificationActivity.class));
                finish();
                break;
            case R.id.btn_company_registration:
                startActivity(new Intent(OnBoardingScreenActivity.this, CompanyRegistrationActivity.class));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding_screen);
        applyTransparentStatusBar();
        initViews();
    }

    public void initViews() {
        ViewPager viewPager = (ViewPager) findViewById(R.id.pager_introduction);
        dotsLayout = (LinearLayout) findViewById(R.id.viewPagerCountDots);
        pagerAdapter = new TitlePagerAdapter(this, titles, descriptions);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        // The listener is attached after setCurrentItem(0), so the first page's dot is set by
        // createDots rather than by onPageSelected.
        viewPager.setOnPageChangeListener(this);
        createDots();

        Button buttonCompanyVerification = (Button) findViewById(R.id.btn_company_verification);
        Button buttonCompanyRegistration = (Button) findViewById(R.id.btn_company_registration);

        buttonCompanyVerification.setOnClickListener(this);
        buttonCompanyRegistration.setOnClickListener(this);
    }

}
