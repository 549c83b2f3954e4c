/*
 * Lists employees who hold leave approval rights, each with the pending leaves addressed to them
 * for today. After the view exists, setupToolbar and setupRecyclerView run, and the latter starts
 * loadApprovers, which queries users flagged with approval rights and seeds leavesByEmployee with
 * one empty list per approver. attachLeavesToEmployees then queries all users of
 * AppConstants.USER_TYPE and runs one leave query per user for todayText. LeaveListListener
 * appends each pending leave to the matching approver's list in that shared map. Only after every
 * leave query completes are the approvers handed to the adapter, and the progress dialog opened in
 * loadApprovers is dismissed on completion and on failure.
 */
package app.leave.ui;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import app.adapter.ApproverAdapter;

import app.leave.util.AppConstants;
import app.leave.util.AppUtils;
import app.leave.util.Prefs;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;

import in.belralia.leaveapplication.R;
import in.belralia.leaveapplication.activity.AdminDashboardActivity;
import in.belralia.leaveapplication.application.LeaveApplication;
import in.belralia.leaveapplication.model.LeaveModel;
import in.belralia.leaveapplication.model.PersonModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public class ApprovalRightsFragment extends Fragment {

    private ApproverAdapter adapter;
    private TextView notesView;
    private SimpleDateFormat dateFormat = new SimpleDateFormat(AppConstants.DATE_PATTERN, Locale.US);
    /**
     * Captured once when the fragment is constructed, so leave queries use that day even if the
     * screen stays open past midnight.
     */
    private String todayText = dateFormat.format(new Date());

    /**
     * Employee with the leave list those have approval rights
     */
    HashMap<PersonModel, ArrayList<LeaveModel>> leavesByEmployee = new HashMap<>();

    private Toolbar toolbar;

    public ApprovalRightsFragment() {
        toolbar = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_employee_list_having_leave_approval_rights, container, false);

        // Consuming every touch keeps taps from reaching whatever lies beneath this fragment's
        // view.
        view.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        view.setBackgroundColor(ContextCompat.getColor(Objects.requireNonNull(getActivity()), android.R.color.white));
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Removing the listener first makes the reveal run once, on the first layout,
                // rather than on every later layout change.
                view.removeOnLayoutChangeListener(this);
                int cx = 20;
                int cy = 20;
                // The radius reaches from near the top-left corner to beyond the far corner. For a
                // 1080 by 1920 layout, hypot gives about 2202 pixels, enough to cover the whole
                // view.
                int finalRadius = (int) Math.hypot(right, bottom);

                Animator circularReveal = ViewAnimationUtils.createCircularReveal(view, cx, cy, 0, finalRadius);
                circularReveal.setInterpolator(new DecelerateInterpolator(2f));
                // Set the animation duration to 1 sec.
                circularReveal.setDuration(1000);

                // Simply start the animation.
                circularReveal.start();
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Both helpers call getView, so they must run after onCreateView has returned the layout.
        setupToolbar();
        setupRecyclerView();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.action_search);
        if (item != null) {
            // Hides the search action that the host activity's menu may contain. This method is
            // called only because onCreate enables the options menu.
            item.setVisible(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * set toolbar
     */
    private void setupToolbar() {
        //setup toolbar for fragment start
        toolbar = getView().findViewById(R.id.toolbar);
        toolbar.setTitle("Leave Approval Rights");
        ((AdminDashboardActivity) Objects.requireNonNull(getActivity())).setSupportActionBar(toolbar);

        Objects.requireNonNull(((AdminDashboardActivity) getActivity()).getSupportActionBar()).setDisplayShowHomeEnabled(true);
        // Shows the up arrow; the listener below routes its clicks to the activity's back
        // handling.
        Objects.requireNonNull(((AdminDashboardActivity) getActivity()).getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AdminDashboardActivity) Objects.requireNonNull(getActivity())).onBackPressed();

            }
        });
    }

    private void setupRecyclerView() {
        notesView =  getView().findViewById(R.id.tv_notes);
        // Stays hidden until loadApprovers finds at least one approver.
        notesView.setVisibility(View.GONE);


        final RecyclerView list = getView().findViewById(R.id.rv_employee_list);
        list.setHasFixedSize(true);

        LinearLayoutManager employeeListLayoutManager = new LinearLayoutManager(getActivity());
        list.setLayoutManager(employeeListLayoutManager);
        list.addItemDecoration(new DividerItemDecoration(list.getContext(), employeeListLayoutManager.getOrientation()));

        // Starts empty, and rows arrive later through addPerson once all leave queries have
        // finished. The listener object overrides nothing.
        adapter = new ApproverAdapter(getActivity(), new ArrayList<PersonModel>(), new ApproverAdapter.ApproverListener() {
        });

        list.setAdapter(adapter);

        loadApprovers();
    }

    private void loadApprovers() {
        // Without a network, the method returns before showing the progress dialog, so there is
        // nothing to dismiss.
        if (!AppUtils.isNetworkAvailable(Objects.requireNonNull(getActivity()))){
            AppUtils.showNoInternetMessage(getActivity());
            return;
        }

        AppUtils.showProgressDialog(getActivity());

        // Single-value query: the listener fires once with the users whose hasLeaveApprovalRights
        // is true, under the company code read from Prefs.
        LeaveApplication.usersReference
                .e(Prefs.getString("KEY_COMPANY_CODE",""))
                .orderByChild("hasLeaveApprovalRights")
                .equalTo(true)
                .addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    for (DataSnapshot rightHolderData : dataSnapshot.getChildren()) {
                        PersonModel model = rightHolderData.getValue(PersonModel.class);
                        model.setFirebaseKey(rightHolderData.getKey());
                        // Each approver starts with an empty list that LeaveListListener fills
                        // later. LeaveListListener finds approvers by comparing firebase keys
                        // while iterating the map, not by map lookup.
                        leavesByEmployee.put(model, new ArrayList<LeaveModel>());
                    }

                    notesView.setVisibility(View.VISIBLE);

                    // For example, three approvers give the subtitle "3 employee(s)".
                    toolbar.setSubtitle(String.valueOf(leavesByEmployee.size()).concat(" employee(s)"));

                    // The progress dialog stays open here and is dismissed when the chain in
                    // attachLeavesToEmployees finishes or fails.
                    attachLeavesToEmployees();
                }else {
                    // dismiss progress dialog. otherwise, it will remain visible though no data found
                    AppUtils.dismissProgressDialog();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                AppUtils.dismissProgressDialog();

                // Any failure of the approver query ends loading here; attachLeavesToEmployees is
                // not started.
                Toast.makeText(getActivity(),"Failed to fetch employee list having leave approval rights  due to "+ databaseError.getMessage(),Toast.LENGTH_SHORT).show();
            }
        });
    }

    // Loads the pending leaves of every employee, then hands the employees to the adapter
    private void attachLeavesToEmployees() {
        // queryEmployees emits one list, and the first flatMap splits it into single persons. The
        // second flatMap starts a leave query per person. toList waits for every query to
        // complete, so the subscriber runs once with all leaves already filed in leavesByEmployee.
        queryEmployees()
                .flatMap(partnerModel -> Flowable.fromIterable(partnerModel))
                .flatMap(this::queryLeavesFor)
                .toList()
                .subscribe(partnerModels -> {
                    AppUtils.dismissProgressDialog();

                    if (leavesByEmployee.size() > 0) {
                        for (Map.Entry<PersonModel , ArrayList<LeaveModel>> employee : leavesByEmployee.entrySet()) {
                            System.out.printf("%s -> %s%n", employee.getKey(), employee.getValue());

                            PersonModel person = employee.getKey();
                            // Attaches the pending leaves collected by LeaveListListener to the
                            // approver before the adapter receives it; an approver with no pending
                            // leave gets an empty list.
                            person.setLeaveModelArrayList(employee.getValue());

                            if (adapter != null) {
                                adapter.addPerson(person);
                            }
                        }

                        AppUtils.dismissProgressDialog();
                    }
                }, error -> {
                    // A cancelled user or leave query arrives here as the exception built by
                    // DatabaseError.toException.
                    AppUtils.dismissProgressDialog();
                    Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
                });
    }

    private Flowable<List<PersonModel>> queryEmployees() {
        // Wraps a single-value users query in a Flowable. PersonListListener emits one list and
        // then completes, or signals an error.
        return Flowable
                .create(emitter -> LeaveApplication.usersReference
                        .e(Prefs.getString("KEY_COMPANY_CODE",""))
                        .orderByChild("userType")
                        .equalTo(AppConstants.USER_TYPE)
                        .addListenerForSingleValueEvent(new PersonListListener(ApprovalRightsFragment.this, emitter)), BackpressureStrategy.DROP);
    }

    /**
     * Reads the person's leaves stored under todayText and emits the person once they are filed.
     * The Void half of the pair is always null, and only the emission and completion matter to
     * toList.
     */
    private Flowable<Pair<PersonModel, Void>> queryLeavesFor(PersonModel model) {
        return Flowable
                .create(emitter -> LeaveApplication.leavesReference
                        .e(Prefs.getString("KEY_COMPANY_CODE",""))
                        .e(model.getFirebaseKey())
                        .e(todayText)
                        .addListenerForSingleValueEvent(new LeaveListListener(ApprovalRightsFragment.this,model, emitter)), BackpressureStrategy.DROP);
    }
}
