package in.belralia.leaveapplication.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.leave.util.AppUtils;
import app.leave.util.Prefs;

/**
 * Base for screens that need a company code. The check runs on every resume, including returns
 * from other screens.
 */
public class SessionGuardActivity extends AppCompatActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  protected void onResume() {
    super.onResume();
    //if the company code is missing, we have to send user to splash again
    if (Prefs.getString("KEY_COMPANY_CODE", "").trim().length() == 0) {
      Intent intent = new Intent(this, SplashActivity.class);
      // CLEAR_TASK takes effect only together with NEW_TASK. It empties the task so Back cannot
      // return to a guarded screen.
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      startActivity(intent);
      finish();
    } else if (!AppUtils.isNetworkAvailable(this)) {
      //Show Internet not found warning dialog
      AppUtils.showNoInternetMessage(this);
    }
  }

}
