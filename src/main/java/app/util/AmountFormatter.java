/*
 * Formats money and dates as display strings, and every date method reads or writes the
 * "dd-MM-yyyy" day-month-year form. Two of them reparse such a string into a friendlier layout and
 * hand back the input unchanged when it does not parse. Each call builds its own formatter, so no
 * SimpleDateFormat instance, which is not thread-safe, is shared between callers.
 */
package app.util;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;

public abstract class AmountFormatter {

    /**
     * The currency is fixed to INR, while symbol placement and digit grouping follow the default
     * locale; maxFractionDigits caps the decimals with half-even rounding.
     */
    public static String formatCurrency(float amount, int maxFractionDigits) {
        NumberFormat currencyFormat = NumberFormat.getCurrencyInstance();
        currencyFormat.setMaximumFractionDigits(maxFractionDigits);
        currencyFormat.setCurrency(Currency.getInstance("INR"));
        return currencyFormat.format(amount);
    }

    public static String formatDate(long date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
        return simpleDateFormat.format(new Date(date));
    }

    public static String formatMonthYear(String date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
        try {
            Date parsedDate = simpleDateFormat.parse(date);
            // The pattern gives the full month name, a literal apostrophe (the doubled quote),
            // then a two-digit year.
            simpleDateFormat = new SimpleDateFormat("MMMM''yy");
            return simpleDateFormat.format(parsedDate);
        } catch (Exception ignored) {
        }
        return date;
    }

    public static String parseAndFormatDate(String date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
        try {
            Date parsedDate = simpleDateFormat.parse(date);
            simpleDateFormat = new SimpleDateFormat("dd MMM, yyyy");
            return simpleDateFormat.format(parsedDate);
        } catch (Exception ignored) {
        }
        return date;
    }

    public static String today() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
        return simpleDateFormat.format(new Date());
    }


    public static String tomorrow() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Adding to DAY_OF_MONTH rolls over into the next month or year at the end of one.
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
        return simpleDateFormat.format(calendar.getTime());
    }
}
