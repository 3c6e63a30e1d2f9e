/*
 * Shows the outcome of a subscription payment: the price (hidden for a free pack), the validity
 * and a coloured status message. onCreateView copies the arguments into fields before initViews
 * reads them, so the order of those two steps matters. The status comes from the
 * change-subscription flags when the user came from a subscription change that did not go through.
 * Otherwise it is mapped from the stored "subscriptionStatus" preference.
 */
package com.meltedor.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meltedor.android.R;
import com.meltedor.android.widgets.TextView.IntroBoldRegularTextView;
import com.meltedor.android.widgets.TextView.IntroBookRegularTextView;

import app.dialogs.AppUtils;
import app.prefs.Preferences;

public class PaymentStatusFragment extends BaseFragment {

    private IntroBoldRegularTextView priceText;
    private IntroBookRegularTextView validityText;
    private IntroBoldRegularTextView statusText;
    /**
     * Each of these fields stays at its default (false or null) when its argument is missing.
     */
    private boolean isFreePack;
    private boolean isFromChangeSub;
    private boolean isSubscriptionChanged;
    private String price;
    private String validity;

    private void initViews(View view) {
        priceText = (IntroBoldRegularTextView) view.findViewById(R.id.price_text);
        validityText = (IntroBookRegularTextView) view.findViewById(R.id.validity_text);
        statusText = (IntroBoldRegularTextView) view.findViewById(R.id.status_message);

        if (isFreePack) {
            priceText.setVisibility(View.GONE);
        } else {
            priceText.setVisibility(View.VISIBLE);
            priceText.setText(price);
        }
        // The validity is formatted into the string resource; with no "validity" argument a null
        // is passed into the format.
        validityText.setText(getString(R.string.validity_text, validity));

        // A subscription change that did not happen shows the failure message in red, whatever the
        // stored status is.
        if(isFromChangeSub && !isSubscriptionChanged)
        {
            statusText.setText(getString(R.string.status_payment_fail));
            statusText.setTextColor(AppUtils.getColorCompat(getBaseActivity(), R.color.text_failure_red));
        }
        else {
            // "1" and "6" show success, "4" shows in-process and "5" shows failure, each with the
            // free or paid wording.
            switch (Preferences.getInstance(getBaseActivity()).getString("subscriptionStatus")) {
                case "1":
                case "6":
                    updateStatus(getString(R.string.free_pack_status_payment_success), getString(R.string.status_payment_success), AppUtils.getColorCompat(getBaseActivity(), R.color.colorSubscriptionStart));
                    break;
                case "4":
                    updateStatus(getString(R.string.free_pack_status_payment_in_process), getString(R.string.status_payment_in_process), AppUtils.getColorCompat(getBaseActivity(), R.color.colorSubscriptionStart));
                    break;
                case "5":
                    updateStatus(getString(R.string.free_pack_status_payment_fail), getString(R.string.status_payment_fail), AppUtils.getColorCompat(getBaseActivity(), R.color.text_failure_red));
                    break;
                default:
                    // Any other status leaves the status text unchanged
                    break;
            }
        }
    }

    /**
     * Chooses the free-pack or paid wording from isFreePack and applies the same colour in both
     * cases.
     */
    private void updateStatus(String statusFree, String statusPaid, int color) {
        if (isFreePack) statusText.setText(statusFree);
        else statusText.setText(statusPaid);

        statusText.setTextColor(color);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (null != args) {
            if(args.containsKey("isFreePack")) isFreePack = args.getBoolean("isFreePack", false);
            if(args.containsKey("price")) price = args.getString("price");
            if(args.containsKey("validity")) validity = args.getString("validity");
            // Read without a key check, so each is false when absent.
            isFromChangeSub = args.getBoolean("isFromChangeSub",false);
            isSubscriptionChanged = args.getBoolean("isSubscriptionChanged",false);
        }
        View v = inflater.inflate(R.layout.fragment_payment_status, container, false);
        v.setBackgroundColor(AppUtils.getColorCompat(getBaseActivity(), R.color.white));
        initViews(v);
        return v;
    }

}
