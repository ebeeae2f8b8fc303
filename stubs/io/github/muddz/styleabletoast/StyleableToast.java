// Stand-in for the StyleableToast library (io.github.muddz.styleabletoast), which no registry
// here serves: a plain Toast whose background and text colours come from the given style
// (android:colorBackground, android:textColor). Only the members that the app calls.
package io.github.muddz.styleabletoast;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;
import android.widget.Toast;

public class StyleableToast {
    private final Context context;
    private final String text;
    private final int length;
    private final int style;

    private StyleableToast(Context context, String text, int length, int style) {
        this.context = context;
        this.text = text;
        this.length = length;
        this.style = style;
    }

    public static StyleableToast makeText(Context context, String text, int length, int style) {
        return new StyleableToast(context, text, length, style);
    }

    public void show() {
        TextView view = new TextView(context);
        view.setText(text);
        TypedArray a = context.obtainStyledAttributes(style,
                new int[]{android.R.attr.colorBackground, android.R.attr.textColor});
        view.setBackground(new ColorDrawable(a.getColor(0, Color.DKGRAY)));
        view.setTextColor(a.getColor(1, Color.WHITE));
        a.recycle();
        view.setPadding(32, 16, 32, 16);
        Toast toast = new Toast(context);
        toast.setView(view);
        toast.setDuration(length);
        toast.show();
    }
}
