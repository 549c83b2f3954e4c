/*
 * Adds one leave type, with its number of allocated days, to a person's allocation for one year,
 * from a bottom-sheet form. newInstance packs the person and year into arguments, and
 * onActivityCreated reads them back and wires the inputs. The add button's onClick validates the
 * input, checks the parent LeaveTypeListFragment's adapter for a duplicate name, then opens
 * showAllocateConfirm. Confirming writes the existing list plus the new entry as one value; on
 * success it clears the form and hands the new entry to the parent. An ad view is attached unless
 * the KEY_IS_ADS_BLOCKED preference is set, and the lifecycle hooks forward to it only when it
 * exists.
 */
package app.leave.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import app.adapter.LeaveTypeAdapter;

import app.leave.util.AppUtils;
import app.leave.util.Prefs;

import in.belralia.leaveapplication.R;
import in.belralia.leaveapplication.application.LeaveApplication;
import in.belralia.leaveapplication.model.LeaveTypeModel;
import in.belralia.leaveapplication.model.PersonModel;

import java.util.ArrayList;

public class AllocateLeaveDialog extends BottomSheetDialogFragment
        implements View.OnClickListener {

    /**
     * Bound in onActivityCreated; both inputs are cleared and unfocused after a successful write,
     * and keep their text after a failed one.
     */
    private EditText leaveTypeInput, daysInput;
    private Button addButton;
    /**
     * person and year are read from the arguments in onActivityCreated and select where the
     * allocation is written; they stay null if no arguments were set.
     */
    private PersonModel person;
    private String year;

    //Banner
    private AdView adView;

    /**
     * Creates the ad view, puts it into rl_add_container and requests an ad. The container is
     * looked up through getView(), so this may only run once onCreateView has returned the layout,
     * which is why onActivityCreated calls it.
     */
    private void loadAd() {
        adView = new AdView(getActivity());
        adView.setAdSize(AdSize.m);
        adView.setAdUnitId(getString(R.string.BANNER_ID3));

        RelativeLayout rl_add_container = getView().findViewById(R.id.rl_add_container);
        rl_add_container.addView(adView);

        AdRequest adRequest = new AdRequest.Builder().a();
        adView.loadAd(adRequest);
    }

    /**
     * The argument keys "PersonModel" and "Year" must match the ones read in onActivityCreated.
     */
    public static AllocateLeaveDialog newInstance(Context context, PersonModel person, String year) {
        AllocateLeaveDialog allocateLeaveDialog = new AllocateLeaveDialog();
        Bundle args = new Bundle();
        args.putSerializable("PersonModel", person);
        args.putString("Year", year);
        allocateLeaveDialog.setArguments(args);
        return allocateLeaveDialog;
    }

    /**
     * Asks for confirmation before writing. leaveTypes is the current list (the adapter's own
     * list, or a fresh empty one) and leaveType is the validated new entry; the old list plus the
     * new entry is written in a single setValue call under "leaveTypes".
     */
    private void showAllocateConfirm(LeaveTypeModel leaveType, ArrayList<LeaveTypeModel> leaveTypes) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Add Leave");
        builder
                .setMessage("Are you sure to add new leave ?")
                .setCancelable(true)
                .setPositiveButton(getString(R.string.action_yes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The network is checked only when the user confirms, so an
                                // offline confirm shows the no-internet message and writes
                                // nothing.
                                if (AppUtils.isNetworkAvailable(getActivity())) {
                                    AppUtils.showProgressDialog(getActivity());
                                    // A shallow clone is written so the adapter's list stays
                                    // unchanged unless the write succeeds, when the parent adds
                                    // the entry itself. Example: stored [CL, SL] plus the new EL
                                    // writes [CL, SL, EL].
                                    ArrayList<LeaveTypeModel> leaveTypes1 = (ArrayList<LeaveTypeModel>) leaveTypes.clone();
                                    leaveTypes1.add(leaveType);

                                    LeaveApplication.allocationsReference
                                            .e(Prefs.getString("KEY_COMPANY_CODE", ""))
                                            .e(person.getFirebaseKey())
                                            .e(year)
                                            .e("leaveTypes")
                                            .setValue(leaveTypes1)
                                            .addOnSuccessListener(new OnSuccessListener<Void>() {
                                                @Override
                                                public void onSuccess(Void aVoid) {
                                                    // The failure path dismisses the progress dialog
                                                    // too, so it closes on either outcome.
                                                    AppUtils.dismissProgressDialog();
                                                    Toast.makeText(getActivity(), "Leaves Allocated Successfully.", Toast.LENGTH_LONG).show();
                                                    leaveTypeInput.getText().clear();
                                                    leaveTypeInput.clearFocus();
                                                    daysInput.getText().clear();
                                                    daysInput.clearFocus();
                                                    // The new entry reaches the parent's list only here,
                                                    // after the database write has succeeded.
                                                    if (getParentFragment() != null && getParentFragment() instanceof LeaveTypeListFragment)
                                                        ((LeaveTypeListFragment) getParentFragment()).addLeaveType(leaveType);
                                                }
                                            }).addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(Exception e) {
                                            e.printStackTrace();
                                            Toast.makeText(getActivity(), "Failed To Submit : " + e.getMessage(), Toast.LENGTH_LONG).show();
                                            AppUtils.dismissProgressDialog();
                                        }
                                    });
                                } else {
                                    AppUtils.showNoInternetMessage(getActivity());
                                }
                            }
                        }
                )
                .setNegativeButton(getString(R.string.action_cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Cancel closes only the confirmation; the bottom sheet and its
                                // typed input stay.
                                dialog.cancel();
                            }
                        }
                );
        Dialog dialog = builder.create();
        // These calls on the created dialog override the builder's setCancelable(true), so outside
        // taps and the back key no longer close it and only the two buttons do.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the form whose et_leave_type, et_days, btn_add and rl_add_container views are
        // looked up later.
        return inflater.inflate(R.layout.dialog_allocate_leaves, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // When ads are blocked, loadAd is skipped and adView stays null, which each lifecycle hook
        // below checks before using it.
        if (!Prefs.getBoolean("KEY_IS_ADS_BLOCKED", false)) {
            loadAd();
        }

        Bundle args = getArguments();
        if (args != null) {
            person = (PersonModel) args.getSerializable("PersonModel");
            year = args.getString("Year");
        }

        leaveTypeInput = getView().findViewById(R.id.et_leave_type);
        daysInput = getView().findViewById(R.id.et_days);
        addButton = getView().findViewById(R.id.btn_add);

        // AllCaps upper-cases typed text, so new names are stored in capitals; the duplicate check
        // still compares ignoring case.
        leaveTypeInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        addButton.setOnClickListener(this);
    }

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

    @Override
    public void onClick(View view) {
        // Validation runs in order: empty type, empty days, then a positive day count; each
        // failure shows one toast and stops. Example: a days value of "0" reaches the final else
        // and shows "Enter Valid Leave Day.".
        if (view.getId() == R.id.btn_add) {
            String leaveTypeText = leaveTypeInput.getText().toString().trim();
            String daysText = daysInput.getText().toString().trim();

            if (leaveTypeText.isEmpty()) {
                Toast.makeText(getActivity(), "Enter Leave Type.", Toast.LENGTH_LONG).show();
            } else if (daysText.isEmpty()) {
                Toast.makeText(getActivity(), "Enter Leave Days.", Toast.LENGTH_LONG).show();
            } else if (Integer.valueOf(daysText) > 0) {
                LeaveTypeModel leaveType = new LeaveTypeModel();
                leaveType.setLeaveType(leaveTypeText);
                leaveType.setAllocatedDays(Integer.valueOf(daysText));

                final Fragment fragment = getParentFragment();
                // Without a LeaveTypeListFragment parent there is no adapter to check for
                // duplicates, so the click returns without writing or showing a toast.
                if (!(fragment instanceof LeaveTypeListFragment)) {
                    return;
                }

                final LeaveTypeAdapter adapter = ((LeaveTypeListFragment) fragment).adapter;
                final ArrayList<LeaveTypeModel> leaveTypes = adapter.getLeaveTypes();
                // A null or empty list skips the duplicate scan and confirms with a fresh empty
                // list, so the write then holds only the new entry.
                if (leaveTypes != null && leaveTypes.size() > 0) {

                    boolean isLeaveTypeFound = false;
                    // Stops at the first match; the comparison ignores case, so a typed "SICK"
                    // matches a stored "Sick".
                    for (int index = 0, n = adapter.getLeaveTypes().size(); index < n; index++) {
                        if (adapter.getLeaveTypes().get(index).getLeaveType().equalsIgnoreCase(leaveTypeText)) {
                            isLeaveTypeFound = true;
                            break;
                        }
                    }
                    if (!isLeaveTypeFound) {
                        //add leave
                        showAllocateConfirm(leaveType, leaveTypes);
                    } else {
                        Toast.makeText(getActivity(), "Entered Leave Type Already Exist.", Toast.LENGTH_LONG).show();
                    }

                } else {
                    //add leave
                    showAllocateConfirm(leaveType, new ArrayList<LeaveTypeModel>());
                }
            } else {
                Toast.makeText(getActivity(), "Enter Valid Leave Day.", Toast.LENGTH_LONG).show();
            }
        }
    }
}
