/*
 * Gives every grid tile the same inset on all four sides, converted once from dp to pixels when
 * the decoration is built.
 */
package com.mivorio.dev680484.app696229;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

/**
 * Half the spacing on each side of a tile, so neighbouring tiles stand the whole spacing apart.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int halfSpacing;

    public GridSpacingDecoration(Context context, float dp) {
        // Halves before converting and then truncates: 4 dp at density 2.0 gives 2 dp, or 4 px per
        // side. That makes 8 px between neighbouring tiles and 4 px along the grid's outer edges.
        halfSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp / 2,
                context.getResources().getDisplayMetrics());
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(halfSpacing, halfSpacing, halfSpacing, halfSpacing);
    }
}
