package com.meltedor.android.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

/**
 * RadioButton whose check state can be set without telling its OnCheckedChangeListener.
 */
public class CheckableRadioButton extends AppCompatRadioButton {
    private OnCheckedChangeListener checkedChangeListener;

    public CheckableRadioButton(Context context) {
        super(context);
    }

    public CheckableRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        checkedChangeListener = listener;
        super.setOnCheckedChangeListener(listener);
    }

    /**
     * With notify false the listener is detached while the state changes, so it does not fire.
     * A RadioGroup holding this button still updates its checked id.
     */
    public void setChecked(boolean checked, boolean notify) {
        if (!notify) super.setOnCheckedChangeListener(null);
        setChecked(checked);
        if (!notify) super.setOnCheckedChangeListener(checkedChangeListener);
    }
}
