/*
 * Shows the employees of the company stored in Prefs under KEY_COMPANY_CODE, each with its leave
 * records and allocated leave total for currentDate, and lets an admin open history, edit, delete
 * or filter them. Loading runs in two fan-out stages. loadEmployees queries the employees, reads
 * each one's leave records and merges the pairs with flatMap and toList. loadLeaveCounts then
 * repeats the pattern for allocation totals and hands the list to the adapter. Every read is a
 * single-value listener wrapped in Flowable.create, so a stage finishes only after every
 * per-person read completes or one errors.
 */
package app.leave.ui;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapter.EmployeeLeaveSummaryAdapter;
import app.leave.util.AppConstants;
import app.leave.util.AppUtils;
import app.leave.util.Prefs;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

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
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Must be hosted by AdminDashboardActivity: setupToolbar casts the activity without checking,
 * while the navigation actions check the type first.
 */
public class UserListFragment2 extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Null until setupRecyclerView runs, which is why the refresh, search, delete and destroy
     * paths check it before use.
     */
    private EmployeeLeaveSummaryAdapter personAdapter;
    private Toolbar toolbar;
    /**
     * Locale.US keeps the formatted date independent of the device locale, so the same path
     * segment is produced on every device.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat(AppConstants.DATE_FORMAT, Locale.US);
    /**
     * Computed once when the fragment is constructed and used as a path segment for both leave and
     * allocation reads, so an instance kept open while the formatted date changes keeps reading
     * the earlier value.
     */
    private String currentDate = dateFormat.format(new Date());
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Set only in onCreateOptionsMenu; refreshList uses it to reset any active query.
     */
    private SearchView searchView = null;

    public UserListFragment2() {
    }

    /**
     * Emits one list of the company's users whose userType equals AppConstants.USER_TYPE_EMPLOYEE.
     * Because Flowable.create runs its body per subscription, the read starts only when something
     * subscribes.
     */
    private Flowable<List<PersonModel>> observePersons() {
        return Flowable.create(emitter -> LeaveApplication.usersReference.e(Prefs.getString("KEY_COMPANY_CODE", "")).orderByChild("userType").equalTo(AppConstants.USER_TYPE_EMPLOYEE)
                .addListenerForSingleValueEvent(new PersonListListener2(emitter)), BackpressureStrategy.DROP);
    }

    /**
     * CheckResult is suppressed because the Disposable returned by subscribe is not kept; the
     * chain ends on its own once both stages complete.
     */
    @SuppressLint("CheckResult")
    private void loadEmployees() {
        // Without a network only the no-internet message is shown and no read is started.
        if (AppUtils.isNetworkAvailable(Objects.requireNonNull(getActivity()))) {
            // This dialog is hidden by whichever handler ends the first stage, and hidden again
            // when the second stage finishes.
            AppUtils.showProgressDialog(getActivity());
            // Each person's leave read runs concurrently inside flatMap, so pairs arrive in
            // completion order, not query order. toList emits only after every inner Flowable
            // completes, which is why the listeners call onComplete. A single failing read sends
            // the whole join to the error handler.
            observePersons().flatMap(persons -> Flowable.fromIterable(persons)).flatMap(personModel -> observeLeaveRecords(personModel)).toList()
                    .subscribe((io.reactivex.functions.Consumer<List<Pair<PersonModel, ArrayList<LeaveModel>>>>) pairList -> {
                        AppUtils.hideProgressDialog();
                        ArrayList<PersonModel> personList = new ArrayList<>();
                        // With zero employees the subtitle is left unchanged and the second stage
                        // is skipped, so the progress dialog is hidden but the list is not
                        // replaced.
                        if (pairList.size() > 0) {
                            for (Pair<PersonModel, ArrayList<LeaveModel>> pair : pairList) {
                                PersonModel person = pair.first;
                                // The leave list is attached to the person itself, so it travels
                                // with the model into loadLeaveCounts and the adapter.
                                person.setLeaveModelArrayList(pair.second);
                                personList.add(person);
                            }
                            // For example, three pairs give the subtitle "3 employee(s)".
                            toolbar.setSubtitle(String.valueOf(personList.size()).concat(" employee(s)"));
                            // The adapter is filled only after the allocation totals are loaded,
                            // not here.
                            loadLeaveCounts(personList);
                        }
                    }, error -> {
                        // Any failing leave read ends up here: the dialog is hidden, the error
                        // message is shown and no rows are added.
                        AppUtils.hideProgressDialog();
                        Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
                    });
        } else {
            AppUtils.showNoInternetMessage(getActivity());
        }
    }

    /**
     * Uses getView(), so it must run after onCreateView. It starts the first load only at its end,
     * after the adapter that loadLeaveCounts fills exists.
     */
    private void setupRecyclerView() {
        RecyclerView rvEmployeeList = getView().findViewById(R.id.rv_employee_list);
        RelativeLayout rlViewEmployeesHavingLeaveApprovalRights = getView().findViewById(R.id.rl_view_employees_having_leave_approval_rights);
        rvEmployeeList.setHasFixedSize(true);
        LinearLayoutManager layoutManagerEmployee = new LinearLayoutManager(getActivity());
        rvEmployeeList.setLayoutManager(layoutManagerEmployee);
        //Adding divider between items
        rvEmployeeList.addItemDecoration(new DividerItemDecoration(rvEmployeeList.getContext(), layoutManagerEmployee.getOrientation()));
        // specify an adapter
        personAdapter = new EmployeeLeaveSummaryAdapter(getActivity(), new ArrayList<PersonModel>(), new EmployeeLeaveSummaryAdapter.EmployeeActionListener() {
            // Each action first dismisses any progress dialog. It then navigates only when the
            // host is AdminDashboardActivity, passing the person under the "PersonModel" key.
            @Override
            public void onViewHistory(PersonModel person, int position) {
                AppUtils.dismissProgressDialog(getActivity());
                if (person != null) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("PersonModel", person);
                    if (getActivity() != null && getActivity() instanceof AdminDashboardActivity) {
                        ((AdminDashboardActivity) getActivity()).loadFragment(new LeaveStatusFragment(), bundle);
                    }
                }

            }

            @Override
            public void onEdit(PersonModel person, int position) {
                AppUtils.dismissProgressDialog(getActivity());
                if (getActivity() != null && getActivity() instanceof AdminDashboardActivity) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("PersonModel", person);
                    ((AdminDashboardActivity) getActivity()).loadFragment(new AddPersonFragment(), bundle);
                }

            }

            // Deletion waits for confirmation in showDeleteDialog; position is carried along so
            // the adapter row can be removed afterwards.
            @Override
            public void onDelete(PersonModel person, int position) {
                AppUtils.dismissProgressDialog(getActivity());
                showDeleteDialog(person, position);
            }
        });
        rvEmployeeList.setAdapter(personAdapter);
        swipeRefreshLayout = getView().findViewById(R.id.swipe_refresh_layout);
        // A swipe calls onRefresh on this fragment.
        swipeRefreshLayout.setOnRefreshListener(this);
        rlViewEmployeesHavingLeaveApprovalRights.setOnClickListener(this);
        loadEmployees();

    }

    /**
     * Installs the toolbar as the activity's action bar so the search menu from
     * onCreateOptionsMenu appears in it. The navigation icon delegates to the activity's back
     * handling.
     */
    private void setupToolbar() {
        toolbar = getView().findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.toolbar_title_registered_employees));
        ((AdminDashboardActivity) Objects.requireNonNull(getActivity())).setSupportActionBar(toolbar);
        Objects.requireNonNull(((AdminDashboardActivity) getActivity()).getSupportActionBar()).setDisplayShowHomeEnabled(true);
        Objects.requireNonNull(((AdminDashboardActivity) getActivity()).getSupportActionBar()).setDisplayHomeAsUpEnabled(false);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AdminDashboardActivity) Objects.requireNonNull(getActivity())).onBackPressed();
            }
        });
    }

    /**
     * Wraps an already loaded list as a one-item Flowable so loadLeaveCounts can reuse the same
     * flatMap and toList fan-out used for the database reads.
     */
    private Flowable<List<PersonModel>> observePersonList(final ArrayList<PersonModel> personArrayList) {
        return Flowable.create(emitter -> {
            emitter.onNext(personArrayList);
            emitter.onComplete();
        }, BackpressureStrategy.DROP);
    }

    /**
     * Both buttons get null listeners here and are replaced in onShow, because a builder listener
     * would close the dialog on any click. This way the dialog stays open when the network check
     * fails.
     */
    private void showDeleteDialog(final PersonModel person, final int position) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(Objects.requireNonNull(getActivity()), R.style.CustomDialogTheme);
        builder.setTitle(getString(R.string.alert_title_delete_person));
        builder.setMessage(getString(R.string.alert_message_delete_person))
                .setPositiveButton(getString(R.string.action_yes), null)
                .setNegativeButton(getString(R.string.action_no), null);

        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface) {

                // The buttons are looked up inside onShow because they exist only once the dialog
                // is shown.
                Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        if (AppUtils.isNetworkAvailable(Objects.requireNonNull(getActivity()))) {
                            dialog.dismiss();
                            AppUtils.showProgressDialog(getActivity());
                            //Delete employee data
                            LeaveApplication.usersReference.e(Prefs.getString("KEY_COMPANY_CODE", "")).e(person.getFirebaseKey()).removeValue().addOnSuccessListener(new OnSuccessListener<Void>() {
                                // Dependent data is removed only after the user record deletion
                                // succeeds. The image, allocation and leave deletions are started
                                // without waiting for or checking their results.
                                @Override
                                public void onSuccess(Void aVoid) {
                                    Toast.makeText(getActivity(), UserListFragment2.this.getString(R.string.msg_person_deleted_successfully), Toast.LENGTH_SHORT).show();
                                    // Only a non-blank profile image name triggers a storage
                                    // delete, using the company code, the person's
                                    // userType_mobileNo and the image name as path segments.
                                    if (person.getProfileImageName() != null && person.getProfileImageName().trim().length() > 0) {
                                        //Delete profile image of the deleted employee
                                        LeaveApplication.profileImageStorage.child(Prefs.getString("KEY_COMPANY_CODE", "")).child(person.getUserType_mobileNo()).child(person.getProfileImageName()).delete();
                                    }
                                    //Delete leave type allocations of the deleted employee
                                    LeaveApplication.allocationsReference.e(Prefs.getString("KEY_COMPANY_CODE", "")).e(person.getFirebaseKey()).removeValue();
                                    //Delete leave records of the deleted employee
                                    LeaveApplication.leavesReference.e(Prefs.getString("KEY_COMPANY_CODE", "")).e(person.getFirebaseKey()).removeValue();
                                    if (personAdapter != null) {
                                        // The row is removed by the position captured when the
                                        // delete was requested. The subtitle then uses the
                                        // adapter's remaining count; for example, 5 employees
                                        // minus one gives "4 employee(s)".
                                        personAdapter.removeAt(position);
                                        toolbar.setSubtitle(String.valueOf(personAdapter.getPersonCount()).concat(" employee(s)"));
                                    }
                                    AppUtils.hideProgressDialog();
                                }
                            }).addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(Exception e) {
                                    // On failure nothing is removed locally and the list keeps the
                                    // person.
                                    AppUtils.hideProgressDialog();
                                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else {
                            AppUtils.showNoInternetMessage(getActivity());
                        }

                    }
                });

                Button button1 = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                button1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        });
        // The dialog closes only through its two buttons: back presses and outside touches are
        // ignored.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Second stage: reads each person's allocated leave total for currentDate, then replaces the
     * adapter contents with personArrayList.
     */
    private void loadLeaveCounts(final ArrayList<PersonModel> personArrayList) {

        observePersonList(personArrayList).flatMap(persons -> Flowable.fromIterable(persons)).flatMap(personModel -> observeLeaveTypes(personModel)).toList()
                .subscribe((io.reactivex.functions.Consumer<List<Pair<PersonModel, Double>>>) pairs -> {
                    AppUtils.hideProgressDialog();
                    ArrayList<PersonModel> personModelList = new ArrayList<>();
                    // If the allocation stage yields no pairs, the adapter is not updated.
                    if (pairs.size() > 0) {
                        for (Pair<PersonModel, Double> pair : pairs) {
                            PersonModel person = pair.first;
                            person.setTotalAlloctedLeaves(pair.second);
                            personModelList.add(person);
                        }
                        personAdapter.replaceData(personArrayList);
                    }
                });
    }

    /**
     * Reads the allocation data selected by the company code, the person's key, currentDate and
     * "leaveTypes", and lets AllocatedDaysLoader emit the (person, Double) pair.
     */
    private Flowable<Pair<PersonModel, Double>> observeLeaveTypes(final PersonModel personModel) {

        return Flowable.create(emitter -> LeaveApplication.allocationsReference.e(Prefs.getString("KEY_COMPANY_CODE", "")).e(personModel.getFirebaseKey()).e(currentDate).e("leaveTypes")
                .addListenerForSingleValueEvent(new AllocatedDaysLoader(this, personModel, emitter)), BackpressureStrategy.DROP);
    }

    /**
     * Same shape as observeLeaveTypes but for leave records, selected by the company code, the
     * person's key and currentDate. LeaveRecordsListener emits one pair, then completes.
     */
    private Flowable<Pair<PersonModel, ArrayList<LeaveModel>>> observeLeaveRecords(final PersonModel personModel) {

        return Flowable.create(emitter -> LeaveApplication.leavesReference.e(Prefs.getString("KEY_COMPANY_CODE", "")).e(personModel.getFirebaseKey()).e(currentDate)
                .addListenerForSingleValueEvent(new LeaveRecordsListener(personModel, emitter)), BackpressureStrategy.DROP);
    }

    /**
     * The order matters. Data is cleared first so stale rows vanish. The search close button is
     * then clicked so its listener clears any query. Only after that are the employees reloaded.
     */
    public void refreshList() {
        if (personAdapter != null) {
            personAdapter.clearData();
        }
        if (searchView != null) {
            ((ImageView) searchView.findViewById(R.id.search_close_btn)).performClick();
        }
        loadEmployees();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_list_to_check_leave_records, container, false);
        // Returning true consumes every touch on the root view, so touches do not fall through to
        // views behind this fragment.
        view.setOnTouchListener(new View.OnTouchListener() {

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return true;
            }

        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // setupToolbar must precede setupRecyclerView, because the load started there later writes
        // the employee count to toolbar's subtitle.
        setupToolbar();
        setupRecyclerView();
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search, menu);
        //Getting the instance of the searchable manager from search service
        SearchManager searchManager = (SearchManager) Objects.requireNonNull(getActivity()).getSystemService(Context.SEARCH_SERVICE);
        //Getting the menu item value by menu item id
        final MenuItem searchItem = menu.findItem(R.id.action_search);
        //Getting the action view of the search item (which is opened in the toolbar)
        searchView = (SearchView) searchItem.getActionView();
        //Setting hint for the search item
        searchView.setQueryHint(getString(R.string.hint_search_employee));
        //Setting the searchable information for the searchable manager
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        //increase max width of the searchview, to fill the toolbar/action bar
        searchView.setMaxWidth(Integer.MAX_VALUE);
        //Adding on query text listener with anonymous class
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            // Filtering runs on every keystroke and on submit. Returning false leaves SearchView's
            // own default handling in place.
            @Override
            public boolean onQueryTextChange(String s) {
                if (personAdapter != null) {
                    personAdapter.getFilter().filter(s);
                }
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String s) {
                if (personAdapter != null) {
                    personAdapter.getFilter().filter(s);
                }
                return false;
            }
        });
        //Adding click event to the close button (while collapsing the search, and erasing the search query)
        ImageView closeButton = searchView.findViewById(R.id.search_close_btn);

        // Replaces the default close behaviour by clearing the query text and collapsing the
        // search item. refreshList relies on this listener when it clicks the button.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText et = searchView.findViewById(R.id.search_src_text);
                //Clear query
                et.setText("");
                searchView.setQuery("", false);
                searchView.onActionViewCollapsed();
                //Sets the initial state of the searchitem
                searchItem.collapseActionView();
            }
        });

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The item with id item_settings is the one hidden, despite the variable name; a menu
        // without it is left unchanged.
        MenuItem searchItem = menu.findItem(R.id.item_settings);
        if (searchItem != null) {
            searchItem.setVisible(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //ตั้งค่าการแสดง Option ที่บาร์ด้านบน
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroyView() {
        // Adapter rows are dropped when the view goes away, so the list is rebuilt by the next
        // load from setupRecyclerView.
        if (personAdapter != null) {
            personAdapter.clearData();
        }
        super.onDestroyView();
    }

    @Override
    public void onRefresh() {
        // The swipe spinner is stopped at once; the progress dialog shown by loadEmployees
        // indicates loading instead.
        swipeRefreshLayout.setRefreshing(false);
        refreshList();
    }

    @Override
    public void onClick(View v) {
        // Only the approval-rights row is handled here. Any other view is ignored, and the target
        // fragment gets no bundle.
        if (v.getId() == R.id.rl_view_employees_having_leave_approval_rights) {
            if (getActivity() != null && getActivity() instanceof AdminDashboardActivity) {
                ((AdminDashboardActivity) getActivity()).loadFragment(new ApprovalRightsFragment(), null);
            }
        }
    }

}
