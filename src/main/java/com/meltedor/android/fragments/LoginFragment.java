/*
 * Inflates the mobile-number login layout, consumes every touch on its root, and lets other code
 * read the mobile input field through getMobileEdit.
 */
package com.meltedor.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meltedor.android.R;
import com.meltedor.android.widgets.EditText.IntroBoldRegularEditText;

public class LoginFragment extends BaseFragment {

    private IntroBoldRegularEditText mobileEdit;

    private void initViews(View view) {
        view.setOnTouchListener((view1, event) -> true);
        mobileEdit = (IntroBoldRegularEditText) view.findViewById(R.id.mobile_edit);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View loginView = inflater.inflate(R.layout.fragment_login_mobile, container, false);
        initViews(loginView);
        return loginView;
    }

    /**
     * Returns null until onCreateView has run initViews.
     */
    public IntroBoldRegularEditText getMobileEdit() {
        return mobileEdit;
    }
}
