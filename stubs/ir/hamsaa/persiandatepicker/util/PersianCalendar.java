// Stand-in for the Persian calendar date of the Persian date picker (ir.hamsaa.persiandatepicker),
// which no registry here serves: a Persian year, month and day, today's when made without one. The
// conversion is the PersianDate stand-in's (saman.zamani.persiandate).
package ir.hamsaa.persiandatepicker.util;

import ir.hamsaa.persiandatepicker.api.PersianPickerDate;
import saman.zamani.persiandate.PersianDate;

public class PersianCalendar implements PersianPickerDate {
    private int year, month, day;

    public PersianCalendar() {
        PersianDate today = new PersianDate();
        setPersianDate(today.getShYear(), today.getShMonth(), today.getShDay());
    }

    public void setPersianDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    @Override
    public int getPersianYear() {
        return year;
    }

    @Override
    public int getPersianMonth() {
        return month;
    }

    @Override
    public int getPersianDay() {
        return day;
    }
}
