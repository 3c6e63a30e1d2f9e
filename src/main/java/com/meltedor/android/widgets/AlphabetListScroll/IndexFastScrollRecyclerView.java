/*
 * Overlays a fast-scroll index on a RecyclerView by sharing state between drawing and touch
 * handling. setAdapter caches the adapter's section names as strings. On every frame, draw
 * rebuilds barRect from the current view size and paints the bar, the letters and, while a finger
 * is down, the preview box. The hit tests in onInterceptTouchEvent and onTouchEvent reuse that
 * last drawn barRect, so the bar reacts only after it has been drawn once. A down on the bar
 * starts a gesture whose moves call scrollToSection, which sets currentSection for the next draw.
 */
package com.meltedor.android.widgets.AlphabetListScroll;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SectionIndexer;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView with an index bar drawn over its right edge. The bar shows the sections of an
 * adapter that implements SectionIndexer; touching or dragging on it scrolls the list to the
 * first item of the section under the finger and, while touching, shows that section large in a
 * preview box in the middle. Color setters take color resource ids; sizes are in dp and sp.
 */
public class IndexFastScrollRecyclerView extends RecyclerView {
    /**
     * Gap between the bar and the top, right and bottom edges of the view; at density 2 it is 16
     * px.
     */
    private static final float BAR_MARGIN_DP = 8;
    /**
     * Pixel factors read once at construction: density converts the dp sizes, and scaledDensity
     * converts the sp text sizes so that text follows the system font scale.
     */
    private final float density = getResources().getDisplayMetrics().density;
    private final float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint previewPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint previewTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF barRect = new RectF();
    private final RectF previewRect = new RectF();
    /**
     * Null unless the current adapter implements SectionIndexer; scrollToSection calls it whenever
     * sections is non-null, and refreshSections only fills sections when it is set.
     */
    private SectionIndexer indexer;
    private String[] sections;
    private boolean indexBarVisible = true;
    private boolean previewVisible = true;
    private boolean highlightVisible;
    private int barColor = Color.BLACK;
    /**
     * Multiplied by 255 in draw, so 0.6 gives a paint alpha of 153.
     */
    private float barAlpha = 0.6f;
    private float barWidth = 20 * density;
    private float cornerRadius = 5 * density;
    private int textColor = Color.WHITE;
    private int highlightColor = Color.WHITE;
    /**
     * Index of the last touched section, -1 until the first touch; it keeps its value after the
     * finger lifts, which the highlight relies on.
     */
    private int currentSection = -1;
    /**
     * True from a down on the bar until up or cancel; it gates move handling and the preview box.
     */
    private boolean touching;

    public IndexFastScrollRecyclerView(Context context) {
        this(context, null);
    }

