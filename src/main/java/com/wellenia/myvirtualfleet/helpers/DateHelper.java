package com.wellenia.myvirtualfleet.helpers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date texts the app shows, reads back from its forms and exchanges with the server.
 * Readable (form) form: "MM-dd-yyyy HH:mm"; server form: ISO 8601 with milliseconds and offset.
 */
public class DateHelper {

    public static final String READABLE_FORMAT = "MM-dd-yyyy HH:mm";
    public static final String TZ_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSXXX";
    private static final String TZ_FORMAT_NO_MILLIS = "yyyy-MM-dd'T'HH:mm:ssXXX";
    private static final String DISPLAY_FORMAT = "dd MMM yyyy, hh:mm a";

    public static String getReadableDate(Calendar calendar) {
        return new SimpleDateFormat(READABLE_FORMAT, Locale.getDefault()).format(calendar.getTime());
    }

    /**
     * Turns a readable form date into the server's form; a text that is not in the readable form is
     * passed on unchanged.
     */
    public static String getDateInTzFormat(String readableDate) {
        try {
            Date date = new SimpleDateFormat(READABLE_FORMAT, Locale.getDefault()).parse(readableDate);
            return new SimpleDateFormat(TZ_FORMAT, Locale.US).format(date);
        } catch (ParseException e) {
            return readableDate;
        }
    }

    public static String getCurrentDateInTzFormat() {
        return new SimpleDateFormat(TZ_FORMAT, Locale.US).format(new Date());
    }

    /**
     * Turns a server date into the form the booking cards show; null gives "", and a text the
     * server forms do not match is shown as it is.
     */
    public static String getFormattedDate(String serverDate) {
        if (serverDate == null) {
            return "";
        }
        for (String format : new String[]{TZ_FORMAT, TZ_FORMAT_NO_MILLIS}) {
            try {
                Date date = new SimpleDateFormat(format, Locale.US).parse(serverDate);
                return new SimpleDateFormat(DISPLAY_FORMAT, Locale.getDefault()).format(date);
            } catch (ParseException ignored) {
                // try the next server form
            }
        }
        return serverDate;
    }
}
