/*
 * Stand-in for com.rilixtech's CountryCodePicker library (no registry serves it): a country that
 * the picker offers, with its calling code from libphonenumber.
 */
package com.rilixtech.widget.countrycodepicker;

import java.util.Locale;

public class Country {

    private final String iso;
    private final String phoneCode;

    public Country(String iso, String phoneCode) {
        this.iso = iso;
        this.phoneCode = phoneCode;
    }

    public String getIso() {
        return iso;
    }

    public String getPhoneCode() {
        return phoneCode;
    }

    public String getName() {
        return new Locale("", iso).getDisplayCountry();
    }

    @Override
    public String toString() {
        return getName() + " (+" + phoneCode + ")";
    }
}
