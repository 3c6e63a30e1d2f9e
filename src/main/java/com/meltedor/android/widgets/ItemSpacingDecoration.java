/*
 * Adds a bottom offset under each RecyclerView item, so every row is followed by the same gap; the
 * dp value is turned into pixels once, when the decoration is built.
 */
package com.meltedor.android.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Leaves a fixed gap of SPACING_DP below every item of a list.
 */
public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
    private static final int SPACING_DP = 5;
    private final int spacing;

    public ItemSpacingDecoration(Context context) {
        // Rounded to whole pixels: 5 dp at density 2.625 is 13.125, so the gap is 13 px.
        spacing = Math.round(SPACING_DP * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        outRect.bottom = spacing;
    }
}
