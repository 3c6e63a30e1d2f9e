/*
 * Drives a one-time-password entry screen. It caps the input at otpLength characters, which is 4
 * unless the "otpLength" argument overrides it, masks the input, and shows the msisdn from the
 * arguments. A 60-second countdown starts when the view is created, and the resend button gets its
 * click listener only when the countdown finishes. Pressing resend clears the input and requests a
 * new code. A successful answer disables resend again, shows the server message and restarts the
 * countdown. Getters expose the countdown, the input field and the length to other code.
 */
package com.meltedor.android.fragments;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.meltedor.android.R;
import com.meltedor.android.models.OTPGenerateBean;
import com.meltedor.android.widgets.MaskTransformation;
import com.meltedor.android.widgets.EditText.IntroBoldRegularEditText;
import com.meltedor.android.widgets.TextView.IntroBoldRegularTextView;

import app.dialogs.AppUtils;
import app.network.ApiClient;
import app.network.ApiResponseCallback;
import app.prefs.Preferences;

import retrofit2.Response;

public class OTPFragment extends BaseFragment {

    private IntroBoldRegularEditText otpEdit;
    private ProgressBar otpProgress;
    private IntroBoldRegularTextView resendBtn;
    private MyCountDownTimer countDownTimer;
    private int otpLength = 4;

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            int id = v.getId();
            switch (id) {

                // Going back leaves this screen so a different number can be entered.
                case R.id.change_tv:
                    getBaseActivity().onBackPressed();
                    break;

                case R.id.resend_btn:
                    // Any partly typed code is cleared before the new request is sent.
                    otpEdit.setText("");
                    ApiClient.createService(getBaseActivity(), false, false, true).generateOtp(2,
                            "otp_regenerate",
                            Preferences.getInstance(getBaseActivity()).getString("appKey"),
                            Preferences.getInstance(getBaseActivity()).getString("userId"),
                            "1",
                            Preferences.getInstance(getBaseActivity()).getString("msisdn"),
                            "+244",
                            "1",
                            Preferences.getInstance(getBaseActivity()).getString("langId", "1")).enqueue(mResponseCallBack);
                    break;
            }
        }
    };
    private ApiResponseCallback mResponseCallBack = new ApiResponseCallback() {

        @Override
        public void onErrorResponse(Response t) {
            super.onErrorResponse(t);
        }

        @Override
        public void onSuccess(Response t) {
            super.onSuccess(t);
            // An answer that comes after the screen was left has no screen or countdown to update.
            if (!isAdded()) return;

            // Responses are routed by the integer in the request's "header_tag" header, and any
            // tag other than 2 is ignored.
            switch (Integer.parseInt(t.raw().request().header("header_tag"))) {
                case 2:
                    // Resend is disabled again until the restarted countdown finishes and onFinish
                    // puts the listener back.
                    resendBtn.setOnClickListener(null);
                    resendBtn.setEnabled(false);
                    resendBtn.setClickable(false);
                    resendBtn.setTextColor(AppUtils.getColorCompat(getBaseActivity(), R.color.bullet_gray));

                    OTPGenerateBean bean = (OTPGenerateBean) t.body();
                    Toast.makeText(getBaseActivity(), bean.getRespMsg(), Toast.LENGTH_SHORT).show();
                    countDownTimer.start();
                    break;

            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The timer's callbacks update views and call getBaseActivity, so it is cancelled when the
        // view or the fragment is torn down.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Bundle bundle = getArguments();

        if (bundle != null) {
            if (bundle.containsKey("otpLength")) {
                otpLength = bundle.getInt("otpLength");
            }
        }

        View rootView = inflater.inflate(R.layout.fragment_login_otp, container, false);
        otpEdit = rootView.findViewById(R.id.otp_edit);
        otpProgress = rootView.findViewById(R.id.otp_progress);
        resendBtn = rootView.findViewById(R.id.resend_btn);
        IntroBoldRegularEditText mobileEdit = rootView.findViewById(R.id.mobile_edit);
        IntroBoldRegularTextView changeTxt = rootView.findViewById(R.id.change_tv);

        // MULTIPLY tints the spinner with the gray used for the disabled resend button.
        otpProgress.getIndeterminateDrawable().setColorFilter(
                AppUtils.getColorCompat(getBaseActivity(), R.color.bullet_gray),
                PorterDuff.Mode.MULTIPLY);

        // The countdown starts right away, so resend stays unusable for the first 60 seconds.
        countDownTimer = new MyCountDownTimer();
        countDownTimer.start();

        InputFilter[] filters = new InputFilter[1];
        // The filter cuts both typed and pasted text at otpLength characters.
        filters[0] = new InputFilter.LengthFilter(otpLength);
        otpEdit.setFilters(filters);
        if (bundle != null) {
            mobileEdit.setText(bundle.getString("msisdn"));
        }
        // Only the "change" link gets a listener here; the resend button gets one only in
        // onFinish.
        changeTxt.setOnClickListener(mClickListener);
        otpEdit.setTransformationMethod(new MaskTransformation());
        rootView.setOnTouchListener((v, event) -> true);
        return rootView;
    }

    public MyCountDownTimer getCountDownTimer() {
        return countDownTimer;
    }

    public IntroBoldRegularEditText getOtpEdit() {
        return otpEdit;
    }

    public int getOtpLength() {
        return otpLength;
    }

    public class MyCountDownTimer extends CountDownTimer {

        MyCountDownTimer() {
            // Runs for 60000 ms in total and ticks once every 1000 ms.
            super(60000, 1000);
        }

        @Override
        public void onFinish() {
            resendBtn.setOnClickListener(mClickListener);
            resendBtn.setEnabled(true);
            resendBtn.setClickable(true);
            // The progress bar is hidden only here, and each tick shows it again.
            otpProgress.setVisibility(View.INVISIBLE);
            resendBtn.setTextColor(AppUtils.getColorCompat(getBaseActivity(), R.color.colorPrimary));
            resendBtn.setText(getString(R.string.resend_btn_text));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            otpProgress.setVisibility(View.VISIBLE);
            // Despite the variable name, this holds whole seconds. Example: 8500 ms gives 8, which
            // is padded to "00:08", and 45000 ms gives "00:45".
            long minutes = millisUntilFinished / 1000;
            String remaining_time = "00:";
            String seconds = minutes <= 9 ? "0" + String.valueOf(minutes) :
                    String.valueOf(minutes);
            remaining_time += "" + seconds;
            resendBtn.setText(remaining_time);
        }
    }
}
