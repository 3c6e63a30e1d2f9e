package com.meltedor.android.widgets.Button;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * Button drawn in the intro_book_regular font; every constructor sets the typeface after super,
 * so it overrides any typeface given in XML.
 */
public class IntroBookRegularButton extends AppCompatButton {

    public IntroBookRegularButton(Context context) {
        super(context);
        applyTypeface();
    }

    public IntroBookRegularButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface();
    }

    public IntroBookRegularButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyTypeface();
    }
    /**
     * Loads the font from assets each time it is called, so each instance builds its own Typeface.
     */
    public void applyTypeface() {
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/intro_book_regular.otf");
        setTypeface(typeface);
    }
}
