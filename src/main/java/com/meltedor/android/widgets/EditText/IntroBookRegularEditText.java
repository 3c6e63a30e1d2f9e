/*
 * Edit text that draws its text in the book font loaded from the app's assets. Each constructor
 * applies the font right after the superclass constructor, so it is set whether the view is built
 * in code or inflated from XML.
 */
package com.meltedor.android.widgets.EditText;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class IntroBookRegularEditText extends AppCompatEditText {

    public IntroBookRegularEditText(Context context) {
        super(context);
        applyTypeface();
    }

    public IntroBookRegularEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface();
    }

    public IntroBookRegularEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyTypeface();
    }
    /**
     * Loads the font file again on every call; Typeface.createFromAsset throws if the asset path
     * is not found.
     */
    public void applyTypeface() {
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/intro_book_regular.otf");
        setTypeface(typeface);
    }

}
