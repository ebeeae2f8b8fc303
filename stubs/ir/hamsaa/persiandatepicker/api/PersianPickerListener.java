// Stand-in for the listener of the Persian date picker (ir.hamsaa.persiandatepicker), which no
// registry here serves: told the chosen date, or that the picker closed without one.
package ir.hamsaa.persiandatepicker.api;

public interface PersianPickerListener {
    void onDateSelected(PersianPickerDate persianPickerDate);

    void onDismissed();
}
