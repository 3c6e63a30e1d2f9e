/*
 * Replaces the displayed text with a view of the same length that returns '*' at every index, so
 * the field shows one star per character while the source text itself is left unchanged.
 */
package com.meltedor.android.widgets;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

/**
 * Shows every character of the text as '*'.
 */
public class MaskTransformation extends PasswordTransformationMethod {

    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
        return new MaskedText(source);
    }

    private static class MaskedText implements CharSequence {
        private final CharSequence source;

        MaskedText(CharSequence source) {
            this.source = source;
        }

        @Override
        public int length() {
            return source.length();
        }

        @Override
        public char charAt(int index) {
            return '*';
        }

        @Override
        public CharSequence subSequence(int start, int end) {
            // A slice is wrapped again, so substrings stay masked and keep the length of the
            // source slice.
            return new MaskedText(source.subSequence(start, end));
        }
    }
}
