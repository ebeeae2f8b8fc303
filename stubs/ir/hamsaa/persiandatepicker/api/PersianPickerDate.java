// Stand-in for the date the Persian date picker (ir.hamsaa.persiandatepicker) hands its listener,
// which no registry here serves. Only the members that the app calls.
package ir.hamsaa.persiandatepicker.api;

public interface PersianPickerDate {
    int getPersianYear();

    int getPersianMonth();

    int getPersianDay();
}
