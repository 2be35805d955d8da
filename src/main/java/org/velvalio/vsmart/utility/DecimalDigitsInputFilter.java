package org.velvalio.vsmart.utility;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DecimalDigitsInputFilter implements InputFilter {

    Pattern mPattern;

    /**
     * digitsAfterZero must be at least 1. For 3, the pattern allows up to 3 digits after the
     * point.
     */
    public DecimalDigitsInputFilter(int digitsAfterZero) {
        mPattern=Pattern.compile("[0-9]+((\\.[0-9]{0," + digitsAfterZero + "})?)||(\\.)?");
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

        // The text as it would be after the edit is matched. Returning "" rejects the input, and null
        // accepts it.
        String result=dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        Matcher matcher=mPattern.matcher(result);
        if(!matcher.matches()){
            return "";
        }

        return null;
    }
}
