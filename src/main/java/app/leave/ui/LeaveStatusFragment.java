/*
 * Shows one employee's leave status: a header with name, designation and photo, a horizontal list
 * of per-type leave balances for a chosen year, and three tabs of leave requests split by status.
 * The person comes from the fragment arguments in onCreateView, and the year label is filled in
 * onActivityCreated. Both query builders read these two values, so refreshLeaveBalances only works
 * after that setup. It chains a leave-types query into one used-days query per type, subtracts
 * used days from allocated days, and shows the results behind a leading total row. Picking a year
 * from the options menu rewrites the label, reloads the balances and refreshes the first tab.
 */
package app.leave.ui;

import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;

import app.adapter.LeaveTypeAdapter2;
import app.leave.util.AppConstants;
import app.leave.util.AppUtils;
import app.leave.util.Prefs;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;

import in.belralia.leaveapplication.R;
import in.belralia.leaveapplication.activity.AdminDashboardActivity;
import in.belralia.leaveapplication.activity.UserDashboardActivity;
import in.belralia.leaveapplication.application.LeaveApplication;
import in.belralia.leaveapplication.model.LeaveTypeModel;
import in.belralia.leaveapplication.model.PersonModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/**
 * Needs a serializable PersonModel under the "PersonModel" argument key and a host that is one of
 * the two dashboard activities for the toolbar to be wired.
 */
public class LeaveStatusFragment extends Fragment {
    /**
     * Single source of the selected year: each balance query reads its trimmed text when it is
     * subscribed, so it must be set before any refresh.
     */
    public TextView financialYearText;
    private PersonModel person;
    private ViewPager viewPager;
    private RecyclerView leaveTypesList;
    private LeaveStatusPagerAdapter pagerAdapter;
    /**
     * Formats today's date once in onActivityCreated to give the year label its starting value.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat(AppConstants.YEAR_FORMAT, Locale.US);
    public boolean isFirstLoad = false;
    /**
     * Stays null when the ads-blocked preference is set, which is why showInterstitialAd checks
     * for null first.
     */
    private InterstitialAd interstitialAd = null;

    /**
     * Nothing is queried until subscription. The lambda then reads the company code preference,
     * the person's key and the current year text, and registers a single-value listener.
     * LeaveTypesListener2 emits exactly one list (empty if the node is missing) and completes, so
     * downstream flatMap sees a finite stream.
     */
    private Flowable<List<LeaveTypeModel>> loadLeaveTypes() {
        return Flowable.create(p -> {
            LeaveApplication.allocationsReference.e(Prefs.getString("KEY_COMPANY_CODE", "")).e(person.getFirebaseKey())
                    .e(financialYearText.getText().toString().trim()).e("leaveTypes").addListenerForSingleValueEvent(new LeaveTypesListener2(LeaveStatusFragment.this, p));
        }, BackpressureStrategy.DROP);
    }

