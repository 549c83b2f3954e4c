/*
 * Shows help text naming the developer's email address, and the button starts an email chooser
 * addressed to it with a subject built from the app name and the stored company code.
 */
package app.leave.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.leave.util.Prefs;

import in.belralia.leaveapplication.R;

/**
 * Forgot-credentials screen on SignInActivity: employees get their credentials from their admin,
 * admins write to the developer, with the company code in the subject.
 */
public class ForgotCredentialsFragment extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forgot_credentials, container, false);
        TextView infoTextView = view.findViewById(R.id.tv_forgot_credentials_info);
        // The info string is a format whose single argument is the developer's address.
        infoTextView.setText(String.format(getString(R.string.label_forgot_credentials_info), getString(R.string.developer_email)));
        view.findViewById(R.id.btn_write_to_developer).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_write_to_developer) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            // This MIME type offers the chooser only apps that handle email messages.
            intent.setType("message/rfc822");
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.developer_email)});
            // The subject format takes two arguments in order: the app name, then the company code
            // from Prefs, which is empty when none is stored.
            intent.putExtra(Intent.EXTRA_SUBJECT, String.format(getString(R.string.subject_forgot_credentials),
                    getString(R.string.app_name), Prefs.getString("KEY_COMPANY_CODE", "")));
            // Wrapping in a chooser asks the user each time instead of using a default app.
            startActivity(Intent.createChooser(intent, getString(R.string.title_send_email)));
        }
    }
}
