/*
 * Lists every pending leave addressed to the signed-in user, across all users of the stored
 * company code, for one year, and lets the user approve or reject each one. onActivityCreated
 * prepares an optional interstitial ad, then sets up the toolbar and then the list, which starts
 * the first load. A load reads the company's users once, runs one leave query per user for
 * financialYear, gathers the resulting pairs into one list, and fills the adapter and the count
 * badge. financialYear is shared state: it forms the path for both loading and status updates, and
 * changing it through the year picker clears the list and reloads it. A confirmed decision comes
 * back through updateLeaveStatus, which writes the status, drops the row and notifies the
 * employee.
 */
package app.leave.ui;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapter.PendingLeaveAdapter;
import app.leave.util.AppConstants;
import app.leave.util.AppUtils;
import app.leave.util.Prefs;

import com.google.android.gms.tasks.OnSuccessListener;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;

import in.belralia.leaveapplication.R;
import in.belralia.leaveapplication.activity.AdminDashboardActivity;
import in.belralia.leaveapplication.application.LeaveApplication;
import in.belralia.leaveapplication.model.LeaveModel;
import in.belralia.leaveapplication.model.PersonModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class PendingLeavesFragment extends Fragment
        implements View.OnClickListener,SwipeRefreshLayout.OnRefreshListener{


    /**
     * The default year is today's date in YEAR_FORMAT. onClick parses financialYear with
     * Integer.valueOf, so the value must be digits only, for example "2024".
     */
    private SimpleDateFormat yearFormat = new SimpleDateFormat(AppConstants.YEAR_FORMAT, Locale.US);
    private String financialYear = yearFormat.format(new Date());
    /**
     * Stays null until setupRecyclerView runs, hence the null checks before most uses.
     */
    private PendingLeaveAdapter leaveAdapter;

    private SwipeRefreshLayout refreshLayout;
    private RelativeLayout leaveCountLayout;
    private TextView leaveCountText;
    /**
     * Stays null when ads are blocked in Prefs, and showInterstitialAd checks for that.
     */
    private InterstitialAd interstitialAd = null;
    private androidx.appcompat.widget.Toolbar toolbar;
    /**
     * Set only once the options menu is created, so reload checks it before use.
     */
    private SearchView searchView = null;


    public PendingLeavesFragment(){

    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater
                .inflate(R.layout.fragment_all_pending_leaves_applications, container, false);
        // Returning true consumes any touch that no child view handles, so it does not fall
        // through to whatever lies beneath the fragment. The white background keeps that content
        // hidden too.
        view.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        view.setBackgroundColor(androidx.core.content.ContextCompat.getColor(Objects.requireNonNull(getActivity()), android.R.color.white));
        // The reveal needs the laid-out size, so it runs on the first layout and removes itself at
        // once, which makes it play only once.
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                v.removeOnLayoutChangeListener(this);
                int animateStartX = 20;
                int animateStartY = 20;
                // Measuring from the origin to the bottom-right corner overshoots the farthest
                // corner from the start point (20, 20). For a 1080×1920 view the radius is about
                // 2202, so the circle fully covers the screen.
                int finalRadius = (int) Math.hypot(right, bottom);
                Animator revealAnimator =
                        ViewAnimationUtils.createCircularReveal(v, animateStartX, animateStartY, 0,
                                finalRadius);
                revealAnimator.setInterpolator(new DecelerateInterpolator(2f));
                revealAnimator.setDuration(1000);
                revealAnimator.start();


            }
        });
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search, menu);
        // The refresh menu item is hidden because swipe-to-refresh covers that action.
        MenuItem refreshMenu = menu.findItem(R.id.item_refresh);
        refreshMenu.setVisible(false);
        SearchManager searchManager = (SearchManager) Objects.requireNonNull(getActivity())
                .getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchItem.getActionView();
        searchView.setQueryHint(getString(R.string.hint_search_employee));
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        // Without this cap the expanded search field would not stretch across the toolbar.
        searchView.setMaxWidth(Integer.MAX_VALUE);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                // Filtering runs on every keystroke, so the list narrows as the user types.
                leaveAdapter.getFilter().filter(query);
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                leaveAdapter.getFilter().filter(query);
                searchView.clearFocus();
                return false;
            }
        });

        // reload also triggers this button programmatically, to reset and collapse any open search
        // before refilling the list.
        ImageView closeButton = searchView.findViewById(R.id.search_close_btn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText et = searchView.findViewById(R.id.search_src_text);
                //Clear the text from EditText view
                et.setText("");
                searchView.setQuery("", false);
                searchView.onActionViewCollapsed();
                //Collapse the search widget
                searchItem.collapseActionView();
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The ad is prepared only when ads are not blocked; otherwise interstitialAd stays null.
        if (!Prefs.getBoolean("KEY_IS_ADS_BLOCKED", false)) {
            interstitialAd = new InterstitialAd(Objects.requireNonNull(getActivity()));
            interstitialAd.a(getResources().getString(R.string.INTERSTITIAL_ID3));
            com.google.android.gms.ads.AdRequest adRequest =
                    new com.google.android.gms.ads.AdRequest.Builder().a();
            interstitialAd.a(adRequest);
        }
        // The toolbar is set first, because setupRecyclerView starts loading straight away. Both
        // use getView(), which exists by now since onCreateView has already run.
        setupToolbar();
        setupRecyclerView();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides the host activity's settings item while this fragment is showing.
        MenuItem menuItem = menu.findItem(R.id.item_settings);
        if (menuItem != null) {
            menuItem.setVisible(false);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag, onCreateOptionsMenu and onPrepareOptionsMenu are never called, and
        // the search field would not appear.
        setHasOptionsMenu(true);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        System.gc();
    }

    private Flowable<List<PersonModel>> loadPersons() {
        // A single-value listener reads once, so the flowable emits one list of users and
        // completes.
        return Flowable.create(emitter -> LeaveApplication.usersReference
                        .e(Prefs.getString("KEY_COMPANY_CODE", ""))
                        .addListenerForSingleValueEvent(new PersonsLoadListener(PendingLeavesFragment.this, emitter)),
                BackpressureStrategy.DROP);
    }


    @SuppressLint("CheckResult")
    private void loadPendingLeaves() {
        // When offline, only the no-internet message is shown; the current list and badge stay as
        // they are.
        if (AppUtils.isNetworkAvailable(Objects.requireNonNull(getActivity()))) {
            AppUtils.showProgress(getActivity());
            // one request per employee, collected into a single list of (employee, pending leaves)
            loadPersons()
                    .flatMap(Lists -> Flowable.fromIterable(Lists))
                    .flatMap(this::loadLeavesForPerson)
                    .toList()
                    .subscribe(list -> {
                        // Each per-user query answers independently, so pairs arrive in any order.
                        // toList waits until every query completes, which means one failed query
                        // sends the whole load to the error handler. For example, three users give
                        // three pairs, even when some pairs hold no leaves.
                        AppUtils.hideProgress();
                        if (list.size() > 0) {
                            for (Pair<PersonModel, ArrayList<LeaveModel>> pair : list) {
                                leaveAdapter.addAllLeaves(pair.second);
                            }
                        }


                        if (leaveAdapter != null) {
                            leaveAdapter.notifyDataSetChanged();
                        }
                        // The badge is shown only when something was loaded. Callers hide it
                        // beforehand, so an empty result leaves it hidden.
                        if (leaveAdapter != null && leaveAdapter.getAllLeavesCount() > 0) {
                            leaveCountLayout.setVisibility(View.VISIBLE);
                            leaveCountText.setText(String.valueOf(leaveAdapter.getAllLeavesCount()));
                        }
                    }, error -> {
                        AppUtils.hideProgress();
                        Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
                    });

        } else {
            AppUtils.showNoInternet(getActivity());
        }

    }

    private void setupRecyclerView() {
        leaveCountLayout = getView().findViewById(R.id.rl_total_leave_application_count);
        leaveCountText = getView().findViewById(R.id.tv_total_leave_application_count);
        // The badge is hidden until a load finds at least one leave.
        leaveCountLayout.setVisibility(View.GONE);
        FloatingActionButton financialYearChooserBtn =
                getView().findViewById(R.id.fab_choose_financial_year);

        RecyclerView leaveRv = getView().findViewById(R.id.rv_leave_requests);
        leaveRv.setHasFixedSize(true);
        leaveRv.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The action listener is built with this fragment, so confirmed decisions return through
        // updateLeaveStatus.
        leaveAdapter = new PendingLeaveAdapter(this, new ArrayList<>(), new LeaveActionListener(this));
        leaveRv.setAdapter(leaveAdapter);
        financialYearChooserBtn.setOnClickListener(this);
        refreshLayout = getView().findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setOnRefreshListener(PendingLeavesFragment.this);

        loadPendingLeaves();
    }


    private void setupToolbar() {
        toolbar = getView().findViewById(R.id.toolbar);
        toolbar.setTitle("Teams Pending Leaves");
        // Setting the year here fills the subtitle, because toolbar has just been assigned.
        setFinancialYear(financialYear);
        // Action-bar setup is skipped when the host is not an AppCompatActivity. Navigation clicks
        // are then left without a handler.
        if (getActivity() != null && getActivity() instanceof AppCompatActivity) {
            ((AppCompatActivity) Objects.requireNonNull(getActivity())).setSupportActionBar(toolbar);
            Objects.requireNonNull(((AppCompatActivity) getActivity()).getSupportActionBar()).setDisplayShowHomeEnabled(true);
            Objects.requireNonNull(((AppCompatActivity) getActivity()).getSupportActionBar()).setDisplayHomeAsUpEnabled(false);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((AppCompatActivity) Objects.requireNonNull(getActivity())).onBackPressed();
                }
            });
        }
    }


    /**
     * Called by ConfirmYesListener once the user confirms. It writes three fields to the leave's
     * record, using the company code, the employee key and the leave key set by
     * EmployeeLeavesLoadListener, plus the current financialYear. On approval the reject reason is
     * written as null, which the Realtime Database treats as removing that field.
     */
    void updateLeaveStatus(LeaveModel leaveModel, int position, boolean isLeaveApproved) {
        if (AppUtils.isNetworkAvailable(Objects.requireNonNull(getActivity()))) {
            HashMap<String, Object> updateMap = new HashMap<>();
            updateMap.put("leaveStatus",
                    (isLeaveApproved ? "APPROVE" : "REJECT"));
            updateMap.put("leaveRejectReason",
                    (isLeaveApproved ? null : leaveModel.getLeaveRejectReason()));
            SimpleDateFormat sdf = new SimpleDateFormat(AppConstants.LEAVE_ACTION_DATE_FORMAT, Locale.US);
            updateMap.put("leaveApproveRejectDate", sdf.format(new Date()));
            AppUtils.showProgress(Objects.requireNonNull(getActivity()));
            LeaveApplication.leavesReference
                    .e(Prefs.getString("KEY_COMPANY_CODE", ""))
                    .e(leaveModel.getEmployeeFirebaseKey()).e(financialYear)
                    .e(leaveModel.getFirebaseKey()).updateChildren(updateMap).addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    AppUtils.hideProgress();
                    if (leaveAdapter != null) {
                        // The position captured when the dialog opened selects the row to drop.
                        leaveAdapter.removeLeaveAt(position);
                    }
                    // The count follows the adapter after removal. For example, two leaves left
                    // show "2", and removing the last one hides the badge.
                    if (leaveAdapter != null && leaveAdapter.getAllLeavesCount() > 0) {
                        leaveCountText.setText(String.valueOf(leaveAdapter.getAllLeavesCount()));
                    } else {
                        leaveCountLayout.setVisibility(View.GONE);
                    }
                    // The approver shown in the text is the person the request was sent to, and
                    // the leave type is lowercased. The last argument joins the company code and
                    // the employee key with "_".
                    AppUtils.showNotification(getActivity(), "Leave",
                            isLeaveApproved ?
                                    "Leave Approved" :
                                    "Leave Rejected",
                            isLeaveApproved ?
                                    "Your " + leaveModel.getLeaveType().toLowerCase()
                                            + " for " + leaveModel.getFromDate()
                                            + " - " + leaveModel.getToDate()
                                            + " date has been approved by "
                                            + leaveModel.getNameOfEmployeeToWhomLeaveRequestSend()
                                            + ". Kindly check." :
                                    "Your " + leaveModel.getLeaveType().toLowerCase()
                                            + " for " + leaveModel.getFromDate()
                                            + " - " + leaveModel.getToDate()
                                            + " date has been rejected by "
                                            + leaveModel.getNameOfEmployeeToWhomLeaveRequestSend()
                                            + ". Kindly check.", "",
                            Prefs.getString("KEY_COMPANY_CODE", "") + "_" + leaveModel.getEmployeeFirebaseKey());
                    // The ad is offered only after a successful update.
                    showInterstitialAd();
                }
            }).addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    // On failure the row and the count stay as they were, so the user can try
                    // again.
                    AppUtils.hideProgress();
                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });

        } else {
            AppUtils.showNoInternet(getActivity());
        }
    }

    private Flowable<Pair<PersonModel, ArrayList<LeaveModel>>> loadLeavesForPerson(PersonModel person) {
        // Uses the same path as updateLeaveStatus without the final leave key, so all of one
        // user's leaves for financialYear are read in a single query.
        return Flowable.create(emitter -> LeaveApplication.leavesReference.e(Prefs.getString("KEY_COMPANY_CODE", "")).e(person.getFirebaseKey()).e(financialYear)
                        .addListenerForSingleValueEvent(new EmployeeLeavesLoadListener(PendingLeavesFragment.this, person,
                                emitter)),
                BackpressureStrategy.DROP);
    }


    private void setFinancialYear(String financialYear) {
        this.financialYear = financialYear;
        // The null check lets the year be stored before the toolbar exists; the subtitle is then
        // filled in by setupToolbar.
        if (toolbar != null) {
            toolbar.setSubtitle(getString(R.string.label_year).concat(" ").concat(financialYear));
        }
    }

    private void showInterstitialAd(){
        // Does nothing when ads are blocked, since no ad object was created.
        if (interstitialAd != null){
            if (interstitialAd.b()){
                interstitialAd.c();
            }
        }
    }



    /**
     * Resets the badge to hidden and "0", empties the adapter and collapses any open search before
     * loading again. This keeps a refresh from stacking new rows on top of old ones.
     */
    public void reload(){
            leaveCountLayout.setVisibility(View.GONE);
            leaveCountText.setText(String.valueOf(0));
            if (leaveAdapter != null) {
                leaveAdapter.clearAllLeaves();
            }
            if (searchView != null){
                ImageView closeButton = searchView.findViewById(R.id.search_close_btn);
                closeButton.performClick();
            }
            loadPendingLeaves();
    }



    @Override
    public void onClick(View view) {
        // Opens a month-and-year picker preset to the current month and year.
        if (view.getId() == R.id.fab_choose_financial_year) {
            Calendar calendar = Calendar.getInstance();
            // The current year string becomes a number, for example "2024" gives 2024, so it can
            // be handed to the picker.
            int DEFAULT_FINANCIAL_YEAR = Integer.valueOf(financialYear);
            com.whiteelephant.monthpicker.MonthPickerDialog.Builder builder =
                    new com.whiteelephant.monthpicker.MonthPickerDialog.Builder(getActivity(),
                            new com.whiteelephant.monthpicker.MonthPickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(int selectedMonth, int selectedYear) {
                                    setFinancialYear(String.valueOf(selectedYear));
                                    if (leaveAdapter != null) {
                                        leaveAdapter.clearAllLeaves();
                                    }
                                    leaveCountLayout.setVisibility(View.GONE);
                                    loadPendingLeaves();

                                }
                            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH));
            builder.a(calendar.get(Calendar.MONTH));
            builder.e(2015);
            builder.b(DEFAULT_FINANCIAL_YEAR);
            builder.c(calendar.get(Calendar.YEAR) + 5);
            builder.d(0);
            builder.a("Select Financial Year");
            builder.a(0, 11);
            builder.b(2015, calendar.get(Calendar.YEAR) + 5);
            builder.b();
            builder.a(new com.whiteelephant.monthpicker.MonthPickerDialog.OnMonthChangedListener() {
                @Override
                public void a(int selectedMonth) {

                }
            });
            builder.a(new com.whiteelephant.monthpicker.MonthPickerDialog.OnYearChangedListener() {
                @Override
                public void a(int selectedYear) {

                }
            });
            builder.a().show();
        }
    }

    @Override
    public void onRefresh() {
        // The swipe spinner is stopped at once, because loadPendingLeaves shows its own progress
        // indicator.
        refreshLayout.setRefreshing(false);
        reload();

    }
}
