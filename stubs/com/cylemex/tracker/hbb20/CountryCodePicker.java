/* Stand-in for the hbb20 CountryCodePicker view that the app kept under its own package (the library's source is not in
 * this project): maps a country's name code to its phone code and back through libphonenumber, with a default
 * country from the phone's locale. */
package com.cylemex.tracker.hbb20;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.Locale;

/**
 * Only a TextView showing the selected code here, with no country list to pick from, unlike the
 * hbb20 picker, which opens a country selection dialog when tapped.
 */
public class CountryCodePicker extends TextView {
    private final String defaultNameCode;
    private String selectedNameCode;

    public CountryCodePicker(Context context) {
        this(context, null);
    }

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        String locale = Locale.getDefault().getCountry().toUpperCase(Locale.US);
        defaultNameCode = PhoneNumberUtil.getInstance().getSupportedRegions().contains(locale) ? locale : "US";
        select(defaultNameCode);
    }

    private void select(String nameCode) {
        selectedNameCode = nameCode;
        setText("+" + getSelectedCountryCode() + " " + nameCode);
    }

    /** Selects the country of an ISO name code such as "in"; an unknown code leaves the selection as it is. */
    public void setCountryForNameCode(String nameCode) {
        String upper = nameCode == null ? "" : nameCode.toUpperCase(Locale.US);
        if (PhoneNumberUtil.getInstance().getSupportedRegions().contains(upper)) {
            select(upper);
        }
    }

    /** Selects the main country of a phone code such as 91; an unknown code leaves the selection as it is. */
    public void setCountryForPhoneCode(int phoneCode) {
        String region = PhoneNumberUtil.getInstance().getRegionCodeForCountryCode(phoneCode);
        if (!"ZZ".equals(region)) {
            select(region);
        }
    }

    public String getSelectedCountryCode() {
        return String.valueOf(PhoneNumberUtil.getInstance().getCountryCodeForRegion(selectedNameCode));
    }

    public String getSelectedCountryNameCode() {
        return selectedNameCode;
    }

    public String getDefaultCountryNameCode() {
        return defaultNameCode;
    }
}