    public IndexFastScrollRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(12 * scaledDensity);
        previewPaint.setColor(Color.BLACK);
        previewTextPaint.setTextAlign(Paint.Align.CENTER);
        previewTextPaint.setColor(Color.WHITE);
        // The preview box is drawn as a square twice this text size, so 50 sp at scaled density 2
        // gives 100 px text in a 200 px box.
        previewTextPaint.setTextSize(50 * scaledDensity);
    }

    /**
     * Reads the sections of the adapter when it implements SectionIndexer; any other adapter gets
     * no index bar.
     */
    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        // Setting an adapter that is not a SectionIndexer clears the indexer, and refreshSections
        // then clears the sections, which hides the bar.
        indexer = adapter instanceof SectionIndexer ? (SectionIndexer) adapter : null;
        refreshSections();
    }

    private void refreshSections() {
        sections = null;
        // A missing indexer or a null section array leaves sections null, which draw and the touch
        // code treat as no bar at all.
        if (indexer == null || indexer.getSections() == null) return;
        Object[] names = indexer.getSections();
        sections = new String[names.length];
        // String.valueOf turns a null entry into the text "null" instead of failing.
        for (int i = 0; i < names.length; i++) sections[i] = String.valueOf(names[i]);
    }

    @Override
    public void draw(Canvas canvas) {
        // The list is drawn first so that the bar and the preview sit on top of the items.
        super.draw(canvas);
        if (!indexBarVisible || sections == null || sections.length == 0) return;
        float margin = BAR_MARGIN_DP * density;
        // Hugs the right edge inside the margin and spans the height minus both margins; in a 1080
        // by 1920 view with margin 16 and width 40 it runs from x 1024 to 1064 and y 16 to 1904.
        barRect.set(getWidth() - margin - barWidth, margin, getWidth() - margin, getHeight() - margin);
        barPaint.setColor(barColor);
        barPaint.setAlpha((int) (255 * barAlpha));
        canvas.drawRoundRect(barRect, cornerRadius, cornerRadius, barPaint);
        // Each section gets an equal vertical slot; 26 sections over 1888 px gives about 72.6 px
        // each.
        float slot = barRect.height() / sections.length;
        for (int i = 0; i < sections.length; i++) {
            textPaint.setColor(highlightVisible && i == currentSection ? highlightColor : textColor);
            // The baseline centres the glyphs in the slot: ascent is negative, so with slot 20,
            // ascent -11 and descent 3 the baseline sits (20 + 11 - 3) / 2 = 14 px below the slot
            // top.
            canvas.drawText(sections[i], barRect.centerX(),
                    barRect.top + slot * i + (slot - textPaint.ascent() - textPaint.descent()) / 2, textPaint);
        }
        if (previewVisible && touching && currentSection >= 0) {
            // The box is a square twice the preview text size, centred in the view.
            float size = previewTextPaint.getTextSize() * 2;
            float left = (getWidth() - size) / 2;
            float top = (getHeight() - size) / 2;
            previewRect.set(left, top, left + size, top + size);
            canvas.drawRoundRect(previewRect, cornerRadius, cornerRadius, previewPaint);
            canvas.drawText(sections[currentSection], previewRect.centerX(),
                    previewRect.centerY() - (previewTextPaint.ascent() + previewTextPaint.descent()) / 2, previewTextPaint);
        }
    }

    private boolean isOnIndexBar(MotionEvent event) {
        return indexBarVisible && sections != null && sections.length > 0
                && barRect.contains(event.getX(), event.getY());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Claiming a down that lands on the bar keeps children and the list's own scrolling from
        // taking the gesture and sends the rest of it to onTouchEvent.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && isOnIndexBar(event)) return true;
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A down outside the bar falls through to normal list scrolling.
                if (!isOnIndexBar(event)) break;
                touching = true;
                // The adapter computes section positions in getSections(), so they are read again
                // for the current contents.
                refreshSections();
                scrollToSection(event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moves are followed only for a gesture that started on the bar.
                if (!touching) break;
                scrollToSection(event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!touching) break;
                touching = false;
                // Redraws so that the preview box disappears now that touching is false.
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * A section with no item (position below 0) is highlighted but does not scroll.
     */
    private void scrollToSection(float y) {
        if (sections == null || sections.length == 0) return;
        // Maps the finger to a slot: with 72.6 px slots and the finger 200 px below the bar top,
        // 200 / 72.6 truncates to section 2.
        int section = (int) ((y - barRect.top) / (barRect.height() / sections.length));
        // Dragging above or below the bar gives an index outside the array, so it is clamped to
        // the first or last section.
        currentSection = Math.max(0, Math.min(sections.length - 1, section));
        int position = indexer.getPositionForSection(currentSection);
        if (position >= 0) {
            // LinearLayoutManager can place the item's top at the top of the list with offset 0;
            // other layout managers only scroll the item into view.
            if (getLayoutManager() instanceof LinearLayoutManager)
                ((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(position, 0);
            else scrollToPosition(position);
        }
        // Redraws for the new highlight and preview letter even when no scroll happened.
        invalidate();
    }

    public void setIndexBarVisibility(boolean visible) {
        indexBarVisible = visible;
        invalidate();
    }

    public void setIndexTextSize(int sp) {
        // Size in sp, converted to pixels with the scaled density.
        textPaint.setTextSize(sp * scaledDensity);
        invalidate();
    }

    public void setIndexBarColor(int colorRes) {
        // The argument is a color resource id, resolved to its color here.
        barColor = ContextCompat.getColor(getContext(), colorRes);
        invalidate();
    }

    public void setIndexBarCornerRadius(int dp) {
        // Converted from dp to pixels once; the same radius rounds both the bar and the preview
        // box.
        cornerRadius = dp * density;
        invalidate();
    }

    /**
     * Opacity of the bar background, 0 to 1.
     */
    public void setIndexBarTransparentValue(float alpha) {
        // Stored as given; draw casts 255 times this value to an int for the paint alpha.
        barAlpha = alpha;
        invalidate();
    }

    public void setPreviewVisibility(boolean visible) {
        previewVisible = visible;
        invalidate();
    }

    public void setPreviewTextColor(int colorRes) {
        previewTextPaint.setColor(ContextCompat.getColor(getContext(), colorRes));
        invalidate();
    }

    public void setPreviewColor(int colorRes) {
        previewPaint.setColor(ContextCompat.getColor(getContext(), colorRes));
        invalidate();
    }

    public void setPreviewTextSize(int sp) {
        previewTextPaint.setTextSize(sp * scaledDensity);
        invalidate();
    }

    /**
     * Same as setPreviewTextSize.
     */
    public void setmPreviewTextSize(int sp) {
        setPreviewTextSize(sp);
    }

    public void setmIndexBarWidth(float dp) {
        // Converted from dp to pixels; it takes effect on the next draw, which rebuilds barRect.
        barWidth = dp * density;
        invalidate();
    }

    public void setIndexBarTextColor(int colorRes) {
        textColor = ContextCompat.getColor(getContext(), colorRes);
        invalidate();
    }

    /**
     * Color of the last touched section's letter, shown when setIndexBarHighLateTextVisibility is
     * true.
     */
    public void setIndexbarHighLateTextColor(int colorRes) {
        highlightColor = ContextCompat.getColor(getContext(), colorRes);
        invalidate();
    }

    public void setIndexBarHighLateTextVisibility(boolean visible) {
        // Colours only the letter at currentSection, which stays set after the finger lifts.
        highlightVisible = visible;
        invalidate();
    }

    public void setTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
        // The bar letters and the preview letter share one typeface.
        previewTextPaint.setTypeface(typeface);
        invalidate();
    }
}
