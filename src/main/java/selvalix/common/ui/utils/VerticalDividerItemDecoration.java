/*
 * Paints the theme's android:listDivider drawable as a horizontal line beneath RecyclerView items.
 * The constructor resolves the drawable once, getItemOffsets reserves its intrinsic height under
 * every item, and onDraw fills that gap for attached children other than the adapter's first and
 * last positions.
 */
package selvalix.common.ui.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class VerticalDividerItemDecoration extends RecyclerView.ItemDecoration {

    private static final int[] ATTRS = new int[] {android.R.attr.listDivider};
    private final Rect mBounds = new Rect();
    /**
     * Stays null when the theme defines no listDivider; both overrides check for that before using
     * it.
     */
    private Drawable mDivider;

    public VerticalDividerItemDecoration(Context context) {
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        mDivider = a.getDrawable(0);
        a.recycle();
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (parent.getLayoutManager() == null || mDivider == null)
            return;

        // The save/restore pair undoes the clip set below, so later drawing on this canvas is
        // unaffected.
        c.save();
        final int left;
        final int right;

        // With clipToPadding, dividers span and are clipped to the padded content area; otherwise
        // they run the full view width.
        if (parent.getClipToPadding()) {
            left = parent.getPaddingLeft();
            right = parent.getWidth() - parent.getPaddingRight();
            c.clipRect(left, parent.getPaddingTop(), right,
                    parent.getHeight() - parent.getPaddingBottom());
        } else {
            left = 0;
            right = parent.getWidth();
        }

        final int childCount = parent.getChildCount();
        // Ignore the adapter's first and last item, wherever they are scrolled to
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            final int position = parent.getChildAdapterPosition(child);
            if (position == 0 || position == state.getItemCount() - 1)
                continue;
            parent.getDecoratedBoundsWithMargins(child, mBounds);
            // Adding the animated translation keeps the line with its child: bounds bottom 200 and
            // translationY 3.4 give 203, so a 2px divider spans 201 to 203.
            final int bottom = mBounds.bottom +
                    Math.round(child.getTranslationY());
            final int top = bottom - mDivider.getIntrinsicHeight();
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }

        c.restore();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (mDivider == null) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
    }
}
