/*
 * Stand-in for the CountryCodePicker widget of the com.rilixtech country-code-picker library
 * (not served here). Written from this app's calls; regions and dialer codes come from the served
 * libphonenumber.
 */
package com.rilixtech.widget.countrycodepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * A clickable text showing the selected region as "+91 IN". A click opens a list of every region
 * libphonenumber supports, sorted by country name.
 */
public class CountryCodePicker extends TextView implements View.OnClickListener {
    private static final String DEFAULT_REGION = "IN";

    private final List<String> regions;
    private String selectedRegion;

    public CountryCodePicker(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public CountryCodePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        regions = new ArrayList<>(PhoneNumberUtil.getInstance().getSupportedRegions());
        Collections.sort(regions, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return new Locale("", a).getDisplayCountry().compareTo(new Locale("", b).getDisplayCountry());
            }
        });
        String deviceRegion = Locale.getDefault().getCountry().toUpperCase(Locale.US);
        select(regions.contains(deviceRegion) ? deviceRegion : DEFAULT_REGION);
        setClickable(true);
        setOnClickListener(this);
    }

    /**
     * Selects a region by its ISO code (e.g. "IN"). An unknown or missing code keeps the current
     * selection.
     */
    public void setCountryForNameCode(String nameCode) {
        if (nameCode != null && regions.contains(nameCode.toUpperCase(Locale.US))) {
            select(nameCode.toUpperCase(Locale.US));
        }
    }

    public String getSelectedCountryCodeWithPlus() {
        return "+" + PhoneNumberUtil.getInstance().getCountryCodeForRegion(selectedRegion);
    }

    public String getSelectedCountryNameCode() {
        return selectedRegion;
    }

    public String getSelectedCountryName() {
        return new Locale("", selectedRegion).getDisplayCountry();
    }

    @Override
    public void onClick(View v) {
        final String[] labels = new String[regions.size()];
        for (int i = 0; i < labels.length; i++) {
            String region = regions.get(i);
            labels[i] = "+" + PhoneNumberUtil.getInstance().getCountryCodeForRegion(region) + "  "
                    + new Locale("", region).getDisplayCountry() + " (" + region + ")";
        }
        new AlertDialog.Builder(getContext())
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        select(regions.get(which));
                    }
                })
                .show();
    }

    private void select(String region) {
        selectedRegion = region;
        setText(getSelectedCountryCodeWithPlus() + " " + region);
    }
}
