/*
 * Adds section headers to a RecyclerView in two steps that must agree on headerHeight.
 * getItemOffsets pushes each section-start item down by one header height, and onDrawOver paints a
 * header into that gap above every visible section start. With sticky on, a further header for the
 * first visible child is drawn last, over the others, at the top of the list. Section starts and
 * titles come only from the SectionHeaderProvider, which is asked by adapter position.
 */
package com.meltedor.android.widgets.AlphabetListScroll;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a header strip with the section title above every item that starts a section. When sticky,
 * the header of the first visible item stays pinned at the top until the next header pushes it up.
 */
public class SectionItemDecoration extends RecyclerView.ItemDecoration {
    private static final int BACKGROUND_COLOR = 0xFFF0F0F0;
    private static final int TEXT_COLOR = Color.DKGRAY;
    private final int headerHeight;
    private final boolean sticky;
    private final SectionHeaderProvider provider;
    private final Paint backgroundPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Tells, by adapter position, where sections start and what their titles are.
     */
    public interface SectionHeaderProvider {
        boolean isSectionStart(int position);

        CharSequence getSectionTitle(int position);
    }

    public SectionItemDecoration(int headerHeight, boolean sticky, SectionHeaderProvider provider) {
        this.headerHeight = headerHeight;
        this.sticky = sticky;
        this.provider = provider;
        backgroundPaint.setColor(BACKGROUND_COLOR);
        textPaint.setColor(TEXT_COLOR);
        // Text is half the header height, for example 20 px in a 40 px header.
        textPaint.setTextSize(headerHeight / 2f);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Space is reserved above the item so that the header drawn later covers none of its
        // content; children with no adapter position get no offset.
        if (position != RecyclerView.NO_POSITION && provider.isSectionStart(position))
            outRect.top = headerHeight;
    }

    @Override
    public void onDrawOver(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position != RecyclerView.NO_POSITION && provider.isSectionStart(position))
                drawHeader(canvas, parent, child.getTop() - headerHeight, position);
        }
        if (!sticky || parent.getChildCount() == 0) return;
        // The pinned header shows the title for the first child on screen, whether or not that
        // child starts a section.
        int position = parent.getChildAdapterPosition(parent.getChildAt(0));
        if (position == RecyclerView.NO_POSITION) return;
        int top = 0;
        if (parent.getChildCount() > 1) {
            View next = parent.getChildAt(1);
            int nextPosition = parent.getChildAdapterPosition(next);
            if (nextPosition != RecyclerView.NO_POSITION && provider.isSectionStart(nextPosition))
                top = Math.min(0, next.getTop() - 2 * headerHeight);
        }
        drawHeader(canvas, parent, top, position);
    }

    private void drawHeader(Canvas canvas, RecyclerView parent, int top, int position) {
        canvas.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(),
                top + headerHeight, backgroundPaint);
        CharSequence title = provider.getSectionTitle(position);
        // Text starts half a header height in from the left padding, and its baseline is centred
        // vertically in the strip.
        canvas.drawText(title, 0, title.length(), parent.getPaddingLeft() + headerHeight / 2f,
                top + (headerHeight - textPaint.ascent() - textPaint.descent()) / 2, textPaint);
    }
}
