/*
 * Small numeric and string helpers: rounding, remainders, one-decimal formatting, integer and
 * identifier checks, and a cubic Bézier value.
 */
package com.bellalio.videoeditor.videomaker.videoshow.util;

import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MathUtil {
    public static double roundDouble(double number, int decimals, int roundingMode) {
        // new BigDecimal(double) keeps the exact binary value. Rounding 2.675 to 2 places with
        // ROUND_HALF_UP therefore gives 2.67, because the stored value is slightly below 2.675.
        // roundingMode takes BigDecimal's int rounding constants.
        BigDecimal bigDecimal = new BigDecimal(number);
        bigDecimal = bigDecimal.setScale(decimals, roundingMode);
        return bigDecimal.doubleValue();
    }

    public static float roundFloat(float number, int decimals, int roundingMode) {
        BigDecimal bigDecimal = new BigDecimal(number);
        bigDecimal = bigDecimal.setScale(decimals, roundingMode);
        return bigDecimal.floatValue();
    }

    public static float remainderOf(float dividend, float divisor) {
        // A non-positive divisor or a negative dividend gives 0. Otherwise 7.5 and 2 give a count
        // of 3 and a result of 1.5. Math.max keeps float error from returning a negative value.
        if (divisor <= 0 || dividend < 0) {
            return 0;
        }
        int count = (int) (dividend / divisor);
        return Math.max(0, dividend - divisor * count);
    }

    public static String formatOneDecimal(float number) {
        // Keeps one digit after the point, so 3.14 gives "3.1". DecimalFormat rounds half-even and
        // uses the default locale's decimal separator.
        DecimalFormat decimalFormat = new DecimalFormat("0.0");
        return decimalFormat.format(number);
    }

    public static boolean isInteger(String value) {
        if (value == null || value.equals("")) {
            return false;
        }
        // An optional minus sign, then digits only: "-12" passes, while "+3" and "1.0" fail.
        return value.matches("^-?\\d+$");
    }

    public static boolean isAlphanumeric(String value) {
        // Only ASCII letters, digits and underscore match, and at least one character is required,
        // so "" fails.
        Pattern pattern = Pattern.compile("^([a-z]|[A-Z]|[0-9]|_)+$");
        Matcher matcher = pattern.matcher(value);
        return matcher.matches();
    }

    public static double bezierValue(double t, double c0, double c1, double c2, double c3) {
        // Bernstein form of a cubic curve: t=0 gives c0, t=1 gives c3, and t=0.5 gives (c0 + 3c1 +
        // 3c2 + c3) / 8.
        double bezier = c0 * Math.pow(1 - t, 3) + 3 * c1 * t * Math.pow(1 - t, 2) + 3 * c2 * Math.pow(t, 2) * (1 - t) + c3 * Math.pow(t, 3);
        LogUtil2.logInfo("MathUtil", "MathUtil.getBezierValue bezier:" + bezier);
        return bezier;
    }
}
