/*
 * Provides a left-swipe-only ItemTouchHelper callback that paints a background and a delete icon
 * in the space the swiped row uncovers. The constructor loads an on and an off version of the icon
 * (bin or close, by drawable_type), and onChildDraw picks between them each frame depending on
 * whether the swipe has passed 70% of the row width, the same fraction getSwipeThreshold returns.
 * The broadcastVibrate field persists between frames so the device vibrates once when the
 * threshold is crossed, not on every redraw. Subclasses still supply onSwiped to act on a
 * completed swipe.
 */
package ir.co.quaberex.dastine.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import ir.co.quaberex.dastine.R;

public abstract class SwipeToDeleteCallback extends ItemTouchHelper.Callback {

    public static int DRAWABLE_TYPE_BIN = 1;
    public static int DRAWABLE_TYPE_CLOSE = 0;
    private boolean broadcastVibrate;
    private ColorDrawable mBackground;
    private int backgroundColor= 0;
    private Paint mClearPaint;
    private Drawable deleteDrawableOn;
    private Drawable deleteDrawableOff;
    private int intrinsicWidth;
    private int intrinsicHeight;
    private Context mContext;

    /**
     * Both drawables are mutated so later changes to them do not affect other users of the same
     * resource. The icon size is taken from the off drawable and used for both states, so the two
     * images are expected to share dimensions.
     */
    public SwipeToDeleteCallback(Context context, int drawable_type) {
        super();
        mContext = context;
        mBackground = new ColorDrawable();
        backgroundColor = Color.parseColor("#00000000");
        mClearPaint = new Paint();
        mClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        if (drawable_type == DRAWABLE_TYPE_BIN) {
            deleteDrawableOn = ContextCompat.getDrawable(mContext, R.drawable.swipe_delete_bin_on).mutate();
            deleteDrawableOff = ContextCompat.getDrawable(mContext, R.drawable.swipe_delete_bin_off).mutate();
        } else {
            deleteDrawableOn = ContextCompat.getDrawable(mContext, R.drawable.swipe_delete_close_on).mutate();
            deleteDrawableOff = ContextCompat.getDrawable(mContext, R.drawable.swipe_delete_close_off).mutate();
        }
        intrinsicWidth = deleteDrawableOff.getIntrinsicWidth();
        intrinsicHeight = deleteDrawableOff.getIntrinsicHeight();
    }


    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // The returned view type is discarded; every row gets the same flags.
        viewHolder.getItemViewType();
        // No drag directions and only LEFT for swipe, so rows cannot be reordered or swiped right.
        return ItemTouchHelper.Callback.makeMovementFlags(0, ItemTouchHelper.LEFT);
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);

        View itemView = viewHolder.itemView;
        int itemHeight = itemView.getHeight();

        // A zero offset with no active touch means the row has returned to rest, for example after
        // a swipe was released below the threshold.
        boolean isCanceled = dX == 0f && !isCurrentlyActive;

        if (isCanceled) {
            // Erases the strip between the row's right edge plus dX and its right edge using the
            // CLEAR paint, removing leftover background and icon.
            clearCanvas(c, (float) itemView.getRight() + dX, (float) itemView.getTop(), (float) itemView.getRight(), (float) itemView.getBottom());
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            return;
        }

        mBackground.setColor(backgroundColor);
        // dX is negative on a left swipe, so the left bound sits |dX| pixels inside the right
        // edge, covering only the uncovered strip.
        mBackground.setBounds(itemView.getRight() + (int) dX, itemView.getTop(), itemView.getRight(), itemView.getBottom());
        mBackground.draw(c);

        // Centres the icon vertically and uses the same gap as its right margin. With a row height
        // of 120 and an icon height of 48 the gap is 36, so the icon spans top+36 to top+84 and
        // sits 36 pixels from the right edge.
        int deleteIconTop = itemView.getTop() + (itemHeight - intrinsicHeight) / 2;
        int deleteIconMargin = (itemHeight - intrinsicHeight) / 2;
        int deleteIconLeft = itemView.getRight() - deleteIconMargin - intrinsicWidth;
        int deleteIconRight = itemView.getRight() - deleteIconMargin;
        int deleteIconBottom = deleteIconTop + intrinsicHeight;

        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);

        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE && dX <= 0) {
            Drawable deleteDrawable;
            // 70% of the row width, matching getSwipeThreshold; for a 1000-pixel row, a swipe past
            // 700 pixels shows the on icon.
            int delta = viewHolder.itemView.getWidth() * 70 / 100;
            if ((Math.abs(dX) > delta)) {
                // The flag stays true while the swipe remains past the threshold and is reset only
                // when it falls back below it, giving one vibration per crossing.
                if (!broadcastVibrate) {
                    broadcastVibrate = true;
                    vibrate(itemView.getContext(), 200);
                }
                deleteDrawable = deleteDrawableOn;
            } else {
                broadcastVibrate = false;
                deleteDrawable = deleteDrawableOff;
            }
            deleteDrawable.setBounds(deleteIconLeft, deleteIconTop, deleteIconRight, deleteIconBottom);
            deleteDrawable.draw(c);
        }
    }

    /**
     * The CLEAR transfer mode makes drawRect erase pixels in the rectangle instead of painting
     * over them.
     */
    private void clearCanvas(Canvas c, Float left, Float top, Float right, Float bottom) {
        c.drawRect(left, top, right, bottom, mClearPaint);
    }

    /**
     * In milliseconds
     *
     * @param duration
     */
    public static void vibrate(Context context, int duration) {
        // Does nothing when no vibrator service is available.
        Vibrator vibs = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (vibs != null) {
                // On API 26 and later this plays a fixed 100 ms one-shot at the default amplitude
                // and does not use duration; earlier versions vibrate for duration milliseconds.
                vibs.vibrate(VibrationEffect.createOneShot(100, -1));
            }
        } else {
            if (vibs != null) {
                vibs.vibrate(duration);
            }
        }
    }

    @Override
    public float getSwipeThreshold(RecyclerView.ViewHolder viewHolder) {
        // A swipe counts as complete once the row moves 70% of its width, the same point at which
        // onChildDraw switches to the on icon.
        return 0.7f;
    }
}
