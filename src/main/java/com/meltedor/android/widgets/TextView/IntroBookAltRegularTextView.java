package com.meltedor.android.widgets.TextView;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView drawn in the intro_book_alt_regular font; every constructor sets the typeface after super,
 * so it overrides any typeface given in XML.
 */
public class IntroBookAltRegularTextView extends AppCompatTextView {

    public IntroBookAltRegularTextView(Context context) {
        super(context);
        applyTypeface();
    }

    public IntroBookAltRegularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface();
    }

    public IntroBookAltRegularTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyTypeface();
    }
    /**
     * Loads the font from assets each time it is called, so each instance builds its own Typeface.
     */
    public void applyTypeface() {
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/intro_book_alt_regular.otf");
        setTypeface(typeface);
    }
}
