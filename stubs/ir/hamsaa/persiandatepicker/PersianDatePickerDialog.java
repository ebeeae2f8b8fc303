// Stand-in for the Persian date picker dialog (ir.hamsaa.persiandatepicker), which no registry here
// serves: an alert dialog with year, month and day wheels in the Persian calendar (Esfand has 30
// days in leap years), between the minimum and maximum year, starting at the initial date; OK hands
// the chosen date to the listener, cancel tells it the picker was dismissed. Only the members that
// the app calls.
package ir.hamsaa.persiandatepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import ir.hamsaa.persiandatepicker.api.PersianPickerListener;
import ir.hamsaa.persiandatepicker.util.PersianCalendar;
import saman.zamani.persiandate.PersianDate;

public class PersianDatePickerDialog {
    private static final String[] MONTHS = {"فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور",
            "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"};
    private final Context context;
    private final PersianCalendar initDate = new PersianCalendar();
    private String positiveText = "تأیید", negativeText = "انصراف";
    private int minYear = 1300, maxYear = initDate.getPersianYear(), buttonTextSize, pickerTextSize, actionTextColor, titleType;
    private boolean inBottomSheet;
    private PersianPickerListener listener;

    public PersianDatePickerDialog(Context context) {
        this.context = context;
        actionTextColor = context.getResources().getColor(android.R.color.black, null);
    }

    public PersianDatePickerDialog setPositiveButtonString(String text) {
        positiveText = text;
        return this;
    }

    public PersianDatePickerDialog setNegativeButton(String text) {
        negativeText = text;
        return this;
    }

    /** Text size (sp) of the OK and cancel buttons. */
    public PersianDatePickerDialog setAllButtonsTextSize(int size) {
        buttonTextSize = size;
        return this;
    }

    /** Text size (sp) of the year, month and day wheels. */
    public PersianDatePickerDialog setPickerTextSize(int size) {
        pickerTextSize = size;
        return this;
    }

    public PersianDatePickerDialog setMinYear(int year) {
        minYear = year;
        return this;
    }

    public PersianDatePickerDialog setMaxYear(int year) {
        maxYear = year;
        return this;
    }

    public PersianDatePickerDialog setInitDate(int year, int month, int day) {
        initDate.setPersianDate(year, month, day);
        return this;
    }

    public PersianDatePickerDialog setActionTextColor(int color) {
        actionTextColor = color;
        return this;
    }

    /** 0: no title; otherwise the title shows the chosen date. */
    public PersianDatePickerDialog setTitleType(int type) {
        titleType = type;
        return this;
    }

    public PersianDatePickerDialog setShowInBottomSheet(boolean show) {
        inBottomSheet = show;
        return this;
    }

    public PersianDatePickerDialog setListener(PersianPickerListener listener) {
        this.listener = listener;
        return this;
    }

    public void show() {
        NumberPicker year = wheel(minYear, maxYear, Math.max(minYear, Math.min(maxYear, initDate.getPersianYear())));
        NumberPicker month = wheel(1, 12, Math.max(1, Math.min(12, initDate.getPersianMonth())));
        month.setDisplayedValues(MONTHS);
        NumberPicker day = wheel(1, 31, 1);
        LinearLayout wheels = new LinearLayout(context);
        wheels.setGravity(Gravity.CENTER);
        wheels.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        wheels.addView(year);
        wheels.addView(month);
        wheels.addView(day);
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(wheels)
                .setPositiveButton(positiveText, (d, which) -> {
                    PersianCalendar date = new PersianCalendar();
                    date.setPersianDate(year.getValue(), month.getValue(), day.getValue());
                    if (listener != null)
                        listener.onDateSelected(date);
                })
                .setNegativeButton(negativeText, (d, which) -> dismissed())
                .setOnCancelListener(d -> dismissed())
                .create();
        NumberPicker.OnValueChangeListener change = (picker, old, value) -> {
            int m = month.getValue();
            day.setMaxValue(m <= 6 ? 31 : m <= 11 ? 30 : new PersianDate().isLeap(year.getValue()) ? 30 : 29);
            if (titleType != 0)
                dialog.setTitle(String.format(java.util.Locale.US, "%04d/%02d/%02d", year.getValue(), month.getValue(), day.getValue()));
        };
        year.setOnValueChangedListener(change);
        month.setOnValueChangedListener(change);
        day.setOnValueChangedListener(change);
        change.onValueChange(day, 0, 0);
        day.setValue(Math.max(1, Math.min(day.getMaxValue(), initDate.getPersianDay())));
        change.onValueChange(day, 0, 0);
        if (inBottomSheet && dialog.getWindow() != null)
            dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.show();
        for (int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
            Button button = dialog.getButton(which);
            button.setTextColor(actionTextColor);
            if (buttonTextSize > 0)
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, buttonTextSize);
        }
    }

    private NumberPicker wheel(int min, int max, int value) {
        NumberPicker wheel = new NumberPicker(context);
        wheel.setMinValue(min);
        wheel.setMaxValue(max);
        wheel.setValue(value);
        if (pickerTextSize > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            wheel.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, pickerTextSize, context.getResources().getDisplayMetrics()));
        return wheel;
    }

    private void dismissed() {
        if (listener != null)
            listener.onDismissed();
    }
}
