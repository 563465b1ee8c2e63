/*
 * Time units holding their length in milliseconds as longs, with localized labels; months are
 * fixed at 30 days and years at 12 such months.
 */
package app.common;

import android.content.Context;

import app.files2.StringIds;

public enum TimeSpan {
    MILLIS(1),
    SECONDS(MILLIS.value * 1000),
    MINUTES(SECONDS.value * 60),
    HOURS(MINUTES.value * 60),
    DAYS(HOURS.value * 24),
    MONTHS(DAYS.value * 30),
    /**
     * YEARS thus equals 360 days, 31,104,000,000 ms, and MONTHS 2,592,000,000 ms, already beyond
     * int range, which the long arithmetic allows.
     */
    YEARS(MONTHS.value * 12);

    public long value;

    TimeSpan(long val) {
        this.value = val;
    }

    public String getLabel(Context context) {
        switch (this) {
            case MILLIS: return context.getString(StringIds.milliseconds);
            case SECONDS: return context.getString(StringIds.seconds);
            case MINUTES: return context.getString(StringIds.minutes);
            case HOURS: return context.getString(StringIds.hours);
            case DAYS: return context.getString(StringIds.days);
            case MONTHS: return context.getString(StringIds.months);
            case YEARS: return context.getString(StringIds.years);
            default: throw new IllegalArgumentException("Unk. time measure: " + this);
        }
    }
}
