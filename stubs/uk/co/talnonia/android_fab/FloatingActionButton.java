// Stand-in for the speed-dial button library (uk.co.talnonia.android_fab), which no registry
// serves: a round button that opens a list of the adapter's entries above it, with an optional
// coloured cover behind the open menu. A tap on an entry goes to the adapter's onMenuItemClick.
// Until an icon is set, the button shows a plain filled circle, as the real one has its default look.
package uk.co.talnonia.android_fab;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FloatingActionButton extends LinearLayout {
    private final LinearLayout menu;
    private final ImageView button;
    private a adapter;
    private int coverColour = Color.TRANSPARENT;
    private boolean coverEnabled;

    public FloatingActionButton(Context context) {
        this(context, null);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.END | Gravity.BOTTOM);
        menu = new LinearLayout(context);
        menu.setOrientation(VERTICAL);
        menu.setVisibility(GONE);
        addView(menu);
        button = new ImageView(context);
        ShapeDrawable circle = new ShapeDrawable(new OvalShape());
        int size = Math.round(56 * context.getResources().getDisplayMetrics().density);
        circle.setIntrinsicWidth(size);
        circle.setIntrinsicHeight(size);
        circle.getPaint().setColor(Color.rgb(0xE0, 0x8A, 0x00));
        button.setImageDrawable(circle);
        button.setOnClickListener(v -> {
            setMenuOpen(menu.getVisibility() != VISIBLE);
            performClick();
        });
        addView(button);
    }

    public void setButtonIconResource(int resId) {
        button.setImageResource(resId);
    }

    public void setContentCoverColour(int colour) {
        coverColour = colour;
    }

    public void setContentCoverEnabled(boolean enabled) {
        coverEnabled = enabled;
    }

    public void setSpeedDialMenuAdapter(a adapter) {
        this.adapter = adapter;
    }

    public boolean isMenuOpen() {
        return menu.getVisibility() == VISIBLE;
    }

    public void setMenuOpen(boolean open) {
        menu.removeAllViews();
        if (open && adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                c_2 item = adapter.getMenuItem(getContext(), i);
                TextView entry = new TextView(getContext());
                entry.setText(item.label);
                entry.setCompoundDrawablesWithIntrinsicBounds(0, 0, item.iconRes, 0);
                final int position = i;
                entry.setOnClickListener(v -> {
                    if (adapter.onMenuItemClick(position)) setMenuOpen(false);
                });
                menu.addView(entry);
            }
        }
        menu.setVisibility(open ? VISIBLE : GONE);
        setBackgroundColor(open && coverEnabled ? coverColour : Color.TRANSPARENT);
    }
}
