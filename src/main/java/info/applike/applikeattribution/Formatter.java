/*
 * Converts between Date values and the backend's UTC timestamp text. Both methods use one shared
 * formatter.
 */
package info.applike.applikeattribution;

import androidx.annotation.NonNull;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Utility functions to parse and format data for the backend
 */
class Formatter {
    private static final SimpleDateFormat BACKEND_DATE_FORMAT;

    static {
        // The 'T' and 'Z' are quoted literals, not zone patterns, so the text always ends in Z
        // whatever the zone. The setTimeZone call on the next line is what makes that Z true.
        BACKEND_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        // Without this line, formatting would use the device's default zone while still appending
        // the literal Z.
        BACKEND_DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @NonNull
    static String formatDate(@NonNull final Date date) {
        return BACKEND_DATE_FORMAT.format(date);
    }

    @NonNull
    static Date parseDate(@NonNull final String string) throws ParseException {
        final Date result = BACKEND_DATE_FORMAT.parse(string);
        // This check turns a null parse result into a ParseException at offset 0, so callers
        // handle a single failure type.
        if (result == null) {
            throw new ParseException("failed to parse date '" + string + "'", 0);
        } else {
            return result;
        }
    }
}
