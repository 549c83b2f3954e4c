/*
 * Tracks the visible screen in the public field currentScreen. A tab click sets that field and
 * calls showCurrentScreen, which swaps a new fragment into the container and updates the tabs and
 * the sign-in button. The sign-in button does not sign in by itself: it finds the fragment now in
 * the container and calls that fragment's signIn. Because the field and the method are both
 * public, other code can switch screens, for example to forgot credentials, by setting
 * currentScreen and then calling showCurrentScreen.
 */
package in.belralia.leaveapplication.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.leave.ui.AdminSignInFragment;
import app.leave.ui.EmployeeSignInFragment;
import app.leave.ui.ForgotCredentialsFragment;

import in.belralia.leaveapplication.R;

/**
 * Sign-in for the verified company: admin or employee sign-in, chosen with the two tabs at the top,
 * and the forgot-credentials screen.
 */
public class SignInActivity extends AppCompatActivity implements View.OnClickListener {
    public static final int SCREEN_ADMIN_SIGN_IN = 0;
    public static final int SCREEN_EMPLOYEE_SIGN_IN = 1;
    public static final int SCREEN_FORGOT_CREDENTIALS = 2;

    /**
     * Starts on admin sign-in. Any value other than the two other constants also shows admin
     * sign-in, through the default case.
     */
    public int currentScreen = SCREEN_ADMIN_SIGN_IN;
    /**
     * The sign-in screen shown last, where Back on the forgot-credentials screen returns to.
     */
    private int signInScreen = SCREEN_ADMIN_SIGN_IN;

    private View tabsLayout;
    private TextView adminTab;
    private TextView employeeTab;
    private Button signInButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sign_in);
        tabsLayout = findViewById(R.id.ll_sign_in_tabs);
        adminTab = findViewById(R.id.tv_tab_admin_sign_in);
        employeeTab = findViewById(R.id.tv_tab_employee_sign_in);
        signInButton = findViewById(R.id.btn_sign_in);
        adminTab.setOnClickListener(this);
        employeeTab.setOnClickListener(this);
        signInButton.setOnClickListener(this);

        showCurrentScreen();
    }

    /**
     * Shows the fragment for currentScreen. The tabs and the sign-in button are shown only on the
     * two sign-in screens.
     */
    public void showCurrentScreen() {
        Fragment fragment;
        switch (currentScreen) {
            case SCREEN_EMPLOYEE_SIGN_IN:
                fragment = new EmployeeSignInFragment();
                break;
            case SCREEN_FORGOT_CREDENTIALS:
                fragment = new ForgotCredentialsFragment();
                break;
            default:
                fragment = new AdminSignInFragment();
                break;
        }
        // Each call creates a new fragment, so state in the old fragment is lost. The transaction
        // is not added to the back stack, which is why onBackPressed handles returning from forgot
        // credentials itself.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_sign_in_container, fragment).commit();

        boolean isSignInScreen = currentScreen != SCREEN_FORGOT_CREDENTIALS;
        if (isSignInScreen) {
            // Remembered only for the two sign-in screens, so Back from forgot credentials returns
            // to the tab that was last shown.
            signInScreen = currentScreen;
        }
        tabsLayout.setVisibility(isSignInScreen ? View.VISIBLE : View.GONE);
        signInButton.setVisibility(isSignInScreen ? View.VISIBLE : View.GONE);
        // On the forgot-credentials screen neither tab is marked, but the tab row is hidden there
        // anyway.
        markTab(adminTab, currentScreen == SCREEN_ADMIN_SIGN_IN);
        markTab(employeeTab, currentScreen == SCREEN_EMPLOYEE_SIGN_IN);
    }

    private void markTab(TextView tab, boolean selected) {
        int primary = ContextCompat.getColor(this, R.color.colorPrimary);
        tab.setBackgroundColor(selected ? primary : Color.WHITE);
        tab.setTextColor(selected ? Color.WHITE : primary);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_tab_admin_sign_in:
                currentScreen = SCREEN_ADMIN_SIGN_IN;
                showCurrentScreen();
                break;
            case R.id.tv_tab_employee_sign_in:
                currentScreen = SCREEN_EMPLOYEE_SIGN_IN;
                showCurrentScreen();
                break;
            case R.id.btn_sign_in:
                // The button is hidden on forgot credentials. If some other fragment is in the
                // container anyway, the click does nothing.
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fl_sign_in_container);
                if (fragment instanceof AdminSignInFragment) {
                    ((AdminSignInFragment) fragment).signIn();
                } else if (fragment instanceof EmployeeSignInFragment) {
                    ((EmployeeSignInFragment) fragment).signIn();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (currentScreen == SCREEN_FORGOT_CREDENTIALS) {
            // Restores the sign-in tab shown before forgot credentials instead of closing the
            // activity.
            currentScreen = signInScreen;
            showCurrentScreen();
        } else {
            // Default Back handling runs only on the two sign-in screens.
            super.onBackPressed();
        }
    }
}
