package com.meltedor.android.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

/**
 * CheckBox whose check state can be set without telling its OnCheckedChangeListener.
 */
public class CustomCheckBox extends AppCompatCheckBox {
    private OnCheckedChangeListener checkedChangeListener;

    public CustomCheckBox(Context context) {
        super(context);
    }

    public CustomCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        checkedChangeListener = listener;
        super.setOnCheckedChangeListener(listener);
    }

    /**
     * With notify false the listener is detached while the state changes, so it does not fire.
     */
    public void setChecked(boolean checked, boolean notify) {
        if (!notify) super.setOnCheckedChangeListener(null);
        setChecked(checked);
        if (!notify) super.setOnCheckedChangeListener(checkedChangeListener);
    }
}
