/*
 * Loads and edits the leave records of one employee. onActivityCreated reads the employee key and
 * status filter from the arguments and binds a LeaveRequestAdapter to the list leaves, which this
 * class fills and trims in place; onResume empties that list and runs loadLeaves, a one-time
 * query. The confirmation dialogs' listeners reach removeLeave and updateLeaveStatus through the
 * static confirm entry points. Both build the record's reference the same way as the query, write
 * to it, then drop the row by its position, update the count banner and ask the parent to refresh.
 */
package app.leave.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.LeaveRequestAdapter;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import app.leave.util.AppConstants;
import app.leave.util.AppUtils;
import app.leave.util.Prefs;

import in.belralia.leaveapplication.R;
import in.belralia.leaveapplication.application.LeaveApplication;
import in.belralia.leaveapplication.model.LeaveModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/**
 * Lists one employee's leave records that have a given leaveStatus for one year, and handles
 * delete and approve/reject from the rows. The year is read from financialYearText when I() is a
 * LeaveStatusFragment, or from year when it is a LeaveReportFragment.
 */
public class EmployeeLeaveFragment extends Fragment {

    /**
     * Both come from the arguments: firebaseKey is a segment of every path below and part of the
     * notification target, and leaveStatus is the value the query matches.
     */
    private String firebaseKey, leaveStatus;
    /**
     * The one list the adapter displays; it is only cleared, appended to and shrunk in place, so
     * notifying the adapter is enough for changes to show.
     */
    private ArrayList<LeaveModel> leaves = new ArrayList<>();
    private TextView totalLeavesText;
    private RelativeLayout totalLeavesLayout;
    private LeaveRequestAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_check_employee_wise_leave_report, container, false);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needs the arguments set by newInstance, under the same key spellings "fireBaseKey" and
        // "leaveStatus".
        firebaseKey = getArguments().getString("fireBaseKey");
        leaveStatus = getArguments().getString("leaveStatus");
        // Drops rows kept from an earlier view, since this field lives as long as the fragment
        // instance rather than its view.
        leaves.clear();
        totalLeavesLayout = getView().findViewById(R.id.rl_total_leave_application_count);
        totalLeavesText = getView().findViewById(R.id.tv_total_leave_application_count);
        // The count banner stays hidden until a load returns at least one record.
        totalLeavesLayout.setVisibility(View.GONE);
        RecyclerView leaveRequestsRecyclerView = getView().findViewById(R.id.rv_leave_requests);
        // Row changes do not change the RecyclerView's own size, which setHasFixedSize declares.
        leaveRequestsRecyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        leaveRequestsRecyclerView.setLayoutManager(linearLayoutManager);

        // The adapter receives the same list object; LeaveActionListener gets this fragment, and
        // the dialog listeners pass actionListener.fragment to the confirm entry points.
        adapter = new LeaveRequestAdapter(getActivity(), leaves, leaveStatus, new LeaveActionListener(this));
        
        leaveRequestsRecyclerView.setAdapter(adapter);
    }

    /**
     * The keys written here must match the ones read in onActivityCreated.
     */
    public static EmployeeLeaveFragment newInstance(String firebaseKey, String leaveStatus) {
        EmployeeLeaveFragment fragment = new EmployeeLeaveFragment();
        Bundle args = new Bundle();
        args.putString("fireBaseKey", firebaseKey);
        args.putString("leaveStatus", leaveStatus);
        fragment.setArguments(args);
        return fragment;
    }

    // Entry points for the confirmation dialog listeners, which cannot reach the private methods
    static void confirmRemoveLeave(EmployeeLeaveFragment fragment, LeaveModel leave, int position) {
        fragment.removeLeave(leave, position);
    }

    static void confirmUpdateLeaveStatus(EmployeeLeaveFragment fragment, LeaveModel leave, int position, boolean approve) {
        fragment.updateLeaveStatus(leave, position, approve);
    }


    /**
     * Reloads on every resume. The list is emptied first because loadLeaves only appends: with 3
     * rows shown, a reload without the clear would show 6. The count is reset to 0 and hidden
     * until the new result arrives.
     */
    @Override
    public void onResume() {
        super.onResume();
        totalLeavesLayout.setVisibility(View.GONE);
        totalLeavesText.setText(String.valueOf(0));
        leaves.clear();
        if (adapter != null) adapter.notifyDataSetChanged();
        loadLeaves();
    }

    /**
     * Reads once with addListenerForSingleValueEvent, so later database changes only appear after
     * the next onResume or through this fragment's own edits.
     */
    private void loadLeaves() {

        // requireNonNull throws at once if the fragment is not attached to an activity.
        if (AppUtils.isNetworkAvailable(Objects.requireNonNull(getActivity()))) {
            AppUtils.showProgressDialog(Objects.requireNonNull(getActivity()));

            Query query = null;
            // Both branches build the same query and differ only in where the year text comes
            // from.
            if (getParentFragment() instanceof LeaveStatusFragment) {
                String everyYearwiseEmployeeLeaveReportFinYear = ((LeaveStatusFragment) getParentFragment()).financialYearText.getText().toString().trim();
                // orderByChild("leaveStatus").equalTo(leaveStatus) filters in the database, so
                // only records whose leaveStatus equals the argument come back.
                query = LeaveApplication.leavesReference
                        .e(Prefs.getString("KEY_COMPANY_CODE", ""))
                        .e(firebaseKey)
                        .e(everyYearwiseEmployeeLeaveReportFinYear)
                        .orderByChild("leaveStatus")
                        .equalTo(leaveStatus);
            } else if (getParentFragment() instanceof LeaveReportFragment) {
                String everyYearwiseEmployeeLeaveReportFinYear = ((LeaveReportFragment) getParentFragment()).year;
                query = LeaveApplication.leavesReference
                        .e(Prefs.getString("KEY_COMPANY_CODE", ""))
                        .e(firebaseKey)
                        .e(everyYearwiseEmployeeLeaveReportFinYear)
                        .orderByChild("leaveStatus")
                        .equalTo(leaveStatus);

            }

            query.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // The progress dialog closes on both outcomes, before any rows are handled.
                    AppUtils.dismissProgressDialog();
                    // With no matching record the list stays empty and the banner stays hidden
                    // with the 0 set in onResume.
                    if (dataSnapshot.exists()) {
                        for (DataSnapshot child : dataSnapshot.getChildren()) {
                            LeaveModel leave = child.getValue(LeaveModel.class);
                            // The child key is kept on the model; removeLeave and
                            // updateLeaveStatus use it as the last segment of the record's path.
                            leave.setFirebaseKey(child.getKey());
                            leaves.add(leave);
                        }
                        if (adapter != null) adapter.notifyDataSetChanged();
                        // Example: four matching records show the banner with "4".
                        if (leaves.size() > 0) {
                            totalLeavesLayout.setVisibility(View.VISIBLE);
                            totalLeavesText.setText(String.valueOf(leaves.size()));
                        }
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    AppUtils.dismissProgressDialog();
                    // A cancelled read leaves the list empty and only shows the database message.
                    Toast.makeText(getActivity(), databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            AppUtils.showNoInternetMessage(Objects.requireNonNull(getActivity()));
        }
    }

    /**
     * Deletes one record, then its proof file, then its row. leave and position come from the
     * confirmation dialog; position must still index this leave in leaves, because the row is
     * removed by index.
     */
    private void removeLeave(final LeaveModel leave, final int position) {
        if (AppUtils.isNetworkAvailable(Objects.requireNonNull(getActivity()))) {
            AppUtils.showProgressDialog(Objects.requireNonNull(getActivity()));

            DatabaseReference removeLeaveReference = null;
            // Same path as the query, extended by the record's own key.
            if (getParentFragment() instanceof LeaveStatusFragment) {
                String everyYearwiseEmployeeLeaveReportFinYear = ((LeaveStatusFragment) getParentFragment()).financialYearText.getText().toString().trim();
                removeLeaveReference = LeaveApplication.leavesReference
                        .e(Prefs.getString("KEY_COMPANY_CODE", ""))
                        .e(firebaseKey)
                        .e(everyYearwiseEmployeeLeaveReportFinYear)
                        .e(leave.getFirebaseKey());
            } else if (getParentFragment() instanceof LeaveReportFragment) {
                String everyYearwiseEmployeeLeaveReportFinYear = ((LeaveReportFragment) getParentFragment()).year;
                removeLeaveReference = LeaveApplication.leavesReference
                        .e(Prefs.getString("KEY_COMPANY_CODE", ""))
                        .e(firebaseKey)
                        .e(everyYearwiseEmployeeLeaveReportFinYear)
                        .e(leave.getFirebaseKey());

            }
            removeLeaveReference.removeValue()
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            AppUtils.dismissProgressDialog();
                            // The proof file is deleted only when the record had a non-blank proof
                            // name, and only after the database delete succeeded; the storage
                            // call's result is not observed.
                            if (leave.getProofName() != null && leave.getProofName().trim().length() > 0) {
                                LeaveApplication.leaveProofStorage
                                        .child(Prefs.getString("KEY_COMPANY_CODE", ""))
                                        .child(firebaseKey)
                                        .child(leave.getProofName())
                                        .delete();
                            }
                            // Example: with rows [A, B, C] and position 1, B is removed and
                            // notifyItemRemoved(1) updates just that row.
                            leaves.remove(position);
                            if (adapter != null) adapter.notifyItemRemoved(position);
                            // The count drops by one, for example from 3 to 2; removing the last
                            // row hides the banner instead of showing 0.
                            if (leaves.size() > 0) {
                                totalLeavesText.setText(String.valueOf(leaves.size()));
                            } else {
                                totalLeavesLayout.setVisibility(View.GONE);
                            }
                            // Each parent type gets its own refresh calls, followed by its
                            // interstitial ad call; a LeaveStatusFragment also has isFirstLoad set
                            // to true.
                            if (getParentFragment() != null) {
                                if (getParentFragment() instanceof LeaveStatusFragment) {
                                    ((LeaveStatusFragment) getParentFragment()).refreshLeaveBalances();
                                    ((LeaveStatusFragment) getParentFragment()).isFirstLoad = true;
                                    ((LeaveStatusFragment) getParentFragment()).showInterstitialAd();
                                } else if (getParentFragment() instanceof LeaveReportFragment) {
                                    ((LeaveReportFragment) getParentFragment()).loadReport();
                                    ((LeaveReportFragment) getParentFragment()).showInterstitial();
                                }
                            }
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    // On failure the row and the count stay as they were.
                    AppUtils.dismissProgressDialog();
                    Toast.makeText(getActivity(), "Failed To Remove Leave : " + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            AppUtils.showNoInternetMessage(getActivity());
        }
    }

    /**
     * Sets one record's status to APPROVE or REJECT, stamps the action date, notifies the employee
     * and drops the row from this list.
     */
    private void updateLeaveStatus(final LeaveModel leave, final int position, final boolean approve) {
        if (AppUtils.isNetworkAvailable(Objects.requireNonNull(getActivity()))) {
            Map<String, Object> dbLeaveUpdates = new HashMap<>();
            dbLeaveUpdates.put("leaveStatus", approve ? "APPROVE" : "REJECT");
            // updateChildren treats a null value as removing that child, so approving deletes any
            // stored reject reason, while rejecting writes the reason held on the model.
            dbLeaveUpdates.put("leaveRejectReason", approve ? null : leave.getLeaveRejectReason());
            // Locale.US keeps the formatted date independent of the device language; the pattern
            // is AppConstants.LEAVE_ACTION_DATE_FORMAT.
            dbLeaveUpdates.put("leaveApproveRejectDate", new SimpleDateFormat(AppConstants.LEAVE_ACTION_DATE_FORMAT, Locale.US).format(new Date()));

            // The progress dialog appears only after the network check passes, so the offline
            // branch has nothing to dismiss.
            AppUtils.showProgressDialog(Objects.requireNonNull(getActivity()));

            DatabaseReference updateLeaveStatusReference = null;
            if (getParentFragment() instanceof LeaveStatusFragment) {
                String everyYearwiseEmployeeLeaveReportFinYear = ((LeaveStatusFragment) getParentFragment()).financialYearText.getText().toString().trim();
                updateLeaveStatusReference = LeaveApplication.leavesReference
                        .e(Prefs.getString("KEY_COMPANY_CODE", ""))
                        .e(firebaseKey)
                        .e(everyYearwiseEmployeeLeaveReportFinYear)
                        .e(leave.getFirebaseKey());
            } else if (getParentFragment() instanceof LeaveReportFragment) {
                String everyYearwiseEmployeeLeaveReportFinYear = ((LeaveReportFragment) getParentFragment()).year;
                updateLeaveStatusReference = LeaveApplication.leavesReference
                        .e(Prefs.getString("KEY_COMPANY_CODE", ""))
                        .e(firebaseKey)
                        .e(everyYearwiseEmployeeLeaveReportFinYear)
                        .e(leave.getFirebaseKey());
            }
            // updateChildren changes only the three keys in the map and keeps the record's other
            // fields.
            updateLeaveStatusReference
                    .updateChildren(dbLeaveUpdates)
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            AppUtils.dismissProgressDialog();
                            // The body reads like "Your <type in lower case> for <from> - <to>
                            // date has been approved by <name the request was sent to>. Kindly
                            // check."; the last argument joins the company code and the employee
                            // key with an underscore.
                            AppUtils.sendNotification(getActivity(),
                                    "Leave",
                                    approve ? "Leave Approved" : "Leave Rejected",
                                    "Your " + leave.getLeaveType().toLowerCase() + " for " + leave.getFromDate() + " - " + leave.getToDate() +
                                            (approve ? " date has been approved by " : " date has been rejected by ") +
                                            leave.getNameOfEmployeeToWhomLeaveRequestSend() + ". Kindly check.",
                                    "", Prefs.getString("KEY_COMPANY_CODE", "") + "_" + firebaseKey);

                            // Unlike removeLeave, this method refreshes the parent before the row
                            // is dropped.
                            if (getParentFragment() != null) {
                                if (getParentFragment() instanceof LeaveStatusFragment) {
                                    ((LeaveStatusFragment) getParentFragment()).refreshLeaveBalances();
                                    ((LeaveStatusFragment) getParentFragment()).isFirstLoad = true;
                                    ((LeaveStatusFragment) getParentFragment()).showInterstitialAd();
                                } else if (getParentFragment() instanceof LeaveReportFragment) {
                                    ((LeaveReportFragment) getParentFragment()).loadReport();
                                    ((LeaveReportFragment) getParentFragment()).showInterstitial();
                                }
                            }

                            // The row is removed by position as in removeLeave, and the banner
                            // count is updated the same way.
                            leaves.remove(position);
                            if (adapter != null) adapter.notifyItemRemoved(position);
                            if (leaves.size() > 0) {
                                totalLeavesText.setText(String.valueOf(leaves.size()));
                            } else {
                                totalLeavesLayout.setVisibility(View.GONE);
                            }

                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        // A failed update hides the progress and says why; the row stays in the list.
                        @Override
                        public void onFailure(Exception e) {
                            AppUtils.dismissProgressDialog();
                            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
        } else {
            AppUtils.showNoInternetMessage(getActivity());
        }
    }

}
