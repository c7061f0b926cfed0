/*
 * Stand-in for com.rilixtech's CountryCodePicker library (no registry serves it): a spinner of the
 * countries that libphonenumber knows, each with its calling code. It starts on the device
 * locale's country and offers only the members that the app calls.
 */
package com.rilixtech.widget.countrycodepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class CountryCodePicker extends Spinner {

    public interface OnCountryChangeListener {
        void onCountrySelected(Country selectedCountry);
    }

    private final List<Country> countries = new ArrayList<>();
    private OnCountryChangeListener listener;
    private EditText phoneNumberView;

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.spinnerStyle, MODE_DROPDOWN);
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        for (String region : util.getSupportedRegions()) {
            countries.add(new Country(region, String.valueOf(util.getCountryCodeForRegion(region))));
        }
        countries.sort(Comparator.comparing(Country::getName));
        ArrayAdapter<Country> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, countries);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        setAdapter(adapter);
        for (int i = 0; i < countries.size(); i++) {
            if (countries.get(i).getIso().equals(Locale.getDefault().getCountry())) {
                setSelection(i, false);
            }
        }
        setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                showExampleNumber();
                if (listener != null) {
                    listener.onCountrySelected(countries.get(position));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /** The number field: it gets the selected country's example number as its hint. */
    public void registerPhoneNumberTextView(EditText editText) {
        phoneNumberView = editText;
        showExampleNumber();
    }

    /** The calling code of the selected country, without "+", e.g. "60". */
    public String getSelectedCountryCode() {
        Country country = (Country) getSelectedItem();
        return country == null ? "" : country.getPhoneCode();
    }

    public void setOnCountryChangeListener(OnCountryChangeListener listener) {
        this.listener = listener;
    }

    private void showExampleNumber() {
        Country country = (Country) getSelectedItem();
        if (phoneNumberView == null || country == null) {
            return;
        }
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        Phonenumber.PhoneNumber example = util.getExampleNumberForType(country.getIso(), PhoneNumberUtil.PhoneNumberType.MOBILE);
        phoneNumberView.setHint(example == null ? "" : util.format(example, PhoneNumberUtil.PhoneNumberFormat.NATIONAL));
    }
}
