// Stand-in for the PersianDate library (saman.zamani.persiandate), which no registry here serves: a
// date in the Persian (Solar Hijri) calendar and its Gregorian day, converted with the calendar's
// leap-year rule (the 33-year cycles between the known break years). The members the app calls
// (setShYear/Month/Day, getGrgYear/Month/Day), and the Persian getters and leap test that the
// picker stand-in (ir.hamsaa.persiandatepicker) uses.
package saman.zamani.persiandate;

import java.time.LocalDate;

public class PersianDate {
    /** The Persian years at which the leap-year pattern changes. */
    private static final int[] BREAKS = {-61, 9, 38, 199, 426, 686, 756, 818, 1111, 1181, 1210, 1635,
            2060, 2097, 2192, 2262, 2324, 2394, 2456, 3178};
    private int shYear, shMonth, shDay;

    /** Today. */
    public PersianDate() {
        long days = LocalDate.now().toEpochDay();
        int year = LocalDate.now().getYear() - 621;
        long start = firstDay(year);
        if (days < start)
            start = firstDay(--year);
        int k = (int) (days - start);
        shYear = year;
        shMonth = k < 186 ? 1 + k / 31 : 7 + (k - 186) / 30;
        shDay = k < 186 ? 1 + k % 31 : 1 + (k - 186) % 30;
    }

    public PersianDate setShYear(int year) {
        shYear = year;
        return this;
    }

    public PersianDate setShMonth(int month) {
        shMonth = month;
        return this;
    }

    public PersianDate setShDay(int day) {
        shDay = day;
        return this;
    }

    public int getShYear() {
        return shYear;
    }

    public int getShMonth() {
        return shMonth;
    }

    public int getShDay() {
        return shDay;
    }

    public int getGrgYear() {
        return toGregorian().getYear();
    }

    public int getGrgMonth() {
        return toGregorian().getMonthValue();
    }

    public int getGrgDay() {
        return toGregorian().getDayOfMonth();
    }

    /** Whether the Persian year has 366 days (a 30th of Esfand). */
    public boolean isLeap(int year) {
        return firstDay(year + 1) - firstDay(year) == 366;
    }

    private LocalDate toGregorian() {
        int month = shMonth - 1;
        return LocalDate.ofEpochDay(firstDay(shYear) + (month < 6 ? month * 31 : 186 + (month - 6) * 30) + shDay - 1);
    }

    /** The epoch day of 1 Farvardin of the Persian year: the March day computed from the leap years. */
    private static long firstDay(int year) {
        int leapPersian = -14, previous = BREAKS[0], jump = 0;
        for (int i = 1; i < BREAKS.length; i++) {
            jump = BREAKS[i] - previous;
            if (year < BREAKS[i])
                break;
            leapPersian += jump / 33 * 8 + jump % 33 / 4;
            previous = BREAKS[i];
        }
        int n = year - previous;
        leapPersian += n / 33 * 8 + (n % 33 + 3) / 4;
        if (jump % 33 == 4 && jump - n == 4)
            leapPersian++;
        int gregorian = year + 621;
        int leapGregorian = gregorian / 4 - (gregorian / 100 + 1) * 3 / 4 - 150;
        return LocalDate.of(gregorian, 3, 20 + leapPersian - leapGregorian).toEpochDay();
    }
}
