// Stand-in for the speed-dial button library (uk.co.talnonia.android_fab), which no registry
// serves: one menu entry, an icon and a label.
package uk.co.talnonia.android_fab;

import android.content.Context;

public class c_2 {
    final Context context;
    final int iconRes;
    final String label;

    public c_2(Context context, int iconRes, String label) {
        this.context = context;
        this.iconRes = iconRes;
        this.label = label;
    }
}
