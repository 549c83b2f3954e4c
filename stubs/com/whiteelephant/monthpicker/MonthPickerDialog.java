/*
 * Stand-in for MonthPickerDialog of the com.whiteelephant month-and-year picker library (not
 * served here). Written from this app's calls: the builder and the wheel listeners answer to the
 * names the callers use (shrunk a(int), e(int), ...; each notes the library's own name); the
 * date listener keeps its own name onDateSet, which its implementers use.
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
     * Called with the chosen month (0-11) and year when OK is pressed.
     */
    public interface OnDateSetListener {
        void onDateSet(int selectedMonth, int selectedYear);
    }

    /**
     * Called whenever the month wheel moves (onMonthChanged).
     */
    public interface OnMonthChangedListener {
        void a(int selectedMonth);
    }

    /**
     * Called whenever the year wheel moves (onYearChanged).
     */
    public interface OnYearChangedListener {
        void a(int selectedYear);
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
                    builder.monthChangedListener.a(newVal);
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
                    builder.yearChangedListener.a(newVal);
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
        }

        /** setActivatedMonth(month). */
        public Builder a(int month) {
            activatedMonth = month;
            return this;
        }

        /** setActivatedYear(year). */
        public Builder b(int year) {
            activatedYear = year;
            return this;
        }

        /** setMaxYear(year). */
        public Builder c(int year) {
            maxYear = year;
            return this;
        }

        /** setMinMonth(month). */
        public Builder d(int month) {
            minMonth = month;
            return this;
        }

        /** setMinYear(year). */
        public Builder e(int year) {
            minYear = year;
            return this;
        }

        /** setTitle(title). */
        public Builder a(String title) {
            this.title = title;
            return this;
        }

        /** setMonthRange(minMonth, maxMonth). */
        public Builder a(int minMonth, int maxMonth) {
            this.minMonth = minMonth;
            this.maxMonth = maxMonth;
            return this;
        }

        /** setYearRange(minYear, maxYear). */
        public Builder b(int minYear, int maxYear) {
            this.minYear = minYear;
            this.maxYear = maxYear;
            return this;
        }

        /** showYearOnly(). */
        public Builder b() {
            yearOnly = true;
            return this;
        }

        /** setOnMonthChangedListener(listener). */
        public Builder a(OnMonthChangedListener listener) {
            monthChangedListener = listener;
            return this;
        }

        /** setOnYearChangedListener(listener). */
        public Builder a(OnYearChangedListener listener) {
            yearChangedListener = listener;
            return this;
        }

        /** build(). */
        public MonthPickerDialog a() {
            return new MonthPickerDialog(context, this);
        }
    }
}
