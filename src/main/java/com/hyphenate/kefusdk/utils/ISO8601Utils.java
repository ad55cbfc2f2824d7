/*
 * Formats a Date as ISO 8601 in UTC, with or without milliseconds; each call builds its own
 * SimpleDateFormat, so no formatter is shared between threads.
 */
package com.hyphenate.kefusdk.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Formats dates as ISO 8601 in UTC, e.g. 2017-01-02T03:04:05.006Z.
 */
public class ISO8601Utils {

    public static String format(Date date, boolean millis) {
        SimpleDateFormat format = new SimpleDateFormat(millis ? "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" : "yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }
}
