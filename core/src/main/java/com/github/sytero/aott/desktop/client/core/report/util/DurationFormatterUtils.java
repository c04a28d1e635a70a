/*
 * Turns a non-negative millisecond count into readable text such as "2 days 3 hours", using fixed
 * 30-day months and 360-day years. The count is split from the largest unit to the smallest, and
 * each unit is subtracted from the leftover. Finer units appear only while the coarser ones are
 * zero: hours only without years, minutes also without months, and seconds also without days.
 * Units with a count of zero are left out, and the singular or plural word follows the count.
 */
package com.github.sytero.aott.desktop.client.core.report.util;

public final class DurationFormatterUtils {

    private static final long MILLIS_PER_SECOND = 1000L;

    private static final long MILLIS_PER_MINUTE = MILLIS_PER_SECOND * 60;

    private static final long MILLIS_PER_HOUR = MILLIS_PER_MINUTE * 60;

    private static final long MILLIS_PER_DAY = MILLIS_PER_HOUR * 24;

    /**
     * These are flat lengths, not calendar ones: a month is always 30 days and a year 12 such
     * months, or 360 days.
     */
    private static final long MILLIS_PER_MONTH = MILLIS_PER_DAY * 30;

    private static final long MILLIS_PER_YEAR = MILLIS_PER_MONTH * 12;

    private DurationFormatterUtils() {
    }

    public static String format(long milliseconds) {
        if (milliseconds < 0) {
            throw new IllegalArgumentException("Must be greater or equal to 0, but: " + milliseconds);
        }

        // Any value from 0 to 999 gives "No time", so the text below is never empty.
        if (milliseconds < MILLIS_PER_SECOND) {
            return "No time";
        }

        StringBuilder sb = new StringBuilder();
        long leftover = milliseconds;
        int years = Math.toIntExact(leftover / MILLIS_PER_YEAR);
        if (years == 1) {
            sb.append(String.format("%d year ", years));
        } else if (years > 1) {
            sb.append(String.format("%d years ", years));
        }
        leftover = leftover - (years * MILLIS_PER_YEAR);

        int months = Math.toIntExact(leftover / MILLIS_PER_MONTH);
        if (months == 1) {
            sb.append(String.format("%d month ", months));
        } else if (months > 1) {
            sb.append(String.format("%d months ", months));
        }
        leftover = leftover - (months * MILLIS_PER_MONTH);

        int days = Math.toIntExact(leftover / MILLIS_PER_DAY);
        if (days == 1) {
            sb.append(String.format("%d day ", days));
        } else if (days > 1) {
            sb.append(String.format("%d days ", days));
        }
        leftover = leftover - (days * MILLIS_PER_DAY);

        // Worked example: 90061000 ms gives 1 day with 3661000 left, then 1 hour with 61000 left,
        // then 1 minute. Because days is 1, the seconds are skipped, giving "1 day 1 hour 1
        // minute".
        if (years == 0) {
            int hours = Math.toIntExact(leftover / MILLIS_PER_HOUR);
            if (hours == 1) {
                sb.append(String.format("%d hour ", hours));
            } else if (hours > 1) {
                sb.append(String.format("%d hours ", hours));
            }
            leftover = leftover - (hours * MILLIS_PER_HOUR);

            if (months == 0) {
                int minutes = Math.toIntExact(leftover / MILLIS_PER_MINUTE);
                if (minutes == 1) {
                    sb.append(String.format("%d minute ", minutes));
                } else if (minutes > 1) {
                    sb.append(String.format("%d minutes ", minutes));
                }
                leftover = leftover - (minutes * MILLIS_PER_MINUTE);

                if (days == 0) {
                    int seconds = Math.toIntExact(leftover / MILLIS_PER_SECOND);
                    if (seconds == 1) {
                        sb.append(String.format("%d second ", seconds));
                    } else if (seconds > 1) {
                        sb.append(String.format("%d seconds ", seconds));
                    }
                }
            }
        }
        // Each unit ends with a space, so trim removes the one after the last unit.
        return sb.toString().trim();
    }
}
