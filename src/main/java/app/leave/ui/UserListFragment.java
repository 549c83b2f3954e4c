/*
 * Lists the company's employees for the admin to allocate leave to. onActivityCreated calls
 * setupToolbar before setupRecyclerView. The query that setupRecyclerView starts last writes into
 * both fields those steps create: the toolbar subtitle and the adapter. Each result replaces the
 * adapter's data. A tapped row's PersonModel, carrying its database key, goes to
 * LeaveTypeListFragment through AdminDashboardActivity. The fragment casts its host to that
 * activity throughout.
 */
package app.leave.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import app.adapter.EmployeeAllocationAdapter;
import app.leave.util.AppConstants;
import app.leave.util.AppUtils;
import app.leave.util.Prefs;

import in.belralia.leaveapplication.R;
import in.belralia.leaveapplication.activity.AdminDashboardActivity;
import in.belralia.leaveapplication.application.LeaveApplication;
import in.belralia.leaveapplication.model.PersonModel;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Admin list of the company's employees to allocate leave to. A tap opens that employee's leave
 * types (LeaveTypeListFragment) in full screen; Back returns here.
 */
public class UserListFragment extends Fragment {

    /**
     * Created with an empty list in setupRecyclerView and refilled by each successful query.
     */
    private EmployeeAllocationAdapter personAdapter;
    /**
     * Set in setupToolbar; the query callback writes the employee count onto it.
     */
    private Toolbar toolbar;

    /**
     * Fragments are recreated by the framework through a public no-argument constructor.
     */
    public UserListFragment() {
    }

    /**
     * Reads the users of the current company whose userType is the employee type.
     */
    private void loadEmployees() {
        // requireNonNull throws if the fragment has no activity, instead of passing null into the
        // network check.
        if (AppUtils.isNetworkAvailable(Objects.requireNonNull(getActivity()))) {
            AppUtils.showProgressDialog(getActivity());
            // Reads once the children of the company node whose userType equals "Employee"; admin
            // records are left out.
            LeaveApplication.usersReference.child(Prefs.getString("KEY_COMPANY_CODE", "")).orderByChild("userType").equalTo(AppConstants.USER_TYPE_EMPLOYEE)
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            AppUtils.hideProgressDialog();
                            // A new list per result, so the adapter holds only this query's
                            // employees.
                            ArrayList<PersonModel> personList = new ArrayList<>();
                            for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                                PersonModel person = snapshot.getValue(PersonModel.class);
                                // LeaveTypeListFragment addresses the allocations by this key.
                                person.setFirebaseKey(snapshot.getKey());
                                personList.add(person);
                            }
                            // For example, three records give "3 employee(s)"; none give "0
                            // employee(s)" while the adapter shows its empty row.
                            toolbar.setSubtitle(String.valueOf(personList.size()).concat(" employee(s)"));
                            personAdapter.replaceData(personList);
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {
                            AppUtils.hideProgressDialog();
                            // Only a short toast; the list keeps what it showed before, which is
                            // empty on first load.
                            Toast.makeText(getActivity(), databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
        } else {
            // Offline, no query runs: the list stays empty and the subtitle is not set.
            AppUtils.showNoInternetMessage(getActivity());
        }
    }

    private void setupToolbar() {
        // requireView works here because onActivityCreated runs after onCreateView has returned
        // the view.
        toolbar = requireView().findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.toolbar_title_allocate_leave));
        ((AdminDashboardActivity) requireActivity()).setSupportActionBar(toolbar);
        // Together with the line below, this shows the home area without an Up arrow, since this
        // is one of the dashboard's bottom-navigation root screens.
        Objects.requireNonNull(((AdminDashboardActivity) requireActivity()).getSupportActionBar()).setDisplayShowHomeEnabled(true);
        Objects.requireNonNull(((AdminDashboardActivity) requireActivity()).getSupportActionBar()).setDisplayHomeAsUpEnabled(false);
    }

    private void setupRecyclerView() {
        RecyclerView rvEmployeeList = requireView().findViewById(R.id.rv_employee_list);
        // Row changes never resize the RecyclerView itself, so it can skip remeasuring.
        rvEmployeeList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        rvEmployeeList.setLayoutManager(layoutManager);
        // The divider follows the layout manager's orientation, vertical by default.
        rvEmployeeList.addItemDecoration(new DividerItemDecoration(rvEmployeeList.getContext(), layoutManager.getOrientation()));
        // An empty list shows the adapter's "No Employees Found" row.
        personAdapter = new EmployeeAllocationAdapter(getActivity(), new ArrayList<PersonModel>(), new EmployeeAllocationAdapter.EmployeeSelectListener() {
            @Override
            public void onPersonSelected(PersonModel person, int position) {
                Bundle bundle = new Bundle();
                // showFullScreenFragment sets this bundle as the new fragment's arguments and
                // pushes it on the full-screen back stack, so Back returns to this list.
                bundle.putSerializable("PersonModel", person);
                ((AdminDashboardActivity) requireActivity()).showFullScreenFragment(new LeaveTypeListFragment(), bundle);
            }
        });
        rvEmployeeList.setAdapter(personAdapter);
        // Loading starts only once the adapter is attached and the toolbar exists, because the
        // callback uses both.
        loadEmployees();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates; the views are looked up in onActivityCreated.
        return inflater.inflate(R.layout.fragment_user_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupToolbar();
        setupRecyclerView();
    }
}
