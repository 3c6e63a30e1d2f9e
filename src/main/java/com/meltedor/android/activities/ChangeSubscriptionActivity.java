/*
 * Lets a user switch to a different pack. A pack-list fragment comes first, and a bottom action
 * card is enabled only when a pack other than the current one is selected. Tapping the card starts
 * a subscription through SubscriptionService, whose events arrive in paymentCallback and either
 * trigger an airtime payment or unsubscribe request, or replace the list with a
 * PaymentStatusFragment for success, in-process or failure. The shared subscriptionChanged flag
 * and the stored "subscriptionStatus" preference, both written by the show*Status methods, decide
 * the status header texts in fragmentCallback and whether the card retries or finishes the
 * activity. Pack details are read from the packListFragment field's selected pack at each step,
 * even after the status screen is shown.
 */
package com.meltedor.android.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.meltedor.android.R;
import com.meltedor.android.fragments.ChangePackListFragment;
import com.meltedor.android.fragments.PaymentStatusFragment;
import com.meltedor.android.models.SubscriptionBean;
import com.meltedor.android.widgets.Button.IntroBookRegularButton;
import com.meltedor.android.widgets.TextView.IntroBoldRegularTextView;
import com.meltedor.android.widgets.TextView.IntroBookRegularTextView;

import app.event.AnalyticsLogger;
import app.event.SubscriptionEvent;
import app.event.SubscriptionTracker;
import app.network.ApiClient;
import app.network.ApiResponseCallback;
import app.network.SubscriptionService;
import app.prefs.Preferences;
import app.dialogs.AppUtils;

import retrofit2.Response;

/**
 * This activity implements changing of subscription
 */
public class ChangeSubscriptionActivity extends FragmentNavActivity {

    /**
     * Root layout whose background showStatusLayout turns white when the status screen appears.
     */
    private RelativeLayout      parentLayout;
    /**
     * Container for the pack-list and status fragments; showStatusLayout re-anchors it below
     * statusHeaderView.
     */
    private FrameLayout         fragmentFrame;
    /**
     * headerView and statusHeaderView are swapped by showStatusLayout, which hides the first and
     * shows the second.
     */
    private View                headerView;
    private View                statusHeaderView;
    /**
     * Bottom action card; fragmentCallback sets its colour, clickability and listener for each
     * screen, and cardClickListener decides what a tap does.
     */
    private CardView            statusActionCard;
    private IntroBoldRegularTextView statusHeadText;
    private IntroBookRegularTextView statusSubHeadText;
    private ImageView           statusImage;
    private IntroBookRegularButton statusActionButton;
    /**
     * Kept as a field after the status screen replaces it, because every payment step reads the
     * selected pack's id, type, price and texts from this instance.
     */
    private ChangePackListFragment  packListFragment;
    
