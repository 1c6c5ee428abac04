// Stand-in for the JSyn class NumericOutput, for building and running Galdetia without the engine.
package com.softsynth.util;

import java.util.Locale;

/** Number formatting. */
public class NumericOutput {

    /** The value with precision digits after the point, padded on the left to at least width characters. */
    public static String doubleToString(double value, int width, int precision) {
        StringBuilder text = new StringBuilder(String.format(Locale.US, "%." + precision + "f", value));
        while (text.length() < width) text.insert(0, ' ');
        return text.toString();
    }
}
