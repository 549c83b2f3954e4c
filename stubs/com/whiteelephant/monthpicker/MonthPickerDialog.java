/*
 * Stand-in for MonthPickerDialog of the com.whiteelephant month-and-year picker library (not
 * served here). Written from this app's calls: the builder answers to both the names the callers
 * use (shrunk a(int), e(int), ...) and the library's own names (setActivatedMonth, setMinYear,
 * ...); each shrunk name delegates to the named one.
 */
package com.whiteelephant.monthpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.DateFormatSymbols;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

/**
 * A dialog with a month wheel and a year wheel (the month wheel is hidden in year-only mode). OK
 * reports the selected month (0 = January) and year to the OnDateSetListener.
 */
public class MonthPickerDialog extends AlertDialog {

    /**
     * Called with the chosen month (0-11) and year when OK is pressed. Implement either name.
     */
    public interface OnDateSetListener {
        default void onDateSet(int selectedMonth, int selectedYear) {
            a(selectedMonth, selectedYear);
        }

        default void a(int selectedMonth, int selectedYear) {
        }
    }

    /**
     * Called whenever the month wheel moves. Implement either name.
     */
    public interface OnMonthChangedListener {
        default void onMonthChanged(int selectedMonth) {
            a(selectedMonth);
        }

        default void a(int selectedMonth) {
        }
    }

    /**
     * Called whenever the year wheel moves. Implement either name.
     */
    public interface OnYearChangedListener {
        default void onYearChanged(int selectedYear) {
            a(selectedYear);
        }

        default void a(int selectedYear) {
        }
    }

    private final NumberPicker monthPicker;
    private final NumberPicker yearPicker;

    private MonthPickerDialog(Context context, final Builder builder) {
        super(context);
        if (builder.title != null) {
            setTitle(builder.title);
        }

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);

        monthPicker = new NumberPicker(context);
        String[] monthNames = new DateFormatSymbols(Locale.getDefault()).getShortMonths();
        monthPicker.setMinValue(builder.minMonth);
        monthPicker.setMaxValue(builder.maxMonth);
        monthPicker.setDisplayedValues(Arrays.copyOfRange(monthNames, builder.minMonth, builder.maxMonth + 1));
        monthPicker.setValue(clamp(builder.activatedMonth, builder.minMonth, builder.maxMonth));
        monthPicker.setWrapSelectorWheel(false);
        monthPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (builder.monthChangedListener != null) {
                    builder.monthChangedListener.onMonthChanged(newVal);
                }
            }
        });
        monthPicker.setVisibility(builder.yearOnly ? View.GONE : View.VISIBLE);

        yearPicker = new NumberPicker(context);
        yearPicker.setMinValue(builder.minYear);
        yearPicker.setMaxValue(Math.max(builder.minYear, builder.maxYear));
        yearPicker.setValue(clamp(builder.activatedYear, builder.minYear, Math.max(builder.minYear, builder.maxYear)));
        yearPicker.setWrapSelectorWheel(false);
        yearPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (builder.yearChangedListener != null) {
                    builder.yearChangedListener.onYearChanged(newVal);
                }
            }
        });

        layout.addView(monthPicker);
        layout.addView(yearPicker);
        setView(layout);

        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (builder.dateSetListener != null) {
                    builder.dateSetListener.onDateSet(monthPicker.getValue(), yearPicker.getValue());
                }
            }
        });
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (OnClickListener) null);
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Collects the settings and builds the dialog.
     */
    public static class Builder {
        private final Context context;
        private final OnDateSetListener dateSetListener;
        private int activatedMonth;
        private int activatedYear;
        private int minMonth = Calendar.JANUARY;
        private int maxMonth = Calendar.DECEMBER;
        private int minYear;
        private int maxYear;
        private String title;
        private boolean yearOnly;
        private OnMonthChangedListener monthChangedListener;
        private OnYearChangedListener yearChangedListener;

        public Builder(Context context, OnDateSetListener listener, int activatedYear, int activatedMonth) {
            this.context = context;
            this.dateSetListener = listener;
            this.activatedYear = activatedYear;
            this.activatedMonth = activatedMonth;
            // Without a range the wheel spans ten years either side of the activated year.
            this.minYear = activatedYear - 10;
            this.maxYear = activatedYear + 10;
        }

        public Builder setActivatedMonth(int month) {
            activatedMonth = month;
            return this;
        }

        public Builder a(int month) {
            return setActivatedMonth(month);
        }

        public Builder setActivatedYear(int year) {
            activatedYear = year;
            return this;
        }

        public Builder b(int year) {
            return setActivatedYear(year);
        }

        public Builder setMaxYear(int year) {
            maxYear = year;
            return this;
        }

        public Builder c(int year) {
            return setMaxYear(year);
        }

        public Builder setMinMonth(int month) {
            minMonth = month;
            return this;
        }

        public Builder d(int month) {
            return setMinMonth(month);
        }

        public Builder setMinYear(int year) {
            minYear = year;
            return this;
        }

        public Builder e(int year) {
            return setMinYear(year);
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder a(String title) {
            return setTitle(title);
        }

        public Builder setMonthRange(int minMonth, int maxMonth) {
            this.minMonth = minMonth;
            this.maxMonth = maxMonth;
            return this;
        }

        public Builder a(int minMonth, int maxMonth) {
            return setMonthRange(minMonth, maxMonth);
        }

        public Builder setYearRange(int minYear, int maxYear) {
            this.minYear = minYear;
            this.maxYear = maxYear;
            return this;
        }

        public Builder b(int minYear, int maxYear) {
            return setYearRange(minYear, maxYear);
        }

        public Builder showYearOnly() {
            yearOnly = true;
            return this;
        }

        public Builder b() {
            return showYearOnly();
        }

        public Builder setOnMonthChangedListener(OnMonthChangedListener listener) {
            monthChangedListener = listener;
            return this;
        }

        public Builder a(OnMonthChangedListener listener) {
            return setOnMonthChangedListener(listener);
        }

        public Builder setOnYearChangedListener(OnYearChangedListener listener) {
            yearChangedListener = listener;
            return this;
        }

        public Builder a(OnYearChangedListener listener) {
            return setOnYearChangedListener(listener);
        }

        public MonthPickerDialog build() {
            return new MonthPickerDialog(context, this);
        }

        public MonthPickerDialog a() {
            return build();
        }
    }
}