    /**
     * Read from the "isFromApp" extra, false when absent, and only handed to finishWithResult when
     * the user leaves after a change.
     */
    private boolean fromApp;
    /**
     * True after a success or in-process result, false after a failure; it picks the status header
     * texts and whether a card tap retries the subscription or closes the activity.
     */
    private boolean subscriptionChanged         = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_subscription);
        setupToolbar(false, true, null);

        fromApp         = getIntent().getBooleanExtra("isFromApp", false);
        
        // Runs after setContentView because the findViewById calls in initViews need the inflated
        // layout.
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // currentTitle is the value cardClickListener switches on to tell which fragment is
        // showing; it is cleared here when the activity is destroyed.
        currentTitle = null;
    }

    /** Initialise view instances */
    private void initViews() {
        parentLayout                    = findViewById(R.id.parent_relative);
        statusActionCard                = findViewById(R.id.status_action_card);
        statusActionButton              = findViewById(R.id.status_action_btn);
        statusHeadText                  = findViewById(R.id.status_head_text);
        statusSubHeadText               = findViewById(R.id.status_sub_head_text);
        headerView                      = findViewById(R.id.header);
        statusHeaderView                = findViewById(R.id.status_header);
        fragmentFrame                   = findViewById(R.id.fragment_frame);
        statusImage                     = findViewById(R.id.status_image);

        // instantiate the pack list fragment and attach it
        packListFragment                = new ChangePackListFragment();
        // The same fragmentCallback goes to the fragment and to showFragment; instance field
        // initialisers run before onCreate, so it is already set at this point.
        packListFragment                .setFragmentChangeListenerInterface(fragmentCallback);
        showFragment(packListFragment   .getClass().getName(), packListFragment, false, true, fragmentCallback);
    }

    /**
     * Continue button click listeners
     */
    private View.OnClickListener cardClickListener  = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            // currentTitle holds the class name of the fragment on screen; any name other than the
            // two below makes a tap do nothing.
            switch (currentTitle) {
                case "com.meltedor.android.fragments.ChangePackListFragment"    :   startPayment();                                      break;
                // On the status screen a tap repeats the subscription request for the selected
                // pack after a failure, and closes the activity after a success or in-process
                // result.
                case "com.meltedor.android.fragments.PaymentStatusFragment"     :   if (!subscriptionChanged) {
                    // Retry path with the same arguments as startPayment, except that the
                    // "packName" preference is not rewritten.
                    SubscriptionService .startSubscription(context, "1",
                            6, packListFragment .getSelectedPack().getPack_type(),
                            packListFragment.getSelectedPack().getPack_id(), packListFragment.getSelectedPack().getPack_purchase_type(),
                            0, true, paymentCallback);
                } else {
                    // -1 is the value of Activity.RESULT_OK; it is passed together with fromApp.
                    AppUtils .finishWithResult(fromApp, -1, context);
                }
            }
        }
    };

    /**
     * Fragment callbacks for handling fragment actions
     */
    private AnalyticsLogger fragmentCallback        = new AnalyticsLogger(){
        // Called with a fragment class name as eventName; each branch restyles the bottom card for
        // that screen, and other names are ignored.
        @Override
        public void logEvent(String eventName, Object... params) {
            switch (eventName) {
                case "com.meltedor.android.fragments.ChangePackListFragment"   :
                    // Pack-list screen: continue label with a trailing arrow drawable.
                    statusActionButton  .setText(getString(R.string.continue_btn_text));
                    statusActionButton  .setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_continue_arrow, 0);

                    // The card stays disabled unless a pack is selected, a non-blank current pack
                    // exists and the two ids differ after trimming; for example current " P10 "
                    // and selected "P10" compare equal, so the card is greyed out.
                    if(packListFragment == null || packListFragment.getSelectedPack() == null
                    || packListFragment.getCurrentPack() == null || packListFragment.getCurrentPack().trim().isEmpty()
                    || packListFragment.getSelectedPack().getPack_id().trim().equals(packListFragment.getCurrentPack().trim())) {
                        // Clearing the listener as well as clickability keeps a tap on the grey
                        // card from starting a payment.
                        statusActionCard    .setClickable(false);
                        statusActionCard    .setOnClickListener(null);
                        statusActionCard    .setCardBackgroundColor(AppUtils.getColorCompat(context, R.color.disabled_gray));
                    } else {
                        statusActionCard    .setClickable(true);
                        statusActionCard    .setOnClickListener(cardClickListener);
                        statusActionCard    .setCardBackgroundColor(AppUtils.getColorCompat(context, R.color.colorPrimary));
                    }
                    break;

                case "com.meltedor.android.fragments.PaymentStatusFragment"    :
                    // The status screen branch leaves the card's listener and clickability as the
                    // pack-list branch set them and only changes texts and icon;
                    // subscriptionChanged picks between a status read from preferences and the
                    // fixed failure texts below.
                    if(subscriptionChanged) {
                        // Values are written by showSuccessStatus ("1"), showInProcessStatus ("4")
                        // and clearPackInfo ("5"); "6" is shown as success too, and any other
                        // value leaves the header unchanged.
                        switch (Preferences.getInstance(context).getString("subscriptionStatus")) {
                            case "1":
                            case "6":
                                AppUtils.animateTextChange(getString(R.string.congratulations_head), statusHeadText);
                                AppUtils.animateTextChange(getString(R.string.success_sub_head),     statusSubHeadText);

                                statusActionButton.setText(getString(R.string.lets_go_btn_text));
                                // Passing nulls removes the arrow drawable set on the pack-list
                                // screen.
                                statusActionButton.setCompoundDrawables(null, null, null, null);
                                statusImage.setVisibility(View.VISIBLE);
                                statusImage.setImageDrawable(AppUtils.getDrawableCompat(context, R.drawable.ic_success));
                                break;

                            // In-process reuses the success icon and "lets go" label but with its
                            // own texts.
                            case "4":
                                AppUtils.animateTextChange(getString(R.string.in_process_head),      statusHeadText);
                                AppUtils.animateTextChange(getString(R.string.in_process_sub_head),  statusSubHeadText);

                                statusActionButton.setText(getString(R.string.lets_go_btn_text));
                                statusActionButton.setCompoundDrawables(null, null, null, null);
                                statusImage.setVisibility(View.VISIBLE);
                                statusImage.setImageDrawable(AppUtils.getDrawableCompat(context, R.drawable.ic_success));
                                break;

                            // Failure texts and a retry label, yet subscriptionChanged is true
                            // here, so a tap still closes the activity instead of retrying.
                            case "5":
                                AppUtils.animateTextChange(getString(R.string.low_balance_head), statusHeadText);
                                AppUtils.animateTextChange(getString(R.string.failure_sub_head), statusSubHeadText);

                                statusActionButton.setText(getString(R.string.retry_btn_text));
                                statusActionButton.setCompoundDrawables(null, null, null, null);
                                statusImage.setVisibility(View.VISIBLE);
                                statusImage.setImageDrawable(AppUtils.getDrawableCompat(context, R.drawable.ic_error));
                                break;
                        }
                    } else {
                        // Reached after showFailedStatus; the retry label matches
                        // cardClickListener's retry path, taken because subscriptionChanged is
                        // false.
                        AppUtils.animateTextChange(getString(R.string.low_balance_head), statusHeadText);
                        AppUtils.animateTextChange(getString(R.string.failure_sub_head), statusSubHeadText);

                        statusActionButton.setText(getString(R.string.retry_btn_text));
                        statusActionButton.setCompoundDrawables(null, null, null, null);
                        statusImage.setVisibility(View.VISIBLE);
                        statusImage.setImageDrawable(AppUtils.getDrawableCompat(context, R.drawable.ic_error));
                    }
                    break;
            }
        }
    };

    /** Method to start payment of the pack selected*/
    private void startPayment() {
        // The pack name is stored before the request starts; showSuccessStatus writes it again on
        // success.
        Preferences.getInstance(context).putString("packName", packListFragment.getSelectedPack().getPack_name());

        // Events from this request come back through paymentCallback, which may in turn call
        // subscribe() or unsubscribe().
        SubscriptionService .startSubscription(context, "1", 6,
                packListFragment.getSelectedPack().getPack_type(), packListFragment.getSelectedPack().getPack_id(),
                packListFragment.getSelectedPack().getPack_purchase_type(), 0, true, paymentCallback);
    }

    /** Method to subscribe before payment call*/
    private void subscribe() {
        // Called on INITIATE_SUBSCRIPTION; the 7 passed here is the same value
        // subscriptionCallback requires in the request's header_tag before it handles a response.
        AppUtils.payWithAirtime(context, packListFragment.getSelectedPack().getPack_type(), packListFragment.getSelectedPack().getPack_id(),
                packListFragment.getSelectedPack().getPrice(), "", 7, subscriptionCallback);
    }

    /** Method to unregister current subscription */
    private void unsubscribe() {
        // Sends the stored session and pack values, so it cancels the pack saved in preferences,
        // not the one selected in the list.
        ApiClient.getService(context, false, false, true).unsubscribe(
                43,
                "unsubscribe",
                Preferences .getInstance(context).getString("appKey"),
                Preferences .getInstance(context).getString("userId"),
                Preferences .getInstance(context).getString("sessionId"),
                Preferences .getInstance(context).getString("langId"),
                Preferences .getInstance(context).getString("packType"),
                Preferences .getInstance(context).getString("packId"),
                Preferences .getInstance(context).getString("msisdn"),
                "1"
        )   .enqueue(new ApiResponseCallback<SubscriptionBean>(){
            @Override
            public void onSuccess(Response<SubscriptionBean> response) {
                super.onSuccess(response);
                SubscriptionBean resp       = response.body();

                // Status "4" polls again with the stored pack and "2" as the second argument,
                // status "1" means the unsubscription is complete, and any other status only shows
                // the server message.
                if(resp.getSubscription_status() != null && resp.getSubscription_status().equals("4")){
                    SubscriptionService .checkSubscriptionStatus(context, "2",
                            Preferences .getInstance(context).getString("packType"),
                            Preferences .getInstance(context).getString("packId"),
                            Preferences .getInstance(context).getString("packPurchaseType"),
                            paymentCallback);
                } else if (resp.getSubscription_status() != null && resp.getSubscription_status().equals("1")) {
                    // Stored pack fields are emptied and the status is set to "5".
                    clearPackInfo();
                } else {
                    Toast.makeText(context, resp.getRespMsg(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /** Method to clear all current pack info */
    private void clearPackInfo() {
        // Status "5" makes fragmentCallback show the low-balance texts if the status screen later
        // reads it while subscriptionChanged is true.
        Preferences.getInstance(context).putString("packName",            "");
        Preferences.getInstance(context).putString("packId",              "");
        Preferences.getInstance(context).putString("packPurchaseType",    "");
        Preferences.getInstance(context).putString("packType",            "");
        Preferences.getInstance(context).putString("subscriptionStatus",  "5");
    }

    /**
     * Subscription callback
     */
    private ApiResponseCallback<SubscriptionBean> subscriptionCallback = new ApiResponseCallback<SubscriptionBean>(){
        @Override
        public void onErrorResponse(Response<SubscriptionBean> response) {
            super.onErrorResponse(response);
        }

        @Override
        public void onSuccess(Response<SubscriptionBean> response) {
            super.onSuccess(response);
            // Responses whose request carries a header_tag other than 7 are ignored, so only the
            // airtime payment started by subscribe() is handled here.
            if (Integer.parseInt(response.raw().request().header("header_tag")) == 7) {
                SubscriptionBean resp   = response.body();

                if(resp.getSubscription_status() != null && resp.getSubscription_status().equals("4")){
                    // Progress is dismissed before polling; the final outcome then arrives through
                    // paymentCallback.
                    AppUtils.dismissProgress();
                    SubscriptionService .checkSubscriptionStatus(context, "1",
                            packListFragment.getSelectedPack().getPack_type(),   packListFragment.getSelectedPack().getPack_id(),
                            packListFragment.getSelectedPack().getPack_purchase_type(), paymentCallback);
                } else if (resp.getSubscription_status() != null && resp.getSubscription_status().equals("1")) {
                    // Price and validity come from the response, while currency and confirmation
                    // text come from the selected pack.
                    showSuccessStatus(resp.getPrice(), packListFragment.getSelectedPack().getCurrency_display_code(),
                            getString(R.string.validity_prefix, resp.getValidity()),
                            packListFragment.getSelectedPack().getConfirmation_text());
                } else {
                    Toast.makeText(context, resp.getRespMsg(), Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    /**
     * Payment status callback
     */
    private SubscriptionTracker paymentCallback     = new SubscriptionTracker(){
        @Override
        public void onSubscriptionEvent(SubscriptionEvent event, String respMsg, Object... data) {
            // Only the default case dismisses progress here; the other cases hand off to a request
            // or a status screen.
            switch (event) {
                case INITIATE_SUBSCRIPTION          :   subscribe();
                                                        break;

                case UNSUBSCRIPTION_SUCCESSFUL      :   clearPackInfo();
                                                        break;

                case INITIATE_UNSUBSCRIPTION        :   unsubscribe();
                                                        break;

                // For this event data[1] carries the price and data[2] the validity; data[0] is
                // not used.
                case SUBSCRIPTION_SUCCESSFUL        :   showSuccessStatus((String)data[1],
                                                        packListFragment    .getSelectedPack().getCurrency_display_code(),
                                                        getString(R.string.validity_prefix, (String)data[2]),
                                                        packListFragment    .getSelectedPack().getConfirmation_text());
                                                        break;

                // The in-process screen also sets subscriptionChanged, so a later card tap closes
                // the activity instead of retrying.
                case SUBSCRIPTION_IN_PROCESS        :   subscriptionChanged = true;
                                                        showInProcessStatus(packListFragment.getSelectedPack().getPrice(),
                                                        packListFragment    .getSelectedPack().getCurrency_display_code(),
                                                        getString(R.string.validity_prefix, packListFragment.getSelectedPack().getValidity()),
                                                        packListFragment    .getSelectedPack().getConfirmation_text());
                                                        break;

                // Failure screen built from the selected pack's own price and validity, since this
                // event carries no response values.
                case CHANGE_SUBSCRIPTION_UNSUCCESSFUL:  showFailedStatus(packListFragment.getSelectedPack().getPrice(),
                                                        packListFragment    .getSelectedPack().getCurrency_display_code(),
                                                        getString(R.string.validity_prefix, packListFragment.getSelectedPack().getValidity()),
                                                        packListFragment    .getSelectedPack().getConfirmation_text());
                                                        break;

                // A successful renewal changes no screen and no stored state.
                case RENEWAL_SUCCESSFUL             :   break;

                // Renewal failure reuses the change-failure screen.
                case RENEWAL_UNSUCCESSFUL           :   showFailedStatus(packListFragment.getSelectedPack().getPrice(),
                                                        packListFragment    .getSelectedPack().getCurrency_display_code(),
                                                        getString(R.string.validity_prefix, packListFragment.getSelectedPack().getValidity()),
                                                        packListFragment    .getSelectedPack().getConfirmation_text());
                                                        break;

                case RENEWAL_IN_PROCESS             :   showInProcessStatus(packListFragment.getSelectedPack().getPrice(),
                                                        packListFragment    .getSelectedPack().getCurrency_display_code(),
                                                        getString(R.string.validity_prefix, packListFragment.getSelectedPack().getValidity()),
                                                        packListFragment    .getSelectedPack().getConfirmation_text());
                                                        break;

                // Any event not listed above only dismisses the progress indicator.
                default                             :   AppUtils.dismissProgress();
            }
        }
    };

    /** Method to show status screen for successful payment*/
    private void showSuccessStatus(String price, String currency, String validity, String confText) {
        // Set first because it is copied into the fragment arguments as isSubscriptionChanged and
        // read by fragmentCallback.
        this.subscriptionChanged    = true;
        showStatusLayout();
        // Saved as the current pack so the status header and later unsubscribe() calls use this
        // pack.
        Preferences.getInstance(context) .putString("subscriptionStatus", "1");
        Preferences.getInstance(context) .putString("packType", packListFragment  .getSelectedPack().getPack_type());
        Preferences.getInstance(context) .putString("packName", packListFragment  .getSelectedPack().getPack_name());
        Preferences.getInstance(context) .putString("packId", packListFragment    .getSelectedPack().getPack_id());
        Preferences.getInstance(context) .putString("packPurchaseType", packListFragment.getSelectedPack().getPack_purchase_type());

        Bundle args             = new Bundle();
        // The order of the format arguments follows the currency placement: with currency "USD"
        // and price "5", a left placement passes ("USD", "5") to price_text, otherwise ("5",
        // "USD").
        price                   = packListFragment.isCurrencyPlacementLeft()
                ? getString(R.string.price_text, currency, price)
                : getString(R.string.price_text, price, currency);
        args                    .putString("price", price);
        args                    .putString("validity", validity);
        // isFromChangeSub is always true from this activity; the other keys carry the formatted
        // price, validity and confirmation text.
        args                    .putBoolean("isFromChangeSub", true);
        args                    .putBoolean("isSubscriptionChanged", subscriptionChanged);
        args                    .putString("respMsg", confText);
        PaymentStatusFragment pmntStatus = new PaymentStatusFragment();
        pmntStatus              .setArguments(args);
        // The status fragment is shown with fragmentCallback, which restyles the card for the
        // status screen.
        showFragment(PaymentStatusFragment.class.getName(), pmntStatus, true, false, fragmentCallback);
        clearFragments();
    }

    /** Method to show status screen for failed payment*/
    private void showFailedStatus(String price, String currency, String validity, String confText) {
        // Failure writes no preferences, so the stored pack and status from before the attempt
        // remain.
        this.subscriptionChanged    = false;
        showStatusLayout();

        Bundle args             = new Bundle();
        price                   = packListFragment.isCurrencyPlacementLeft()
                ? getString(R.string.price_text, currency, price)
                : getString(R.string.price_text, price, currency);
        args                    .putString("price", price);
        args                    .putBoolean("isFromChangeSub", true);
        args                    .putString("respMsg", confText);
        // Always false here, so the fragment gets the failure state that the retry path relies on.
        args                    .putBoolean("isSubscriptionChanged", subscriptionChanged);
        args                    .putString("validity", validity);
        PaymentStatusFragment pmntStatus = new PaymentStatusFragment();
        pmntStatus              .setArguments(args);
        showFragment(PaymentStatusFragment.class.getName(), pmntStatus, true, false, fragmentCallback);
        clearFragments();
    }

    /** Method to show status screen for in process state */
    private void showInProcessStatus(String price, String currency, String validity, String respMsg) {
        // Marked as changed even though not final, so a tap on the card ends the activity instead
        // of paying again.
        this.subscriptionChanged    = true;
        showStatusLayout();
        // Only the status is stored; the pack fields keep the previous pack until a later success
        // writes them.
        Preferences.getInstance(context).putString("subscriptionStatus", "4");

        Bundle args             = new Bundle();
        price                   = packListFragment.isCurrencyPlacementLeft()
                ? getString(R.string.price_text, currency, price)
                : getString(R.string.price_text, price, currency);
        args                    .putString("price", price);
        args                    .putBoolean("isFromChangeSub", true);
        args                    .putString("validity", validity);
        args                    .putString("respMsg", respMsg);
        args                    .putBoolean("isSubscriptionChanged", subscriptionChanged);
        PaymentStatusFragment pmntStatus = new PaymentStatusFragment();
        pmntStatus              .setArguments(args);
        showFragment(PaymentStatusFragment.class.getName(), pmntStatus, true, false, fragmentCallback);
        clearFragments();
    }

    /** Helper method to show status screen */
    private void showStatusLayout() {
        // Edits the existing LayoutParams so the frame's other rules are kept; a repeated call
        // simply sets the same BELOW rule again.
        RelativeLayout.LayoutParams params      = (RelativeLayout.LayoutParams) fragmentFrame .getLayoutParams();
        params                                  .addRule(RelativeLayout.BELOW, statusHeaderView.getId());
        fragmentFrame                           .setLayoutParams(params);
        statusHeaderView                        .setVisibility(View.VISIBLE);
        // The pack-list header is hidden for good, since nothing in this activity shows it again.
        headerView                              .setVisibility(View.GONE);
        parentLayout                            .setBackgroundColor(AppUtils.getColorCompat(context, R.color.white));
    }
}
