/*
 * Shows and manages the leave types allocated to one person for one year. The person comes from
 * the fragment arguments, and onActivityCreated sets up the toolbar and list. setupViews then
 * starts a single read of that person's leave types for the current year, which fills the adapter.
 * The year menu item picks another year, clears the list and reads again. The add button opens
 * AllocateLeaveDialog for the same person and year, and deletes run through
 * DeleteLeaveTypeListener. The shared person and year fields determine every read and write path.
 */
package app.leave.ui;

import android.animation.Animator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.whiteelephant.monthpicker.MonthPickerDialog;

import app.adapter.LeaveTypeAdapter;
import app.leave.util.AppConstants;
import app.leave.util.AppUtils;
import app.leave.util.Prefs;

import in.belralia.leaveapplication.R;
import in.belralia.leaveapplication.activity.AdminDashboardActivity;
import in.belralia.leaveapplication.application.LeaveApplication;
import in.belralia.leaveapplication.model.LeaveTypeModel;
import in.belralia.leaveapplication.model.PersonModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

public class LeaveTypeListFragment extends Fragment implements View.OnClickListener {

    private Toolbar toolbar;
    /**
     * The US locale keeps the formatted year in ASCII digits whatever the device locale is.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat(AppConstants.YEAR_PATTERN, Locale.US);

    /**
     * Holds the selected year, starting with the current one. It selects the database node for
     * reads and delete writes and is passed to the add dialog. It must stay parseable as an
     * integer because the year picker reads it with Integer.valueOf.
     */
    String year = dateFormat.format(new Date());
    /**
     * The field is null until setupViews creates the adapter, so addLeaveType, onDestroy and the
     * delete listeners all check it first.
     */
    public LeaveTypeAdapter adapter;
    /**
     * Stays null when the arguments hold no PersonModel; in that case no toolbar, list or load is
     * set up.
     */
    PersonModel person = null;
    private Button addButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_leave_types, container, false);

        // Consume touches so they don't reach the views underneath
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        view.setBackgroundColor(ContextCompat.getColor(Objects.requireNonNull(getActivity()), android.R.color.white));
        // The reveal needs the laid-out size, so it waits for the first layout pass. The listener
        // removes itself so later layout changes do not replay the animation.
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v,
                                       int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                v.removeOnLayoutChangeListener(this);
                // The circle starts at (20, 20) with radius 0 and grows to the hypotenuse of right
                // and bottom. For example, 1080 and 1920 give about 2203 pixels, enough to cover
                // the whole view from near its top-left corner.
                Animator enterCircularReveal = ViewAnimationUtils.createCircularReveal(v, 20, 20, 0, (int) Math.hypot(right, bottom));
                enterCircularReveal.setInterpolator(new DecelerateInterpolator(2));
                enterCircularReveal.setDuration(1000);
                enterCircularReveal.start();
            }
        });

        return view;
    }

    /**
     * Reads the node once rather than keeping a live listener, and fills the adapter from it. The
     * add button becomes visible only after a successful read and is hidden when offline or
     * cancelled, so allocations can be added only for a year that was read.
     */
    private void loadLeaveTypes() {
        if (AppUtils.isNetworkAvailable(Objects.requireNonNull(getActivity()))) {
            AppUtils.showProgress(getActivity());
            LeaveApplication.allocationsReference.e(Prefs.getString("KEY_COMPANY_CODE", ""))
                    .e(person.getFirebaseKey())
                    .e(year)
                    .e("leaveTypes")
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            AppUtils.hideProgress();
                            addButton.setVisibility(View.VISIBLE);
                            // A missing node leaves the adapter untouched, and the add button
                            // stays visible so the first leave type can be added.
                            if (dataSnapshot.exists()) {
                                ArrayList<LeaveTypeModel> leaveTypes = new ArrayList<>();
                                for (DataSnapshot dataSnapshot1 : dataSnapshot.getChildren()) {
                                    LeaveTypeModel leaveType = dataSnapshot1.getValue(LeaveTypeModel.class);
                                    leaveTypes.add(leaveType);
                                }
                                if (adapter != null) {
                                    adapter.setLeaveTypes(leaveTypes);
                                }

                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {
                            AppUtils.hideProgress();
                            // The database error message is shown in an alert on the activity
                            // before the add button is hidden.
                            AppUtils.showAlert(getActivity(), getString(R.string.title_alert), databaseError.getMessage(), getString(R.string.action_ok));

                            addButton.setVisibility(View.GONE);
                        }
                    });
        } else {
            AppUtils.showNoInternetMessage(getActivity());
            addButton.setVisibility(View.GONE);
        }
    }

    /**
     * Needs getView() to be non-null and the host to be an AdminDashboardActivity, otherwise the
     * cast throws. setYear runs after toolbar is assigned, so it can write the year subtitle.
     */
    private void setupToolbar() {
        toolbar = getView().findViewById(R.id.toolbar);
        toolbar.setTitle("Leave For ".concat(person.getName()));
        setYear(year);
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

    /**
     * Before setupToolbar has run, only the field changes. Afterwards the subtitle is kept in
     * step, for example "Year 2025" if the label resource is "Year".
     */
    private void setYear(String year) {
        this.year = year;
        if (toolbar != null) {
            toolbar.setSubtitle(getString(R.string.label_year)+" "+year);
        }
    }

    /**
     * The order matters here. addButton is bound before loadLeaveTypes because both read callbacks
     * change its visibility. The adapter is attached first so a fast result has somewhere to go.
     */
    private void setupViews() {
        addButton = getView().findViewById(R.id.btn_add_leave_type);
        RecyclerView recyclerView = getView().findViewById(R.id.rv);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), LinearLayoutManager.VERTICAL));
        adapter = new LeaveTypeAdapter(getActivity(), new ArrayList<>(), new DeleteLeaveTypeListener(LeaveTypeListFragment.this));
        recyclerView.setAdapter(adapter);
        addButton.setOnClickListener(this);
        loadLeaveTypes();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The shared submit menu is reused with only the year chooser visible.
        inflater.inflate(R.menu.menu_submit, menu);

        menu.findItem(R.id.item_choose_year).setVisible(true);
        menu.findItem(R.id.item_submit).setVisible(false);

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Adds the model to the list on screen only, without any database write. Before setupViews has
     * created the adapter, it does nothing.
     */
    public void addLeaveType(LeaveTypeModel model) {
        if (adapter != null) {
            adapter.addLeaveType(model);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The interstitial is requested only when the stored preference does not block ads; the
        // inner listener uses the final reference to reach it.
        if (!Prefs.getBoolean("KEY_IS_ADS_BLOCKED", false)) {
            final InterstitialAd interstitialAd = new InterstitialAd(Objects.requireNonNull(getActivity()));
            interstitialAd.setAdUnitId(getResources().getString(R.string.INTERSTITIAL_ID4));
            interstitialAd.loadAd(new com.google.android.gms.ads.AdRequest.Builder().a());

            interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void d() {
                    interstitialAd.c();
                }
            });
        }
        // setupToolbar and setupViews both dereference person. Without a PersonModel argument the
        // screen stays empty, and the add button never gets its click handler.
        Bundle bundle = getArguments();
        if (bundle != null) {
            person = (PersonModel) bundle.getSerializable("PersonModel");
        }
        if (person != null) {
            setupToolbar();
            setupViews();
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides the settings and search items other menus may have added; the null checks cover
        // menus without them.
        MenuItem settingsItem = menu.findItem(R.id.item_settings);
        if (settingsItem != null) {
            settingsItem.setVisible(false);
        }
        MenuItem menuItem = menu.findItem(R.id.action_search);
        if (menuItem != null) {
            menuItem.setVisible(false);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.item_choose_year) {

            final Calendar calendar = Calendar.getInstance();
            // The stored year string is parsed so the picker can be set up with it, next to values
            // taken from today's calendar.
            int selectedYear = Integer.valueOf(year);

            final MonthPickerDialog.Builder builder = new MonthPickerDialog.Builder(getActivity(), new MonthPickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(int selectedMonth, int selectedYear) {
                    setYear(String.valueOf(selectedYear));
                    // Clearing before the reload is needed because loadLeaveTypes leaves the
                    // adapter unchanged when the new year has no data. Without it, the previous
                    // year's rows would stay on screen under the new year's subtitle.
                    if (adapter != null) {
                        adapter.clearLeaveTypes();
                    }
                    loadLeaveTypes();

                }

            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH));

            int onlyMonth = calendar.get(Calendar.MONTH);
            builder.a(onlyMonth);
            builder.e(calendar.get(Calendar.YEAR));
            builder.b(selectedYear);
            builder.c(calendar.get(Calendar.YEAR) + 5);
            builder.d(0);
            builder.a("Select Financial Year");
            builder.a(0, 11);
            builder.b(calendar.get(Calendar.YEAR), calendar.get(Calendar.YEAR) + 5);
            builder.b();
            builder.a(new MonthPickerDialog.OnMonthChangedListener() {
                @Override
                public void a(int i) {

                }
            });
            builder.a(new MonthPickerDialog.OnYearChangedListener() {
                @Override
                public void a(int i) {

                }
            });
            final MonthPickerDialog builtDialog = builder.a();
            builtDialog.show();

        }
        // The superclass result is returned even for the year item, so the selection is not
        // reported as consumed here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu and onPrepareOptionsMenu are not called for this
        // fragment.
        setHasOptionsMenu(true);
    }


    @Override
    public void onDestroy() {
        if (adapter != null) {
            adapter.clearLeaveTypes();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_add_leave_type) {
            // The dialog gets the same person and year the list shows. It is shown through the
            // child fragment manager, so it is tied to this fragment's lifecycle.
            DialogFragment allocateLeavesDialogFragment = AllocateLeaveDialog.newInstance(getActivity(), person, year);
            allocateLeavesDialogFragment.show(getChildFragmentManager(), "AllocateLeavesDialogFragment");
            allocateLeavesDialogFragment.setCancelable(true);
        }
    }

}