    /**
     * Attaches the layout's toolbar as the host's action bar with an up arrow that triggers the
     * host's back handling. Any host other than the two dashboard types leaves the toolbar
     * unattached. Calling this before onActivityCreated would fail, because getView() is still
     * null then.
     */
    private void setupToolbar() {
        Toolbar toolbar = getView().findViewById(R.id.toolbar);
        if (getActivity() != null && getActivity() instanceof UserDashboardActivity) {

            ((UserDashboardActivity) Objects.requireNonNull(getActivity())).setSupportActionBar(toolbar);
            Objects.requireNonNull(((UserDashboardActivity) getActivity()).getSupportActionBar()).setDisplayShowHomeEnabled(true);
            Objects.requireNonNull(((UserDashboardActivity) getActivity()).getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((UserDashboardActivity) Objects.requireNonNull(getActivity())).onBackPressed();
                }
            });

        } else if (getActivity() != null && getActivity() instanceof AdminDashboardActivity) {

            ((AdminDashboardActivity) Objects.requireNonNull(getActivity())).setSupportActionBar(toolbar);
            Objects.requireNonNull(((AdminDashboardActivity) getActivity()).getSupportActionBar()).setDisplayShowHomeEnabled(true);
            Objects.requireNonNull(((AdminDashboardActivity) getActivity()).getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((AdminDashboardActivity) Objects.requireNonNull(getActivity())).onBackPressed();
                }
            });
        }
    }

    /**
     * Queries this person's leaves for the current year text, filtered to entries whose leaveType
     * child equals this type's name. ApprovedLeaveCounter receives the emitter, which is typed to
     * carry a (type, used days) pair back to refreshLeaveBalances.
     */
    private Flowable<Pair<LeaveTypeModel, Double>> loadUsedDays(LeaveTypeModel leaveType) {
        return Flowable.create(p -> {
            LeaveApplication.leavesReference.e(Prefs.getString("KEY_COMPANY_CODE", "")).e(person.getFirebaseKey())
                    .e(financialYearText.getText().toString().trim()).orderByChild("leaveType").equalTo(leaveType.getLeaveType())
                    .addListenerForSingleValueEvent(new ApprovedLeaveCounter(LeaveStatusFragment.this, leaveType, p));
        }, BackpressureStrategy.DROP);
    }

    /**
     * Does nothing when the ad was never created or when the b() check on it fails.
     */
    public void showInterstitialAd() {
        if (interstitialAd != null && interstitialAd.b()) {
            interstitialAd.c();
        }
    }

    /**
     * Without a network it only shows the no-internet message and keeps the current list.
     */
    public void refreshLeaveBalances() {
        if (AppUtils.isNetworkAvailable(Objects.requireNonNull(getActivity()))) {
            // flatMap fans the type list out into one used-days query per type. toList then waits
            // until every inner query has completed, so the subscriber runs once with all pairs.
            // The pairs arrive in completion order, not the order of the stored types. Any
            // cancelled query ends the whole chain in the error toast.
            loadLeaveTypes().flatMap(list -> Flowable.fromIterable(list)).flatMap(leaveType -> loadUsedDays(leaveType)).toList().subscribe(list -> {
                ArrayList<LeaveTypeModel> leaveTypes = new ArrayList<>();
                if (list.size() > 0) {
                    for (Pair<LeaveTypeModel, Double> pair : list) {
                        LeaveTypeModel leaveType = pair.first;
                        double usedDays = pair.second;
                        // Available days are allocated minus used. For example, allocated 10 with
                        // 3 used gives 7.
                        leaveType.setAvailableDays(leaveType.getAllocatedDays() - usedDays);
                        leaveTypes.add(leaveType);
                    }
                }
                // The total row is added only when at least one type exists. An empty result still
                // replaces the adapter, which clears the list.
                if (leaveTypes.size() > 0) {
                    double totalAvailable = 0;
                    double totalAllocated = 0;

                    for (LeaveTypeModel model : leaveTypes) {
                        totalAvailable += model.getAvailableDays();
                        totalAllocated += model.getAllocatedDays();
                    }
                    LeaveTypeModel leaveTypeModel = new LeaveTypeModel();
                    leaveTypeModel.setLeaveType("Total");
                    leaveTypeModel.setAvailableDays(totalAvailable);
                    leaveTypeModel.setAllocatedDays(totalAllocated);
                    // Inserted at index 0 so the total shows first. For example, types 10/7 and
                    // 5/4 (allocated/available) give a "Total" row of 15 allocated and 11
                    // available.
                    leaveTypes.add(0, leaveTypeModel);
                }
                leaveTypesList.setAdapter(new LeaveTypeAdapter2(getActivity(), leaveTypes));
            }, error -> Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show());
        } else {
            AppUtils.showNoInternetMessage(getActivity());
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstance) {
        // Only inflates the view here; finding views and loading data wait for onActivityCreated,
        // where getView() is available.
        View view = inflater.inflate(R.layout.fragment_admin_check_employee_wise_leave_report_master, viewGroup, false);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // person stays null when no arguments are set, and onActivityCreated would then fail
            // on person.getFirebaseKey().
            person = (PersonModel) bundle.getSerializable("PersonModel");
        }

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Only called because onCreate enables setHasOptionsMenu.
        inflater.inflate(R.menu.menu_date, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The ad is created and requested only when the ads-blocked preference is false (the
        // default).
        if (!Prefs.getBoolean("KEY_IS_ADS_BLOCKED", false)) {
            interstitialAd = new InterstitialAd(Objects.requireNonNull(getActivity()));
            interstitialAd.setAdUnitId(getResources().getString(R.string.INTERSTITIAL_ID6));
            com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder()
                    .a();
            interstitialAd.loadAd(adRequest);
        }

        setupToolbar();
        CollapsingToolbarLayout collapsingToolbar = getView().findViewById(R.id.collapsing_toolbar);
        collapsingToolbar.setTitle("Leave Status");
        // A transparent expanded title leaves the "Leave Status" text visible only once the
        // toolbar collapses.
        collapsingToolbar.setExpandedTitleColor(getResources().getColor(android.R.color.transparent));
        ImageView profile = getView().findViewById(R.id.iv_user_profile_image);
        TextView employeeNameTextView = getView().findViewById(R.id.tv_employee_name);
        TextView employeeDesignationTextView = getView().findViewById(R.id.tv_person_designation);
        financialYearText = getView().findViewById(R.id.tv_financial_year);
        leaveTypesList = getView().findViewById(R.id.rv_leave_types_along_with_pending_days);
        leaveTypesList.setHasFixedSize(true);
        // A horizontal manager, so the divider below uses the same orientation and separates items
        // side by side.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        leaveTypesList.setLayoutManager(linearLayoutManager);
        androidx.recyclerview.widget.DividerItemDecoration dividerItemDecoration = new androidx.recyclerview.widget.DividerItemDecoration(leaveTypesList.getContext(), linearLayoutManager.getOrientation());
        leaveTypesList.addItemDecoration(dividerItemDecoration);

        // Must run before refreshLeaveBalances at the end of this method, because both queries
        // read this label.
        financialYearText.setText(dateFormat.format(new Date()));
        viewPager = getView().findViewById(R.id.vpPager);
        pagerAdapter = new LeaveStatusPagerAdapter(getChildFragmentManager());

        // Each tab gets its own instance built from the person's key and a status string:
        // "PENDING", "APPROVE" or "REJECT".
        pagerAdapter.addFragment(EmployeeLeaveFragment.newInstance(person.getFirebaseKey(), "PENDING"), "PENDING");
        pagerAdapter.addFragment(EmployeeLeaveFragment.newInstance(person.getFirebaseKey(), "APPROVE"), "APPROVE");
        pagerAdapter.addFragment(EmployeeLeaveFragment.newInstance(person.getFirebaseKey(), "REJECT"), "REJECT");
        viewPager.setAdapter(pagerAdapter);
        // With three pages, a limit of 3 keeps every tab alive, so the tags recorded in
        // instantiateItem keep pointing at existing fragments.
        viewPager.setOffscreenPageLimit(3);
        TabLayout mTabLayout = getView().findViewById(R.id.tab_layout);
        mTabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        mTabLayout.setupWithViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int i) {

            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                Fragment fragment = pagerAdapter.getFragmentAt(position);
                if (fragment != null) {
                    // Calls onResume by hand on the newly selected tab so it reloads, since
                    // switching pages does not change the fragment's lifecycle state.
                    fragment.onResume();
                }
            }
        });


        employeeDesignationTextView.setText(person.getDesignation());
        employeeNameTextView.setText(person.getName());

        // A blank or whitespace-only image URL falls back to the overload without a URL, which
        // uses only the default profile drawable.
        if (person.getProfileImage() != null && person.getProfileImage().trim().length() > 0) {
            AppUtils.loadImage(getActivity(), person.getProfileImage(), profile, androidx.core.content.ContextCompat.getDrawable(Objects.requireNonNull(getActivity()), R.drawable.img_module_user_profile));
        } else {
            AppUtils.loadImage(getActivity(), profile, androidx.core.content.ContextCompat.getDrawable(Objects.requireNonNull(getActivity()), R.drawable.img_module_user_profile));
        }
        refreshLeaveBalances();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides items that this fragment's menu does not handle, if any of them are present in the
        // combined menu.
        MenuItem pMenu = menu.findItem(R.id.item_settings);
        if (pMenu != null)
            pMenu.setVisible(false);

        MenuItem pSearchItem1 = menu.findItem(R.id.action_search);
        if (pSearchItem1 != null)
            pSearchItem1.setVisible(false);

        MenuItem pItemRefresh = menu.findItem(R.id.item_refresh);
        if (pItemRefresh != null)
            pItemRefresh.setVisible(false);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.item_choose_year) {
            String date = financialYearText.getText().toString().trim();
            // Get Current Date
            final Calendar c = Calendar.getInstance();
            // The label must parse as an integer, or Integer.valueOf throws NumberFormatException
            // before the dialog opens.
            int mYear = Integer.valueOf(date);
            // The constructor is seeded with the current calendar year and month. Only the
            // selected year is used in onDateSet; the month is ignored.
            com.whiteelephant.monthpicker.MonthPickerDialog.Builder mMonthPicker = new com.whiteelephant.monthpicker.MonthPickerDialog.Builder(
                    getActivity(), new com.whiteelephant.monthpicker.MonthPickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(int selectedMonth, int selectedYear) {
                    financialYearText.setText(String.valueOf(selectedYear));
                    // The label is rewritten first, because refreshLeaveBalances and the tab
                    // queries read the year from it.
                    refreshLeaveBalances();

                    // When tab 0 is already showing, it is resumed directly. Otherwise
                    // setCurrentItem(0) fires onPageSelected, which resumes it.
                    if (viewPager.getCurrentItem() == 0) {
                        Fragment fragment = pagerAdapter.getFragmentAt(0);
                        if (fragment != null) {
                            fragment.onResume();
                        }
                    } else {
                        viewPager.setCurrentItem(0);
                    }

                }

            }, c.get(Calendar.YEAR), c.get(Calendar.MONTH));
            // The chained builder calls receive 2000, the year parsed from the label and the
            // current year and month.
            mMonthPicker.a(c.get(Calendar.MONTH));
            mMonthPicker.e(2000);
            mMonthPicker.b(mYear);
            mMonthPicker.c(c.get(Calendar.YEAR));
            mMonthPicker.d(0);
            mMonthPicker.a("Select Financial Year");
            mMonthPicker.a(0, 11);
            mMonthPicker.b(2000, c.get(Calendar.YEAR));
            mMonthPicker.b();
            // Both change listeners are empty; only onDateSet acts on the choice.
            mMonthPicker.a(new com.whiteelephant.monthpicker.MonthPickerDialog.OnMonthChangedListener() {
                @Override
                public void a(int selectedMonth) {
                }
            });

            mMonthPicker.a(new com.whiteelephant.monthpicker.MonthPickerDialog.OnYearChangedListener() {
                @Override
                public void a(int selectedYear) {
                }
            });

            mMonthPicker.a().show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected would not be called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        System.gc();
    }

    /**
     * Class for adapter for view pager which holds three tab.
     * Pending Leaves
     * Approved Leaves
     * Rejected Leaves
     */
    public class LeaveStatusPagerAdapter extends FragmentPagerAdapter {
        /**
         * fragments and titles are parallel lists kept in step by addFragment. getCount, getItem
         * and getPageTitle index both by tab position.
         */
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();
        /**
         * Maps each position to the tag the FragmentManager gave its fragment, filled as pages are
         * instantiated.
         */
        private Map<Integer, String> fragmentTags;
        private FragmentManager fragmentManager;

        LeaveStatusPagerAdapter(FragmentManager fm) {
            super(fm);
            this.fragmentManager = fm;
            this.fragmentTags = new HashMap<>();
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The super call may hand back a fragment the manager already holds rather than the
            // instance from the list, so its tag is recorded to find the live one later.
            Object obj = super.instantiateItem(container, position);
            if (obj instanceof Fragment) {
                Fragment f = (Fragment) obj;
                String tag = f.getTag();
                fragmentTags.put(position, tag);
            }
            return obj;
        }

        /**
         * Add new fragment
         */
        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }

        /**
         * Returns the fragment the manager actually holds for a position, or null if that page has
         * not been instantiated yet. Callers check for null.
         */
        Fragment getFragmentAt(int position) {
            String tag = fragmentTags.get(position);
            if (tag != null) {
                return fragmentManager.findFragmentByTag(tag);
            }
            return null;
        }
    }
}
