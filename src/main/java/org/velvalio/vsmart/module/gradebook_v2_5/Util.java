/*
 * Formats grade numbers as text, dropping the decimal part when the value is whole.
 */
package org.velvalio.vsmart.module.gradebook_v2_5;

public class Util {

    public static String roundOf(Double d) {
        double f = d.doubleValue();
        String s = String.valueOf(f);
        // Whole values lose ".0": 85.0 gives "85", while 85.5 stays "85.5".
        if (Math.ceil(f) == f) {
            s = String.valueOf(Math.round(f));

        }
        return s;
    }

    public static String roundOf(String input) {
        if (input.isEmpty()) {
            return "0";
        } else {
            return roundOf(Double.valueOf(input));
        }
    }
}
