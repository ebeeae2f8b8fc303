// Stand-in for the speed-dial button library (uk.co.talnonia.android_fab), which no registry
// serves: the adapter that gives the menu its entries and handles a tap on one.
package uk.co.talnonia.android_fab;

import android.content.Context;

public abstract class a {
    public abstract int getCount();

    public abstract c_2 getMenuItem(Context context, int position);

    /** Returns whether the menu closes after the tap. */
    public boolean onMenuItemClick(int position) {
        return true;
    }
}
